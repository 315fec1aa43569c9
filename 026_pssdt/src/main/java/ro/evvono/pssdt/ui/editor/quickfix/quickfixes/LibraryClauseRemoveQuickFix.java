package ro.evvono.pssdt.ui.editor.quickfix.quickfixes;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.pssdt.ui.editor.quickfix.util.PSSQuickFixUtil;

public class LibraryClauseRemoveQuickFix extends BaseAbstractQuickFix {

	public LibraryClauseRemoveQuickFix(IMarker marker, ITextViewer textViewer) {
		super(marker, textViewer);
	}

	@Override
	public String getDisplayString() {
		return new StringBuilder().append("Remove clause library '").append(sourcePath).append("'").toString();
	}

	@Override
	public void finishChange(IDocument document, boolean updateDocument) throws Exception {
		// remove beginning at the "library" keyword and finish at the semicolon
		// if between several library names, only remove the name and a neighbouring comma
		int libraryClauseNameStartOffset = position.getOffset();
		int libraryClauseNameEndOffset = position.getOffset() + position.getLength();
		// The keyword search looks back at most 200 characters and the semicolon search forward at
		// most 100 characters from the name start, never before offset 0.
		int libraryKeywordStartOffset = PSSQuickFixUtil.getBackwardOffsetFor(document, "library", 
				Math.max(0, libraryClauseNameStartOffset - 200), libraryClauseNameStartOffset, false, false);
		int semicolonEndOffset = PSSQuickFixUtil.getForwardOffsetFor(document,
				";", libraryClauseNameStartOffset, libraryClauseNameStartOffset + 100, true);
		// If either the keyword or the semicolon is not found, the document is left unchanged.
		if (libraryKeywordStartOffset < 0 || semicolonEndOffset < 0) {
			return;
		}
		
		// These defaults cover the whole clause; every branch below sets both bounds again.
		int deletionStartOffset = libraryKeywordStartOffset;
		int deletionEndOffset = semicolonEndOffset;
		
		// search for a comma before the name (after the keyword)
		// and for a comma after the name (before the semicolon)
		
		int commaBackwardStartOffset = PSSQuickFixUtil.getBackwardOffsetFor(document, ",", 
				libraryKeywordStartOffset, 
				libraryClauseNameStartOffset, 
				false, 
				false);
		
		// Both comma searches are bounded by the keyword and the semicolon. The range checks below
		// discard a negative result, so a missing comma falls into the matching "no comma" case.
		int commaForwardEndOffset = PSSQuickFixUtil.getForwardOffsetFor(document, ",", 
				libraryClauseNameEndOffset, 
				semicolonEndOffset, 
				false);
		
		// Cases that need to be handled:
		// - commas both before and after the name
		// - comma only before the name
		// - comma only after the name
		// - no comma at all
		
		if ( commaBackwardStartOffset > libraryKeywordStartOffset
				&& commaBackwardStartOffset <= libraryClauseNameStartOffset) {
			if ( commaForwardEndOffset >= libraryClauseNameEndOffset 
					&& commaForwardEndOffset < semicolonEndOffset) {
				// commas both before and after the name: keep a single comma
				deletionStartOffset = commaBackwardStartOffset;
				deletionEndOffset = commaForwardEndOffset;
				
				// Commas on both sides are collapsed into one, so the names around the removed one
				// stay separated.
				document.replace(deletionStartOffset, deletionEndOffset - deletionStartOffset, ",");
			} else {
				// comma only before the name: delete from the comma to the end of the name
				deletionStartOffset = commaBackwardStartOffset;
				deletionEndOffset = libraryClauseNameEndOffset;
				
				document.replace(deletionStartOffset, deletionEndOffset - deletionStartOffset, "");
			}
		} else {
			if ( commaForwardEndOffset >= libraryClauseNameEndOffset 
					&& commaForwardEndOffset < semicolonEndOffset) {
				// comma only after the name: delete from the name up to the comma
				deletionStartOffset = libraryClauseNameStartOffset;
				deletionEndOffset = commaForwardEndOffset;
				
				document.replace(deletionStartOffset, deletionEndOffset - deletionStartOffset, "");
			} else {
				// no comma at all: delete the whole clause
				deletionStartOffset = libraryKeywordStartOffset;
				deletionEndOffset = semicolonEndOffset;
				
				document.replace(deletionStartOffset, deletionEndOffset - deletionStartOffset, "");
			}		
		}
	}

	@Override
	public void prepareChange(IDocument document, boolean updateDocument) throws Exception {
		// no need for changes in DVTLinkedPosition model, since the changes take place in this file
	}

	@Override
	public IFile[] getAffectedFiles() throws Exception {
		IResource elementResource = defElement.getFileAdapter();
		if (elementResource != null && elementResource instanceof IFile) {
			List<IFile> affectedFiles = new ArrayList<IFile>();
			affectedFiles.add((IFile) elementResource);
			return affectedFiles.toArray(new IFile[] {});
		}
		return null;
	}
	

	@Override
	public Image getImage() {
		return DVTImages.imageCache.getImage(DVTImages.OUTLINE_LIBRARY);
	}

}
