/*
 * Deletes the marked signal from a sensitivity list together with one neighbouring comma.
 * prepareChange starts from the marker's range and looks ahead up to 1000 characters for the
 * list's ')' and a comma before it. It also looks back for '(' and a comma, then stores one
 * DeleteEdit in textChange. finishChange applies the edit, and getAffectedFiles reports the def
 * element's file.
 */
package ro.evvono.vhdldt.ui.editor.quickfix.quickfixes;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.text.edits.DeleteEdit;
import org.eclipse.text.edits.MultiTextEdit;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.refactor.linkedpositions.DVTTextChangePerformer;
import ro.evvono.vhdldt.ui.editor.quickfix.util.VhdlQuickFixUtil;
import ro.evvono.vhdldt.ui.refactor.VhdlTextFileChange;

public class SensitivityRemoveQuickFix extends BaseAbstractQuickFix {
	
	/**
	 * Half-open range to delete; it starts as the marker's offset and length and is widened by
	 * prepareChange.
	 */
	private int rangeStart;
	private int rangeEnd;
	
	public SensitivityRemoveQuickFix(IMarker marker, ITextViewer textViewer) {
		super(marker, textViewer);
	}

	@Override
	public String getDisplayString() {
		return new StringBuilder("Remove signal '").append(sourcePath).append("' from sensitivity list").toString();
	}

	@Override
	public Image getImage() {
		return DVTImages.imageCache.get(DVTImages.OUTLINE_PROCESS);
	}

	@Override
	public void prepareChange(IDocument document, boolean arg1) throws Exception {
		boolean isLastInSensitivityList = false;
		
		rangeStart = position.getOffset();
		rangeEnd = rangeStart + position.getLength();
		
		final int VIEWPORT_SIZE = 1000;
		// The max keeps firstParenClose at or after rangeEnd even when the scan result is smaller.
		int firstParenClose = Math.max(rangeEnd, VhdlQuickFixUtil.getInstance().scanForKeywordEnd(document, ")", rangeEnd, rangeEnd+VIEWPORT_SIZE, false));
		// Capped at firstParenClose, so a comma only counts when it comes before the ')'.
		int firstComa = Math.min(firstParenClose, VhdlQuickFixUtil.getInstance().scanForKeywordEnd(document, ",", rangeEnd, firstParenClose, true));
		
		// Equality means no comma lies between the name and ')', so the signal is last and the
		// comma before it must go instead.
		if(rangeEnd < firstParenClose && firstParenClose == firstComa) {
			isLastInSensitivityList = true;
		} else {
			// Otherwise the deletion runs through the following comma. With "(a, b)" and a
			// removed, rangeStart is 1 and the comma end is 3, so "a," is deleted, leaving "( b)".
			rangeEnd = Math.min(firstParenClose, firstComa);
			if(rangeEnd == firstParenClose) {
				// When the end lands on the ')' end offset, stepping back one keeps the ')' out of
				// the deletion.
				rangeEnd--;
			}
		}
		
		int firstParenOpen = Math.min(rangeStart, VhdlQuickFixUtil.getInstance().findKeyword(document, "(", 0, rangeStart, false));
		// Looks for a comma between '(' and the name; the max keeps the result no earlier than
		// '('.
		int firstComaBefPos = Math.max(firstParenOpen, VhdlQuickFixUtil.getInstance().findKeyword(document, ",", firstParenOpen, rangeStart, true));
		if(isLastInSensitivityList) {
			// For the last entry, the deletion starts at the offset found for the preceding comma.
			rangeStart = firstComaBefPos;
			if(rangeStart == firstParenOpen) {
				// No comma before it means the signal is alone in the list, and starting one past
				// '(' keeps the parenthesis.
				rangeStart += 1;
			}			
		} else {
			if(rangeStart > firstParenOpen) {
			}
		}
		
		textChange = new VhdlTextFileChange(file.getProjectRelativePath().toOSString(), file);
		textChange.setEdit(new MultiTextEdit());
		
		DeleteEdit deleteEdit = new DeleteEdit(rangeStart, rangeEnd-rangeStart);
		textChange.addEdit(deleteEdit);
	}

	@Override
	public void finishChange(IDocument document, boolean arg1) throws Exception {
		DVTTextChangePerformer.getInstance().perform(editor, document, getDisplayString(), textChange);		
	}

	@Override
	public IFile[] getAffectedFiles() throws Exception {		
		IResource elementFileAdapter = defElement.getFileAdapter();
		// Returns a one-element array holding the def element's file, or null when it is not an
		// IFile.
		if(elementFileAdapter != null && elementFileAdapter instanceof IFile) {
			List<IFile> iFiles = new ArrayList<IFile>();
			iFiles.add((IFile) elementFileAdapter);			
			return iFiles.toArray(new IFile[1]);
		}	
		
		return null;
	}
}
