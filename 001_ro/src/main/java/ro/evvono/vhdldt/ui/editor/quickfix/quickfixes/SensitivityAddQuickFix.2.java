/*
 * Adds the marked signal name to the sensitivity list of the process that encloses the definition
 * element. computeEdit finds the process declaration containing the reference offset, locates the
 * closing parenthesis inside it and records one insert edit. applyEdit performs that change, and
 * getAffectedFiles reads the declaration that computeEdit sets, so both need computeEdit to have
 * run.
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
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.ReplaceEdit;

import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.editor.quickfix.quickfixes.QuickFixException;
import ro.evvono.dvt.ui.refactor.linkedpositions.DVTTextChangePerformer;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.vhdldt.model.reflection.RfProcess;
import ro.evvono.vhdldt.ui.editor.quickfix.util.VhdlQuickFixUtil;
import ro.evvono.vhdldt.ui.refactor.VhdlTextFileChange;

/**
 * Quick fix for adding an element into the sensitivity list of a process
 */
public class SensitivityAddQuickFix extends BaseAbstractQuickFix {

	/**
	 * The process declaration chosen by computeEdit; null until then or when no declaration
	 * matches.
	 */
	private IRfDefElement signalDeclaration;

	public SensitivityAddQuickFix(IMarker problemMarker, ITextViewer viewer) {
		super(problemMarker, viewer);
	}

	@Override
	public String getDisplayString() {
		return "Add signal '" + elementName + "' to sensitivity list";
	}

	@Override
	public Image getImage() {
		return DVTImages.imageCache.get(DVTImages.OUTLINE_PROCESS);
	}

	@Override
	public void computeEdit(IDocument doc, boolean isPreview) throws Exception {

		RfProcess process = defElement.getNamedElement().getEnclosingScope(RfProcess.class);
		this.signalDeclaration = null;
		// Only declarations from the same definition file count, and the reference offset must lie
		// strictly inside the declaration's range; the first match wins, and no match raises
		// QuickFixException.
		for (IRfDefElement elem : process.getDeclarations()) {
			if (elem.getDefFile() == this.defElement.getDefFile()) {
				/* Same file */
				if (this.referenceOffset > elem.getStartOffset() && this.referenceOffset < elem.getEndOffset()) {
					/* Inside declaration */
					this.signalDeclaration = elem;
					break;
				}

			}
		}

		if (this.signalDeclaration == null) {
			throw new QuickFixException();
		}

		// The first closing parenthesis within the declaration is taken as the end of the
		// sensitivity list; adjustOffset may move it, and a negative result leaves the fix without
		// a change.
		int pos = VhdlQuickFixUtil.getInstance().findForward(doc, ")", this.signalDeclaration.getStartOffset(),
				this.signalDeclaration.getEndOffset(), false);

		pos = DVTDocumentUtils.adjustOffset(pos, editorPart, doc);
		if (pos < 0) {
			// nowhere to add
			return;
		}

		this.change = new VhdlTextFileChange(resource.getProjectRelativePath().toOSString(), (IFile) resource);
		this.change.setEdit(new MultiTextEdit());
		// Inserts ", name" one character before the adjusted offset past the closing parenthesis,
		// so it lands inside the existing list.
		ReplaceEdit hunkEdit = new ReplaceEdit(pos - 1, 0, ", " + elementName);
		this.change.addEdit(hunkEdit);

	}

	@Override
	public void applyEdit(IDocument document, boolean isPreview) throws Exception {
		DVTTextChangePerformer.getInstance().perform(this.editorPart, document,
				getDisplayString(), this.change);
	}

	@Override
	public IFile[] getAffectedFiles() throws Exception {
		// Returns a one-element array holding the declaration's file, or null when that file is
		// not a workspace file.
		IResource f = this.signalDeclaration.getFileAdapter();

		if (f != null && f instanceof IFile) {
			List<IFile> l = new ArrayList<IFile>();
			l.add((IFile) f);
			return l.toArray(new IFile[1]);
		}

		return null;
	}
}
