/*
 * Offers a quick fix that removes one library name from a library clause, deleting the clause's
 * span when the name stands alone. Nothing is precomputed. finishChange scans the document around
 * the marker for the library keyword, the closing semicolon and neighbouring commas, then performs
 * a single replace. getAffectedFiles reports the definition element's file, or null.
 */
package ro.evvono.msdldt.ui.editor.quickfix.quickfixes;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.msdldt.ui.editor.quickfix.util.MSDLQuickFixUtil;

public class LibraryClauseRemoveQuickFix extends BaseAbstractQuickFix {

	public LibraryClauseRemoveQuickFix(IMarker marker, ITextViewer viewer) {
		super(marker, viewer);
	}

	@Override
	public String getDisplayString() {
		return new StringBuilder("Remove clause library '").append(sourcePath).append("'").toString();
	}

	public Image getImage() {
		return DVTImages.imageCache.getImage(DVTImages.OUTLINE_LIBRARY);
	}

	public void prepareChange(IDocument document, boolean editorChanged) throws Exception {
		// do nothing here
	}

	public void finishChange(IDocument document, boolean editorChanged) throws Exception {
		int libraryNameStartOffset = position.getOffset();
		int libraryNameEndOffset = position.getOffset() + position.getLength();

		// Looks back at most 200 characters before the name for the keyword; the range is clamped
		// so it never starts before offset 0.
		int libraryKeywordOffset = MSDLQuickFixUtil.getBackwardOffsetFor(document, "library",
				Math.max(0, libraryNameStartOffset - 200), libraryNameStartOffset, false, false);

		// The semicolon has to lie within 100 characters after the name's start.
		int semicolonOffset = MSDLQuickFixUtil.getForwardOffsetFor(document, ";", libraryNameStartOffset,
				libraryNameStartOffset + 100, true);

		// A negative result from either search leaves the document untouched.
		if (!(libraryKeywordOffset >= 0 && semicolonOffset >= 0)) {
			return;
		}

		int removeStartOffset = libraryKeywordOffset;
		int removeEndOffset = semicolonOffset;

		int leftCommaOffset = MSDLQuickFixUtil.getBackwardOffsetFor(document, ",", libraryKeywordOffset,
				libraryNameStartOffset, false, false);

		int rightCommaOffset = MSDLQuickFixUtil.getForwardOffsetFor(document, ",", libraryNameEndOffset,
				semicolonOffset, false);

		// Comma before the name: for 'library a, b, c;', removing b replaces ', b,' with ',' to
		// give 'library a, c;', while removing c, which has no comma after it, deletes from the
		// comma to the end of c to give 'library a, b;'.
		if (leftCommaOffset > libraryKeywordOffset && leftCommaOffset <= libraryNameStartOffset) {
			if (rightCommaOffset >= libraryNameEndOffset && rightCommaOffset < semicolonOffset) {
				document.replace(leftCommaOffset, rightCommaOffset - leftCommaOffset, ",");
			} else {
				document.replace(leftCommaOffset, libraryNameEndOffset - leftCommaOffset, "");
			}
		} else if (rightCommaOffset >= libraryNameEndOffset && rightCommaOffset < semicolonOffset) {
			// Comma only after the name: deletes from the name's start up to that comma.
			document.replace(libraryNameStartOffset, rightCommaOffset - libraryNameStartOffset, "");
		} else {
			// No comma on either side: removes the span from the library keyword up to the
			// semicolon offset.
			document.replace(removeStartOffset, removeEndOffset - removeStartOffset, "");
		}
	}

	public IFile[] getAffectedFiles() throws Exception {

		IResource elementResource = defElement.getFileAdapter();

		if (elementResource != null && elementResource instanceof IFile) {
			List<IFile> affectedFiles = new ArrayList<IFile>();
			affectedFiles.add((IFile) elementResource);
			return affectedFiles.toArray(new IFile[1]);
		}

		return null;
	}
}
