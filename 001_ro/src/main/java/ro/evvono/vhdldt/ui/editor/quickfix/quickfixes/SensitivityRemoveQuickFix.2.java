/*
 * Deletes one name from a process sensitivity list. computeEdit starts from the marked region,
 * searches forward for the closing parenthesis and the next comma and backward for the opening
 * parenthesis and the previous comma. It then picks which separating comma goes with the name and
 * stores one delete edit, which applyEdit performs.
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

/**
 * Removes an item from a sensitivity list of a process
 */
public class SensitivityRemoveQuickFix extends BaseAbstractQuickFix {

	private int replaceStart;
	private int replaceEnd;

	public SensitivityRemoveQuickFix(IMarker problemMarker, ITextViewer viewer) {
		super(problemMarker, viewer);
	}

	@Override
	public String getDisplayString() {
		return "Remove signal '" + elementName + "' from sensitivity list";
	}

	@Override
	public Image getImage() {
		return DVTImages.imageCache.get(DVTImages.OUTLINE_PROCESS);
	}

	@Override
	public void computeEdit(IDocument doc, boolean isPreview) throws Exception {

		replaceStart = problemRegion.getOffset();
		replaceEnd = replaceStart + problemRegion.getLength();

		int maxRemoveBounds = replaceEnd + 1000;
		// The closing parenthesis is searched within 1000 characters; taking the maximum with the
		// region end keeps listEnd from falling before the name.
		int listEnd = Math.max(replaceEnd,
				VhdlQuickFixUtil.getInstance().findForward(doc, ")", replaceEnd, maxRemoveBounds, false));

		int commaPos = Math.min(listEnd, VhdlQuickFixUtil.getInstance().findForward(doc, ",", replaceEnd, listEnd, true));

		boolean lastElement = false;

		/* Last element of the list */
		if (replaceEnd < listEnd && listEnd == commaPos) {
			lastElement = true;
		} else {
			/* Check for another eventual list ending, avoid CR */
			replaceEnd = Math.min(listEnd, commaPos);

			// When the end reaches the list end, stepping back one character keeps the closing
			// parenthesis out of the deletion.
			if (replaceEnd == listEnd)
				replaceEnd--;
		}

		// Previous comma
		int listStart = Math.min(replaceStart, VhdlQuickFixUtil.getInstance().findBackward(doc, "(", 0, replaceStart, false));
		int prevComma = Math.max(listStart, VhdlQuickFixUtil.getInstance().findBackward(doc, ",", listStart, replaceStart, true));

		boolean firstElement = false;
		if (lastElement) {
			replaceStart = prevComma;
			// With no comma before the last name the start sits at the opening parenthesis, and
			// moving one past it keeps that parenthesis.
			if (replaceStart == listStart) {
				replaceStart++;
			}
		} else {
			// Mid or first elements -- the simplest ones
			firstElement = replaceStart > listStart;
		}

		this.change = new VhdlTextFileChange(resource.getProjectRelativePath().toOSString(), (IFile) resource);
		this.change.setEdit(new MultiTextEdit());

		DeleteEdit hunkEdit = new DeleteEdit(replaceStart, replaceEnd - replaceStart);
		this.change.addEdit(hunkEdit);

	}

	@Override
	public void applyEdit(IDocument document, boolean isPreview) throws Exception {
		DVTTextChangePerformer.getInstance().perform(this.editorPart, document,
				getDisplayString(), this.change);
	}

	@Override
	public IFile[] getAffectedFiles() throws Exception {
		IResource f = this.defElement.getFileAdapter();

		if (f != null && f instanceof IFile) {
			List<IFile> l = new ArrayList<IFile>();
			l.add((IFile) f);
			return l.toArray(new IFile[1]);
		}

		return null;
	}
}
