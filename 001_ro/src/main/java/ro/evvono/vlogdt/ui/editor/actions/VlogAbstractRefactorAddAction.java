/*
 * Turns an add-element refactoring into a completion proposal. computeProposal drives a fixed
 * sequence: seed the defaults, resolve the context, build the wizard input, then create the
 * proposal. The viewer and document that subclasses set supply the cursor offset and the element
 * lookup, and the wizard-opening and finishing hooks are left empty.
 */
package ro.evvono.vlogdt.ui.editor.actions;

import java.util.ResourceBundle;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.util.RfUtils;
import ro.evvono.vlogdt.model.reflection.util.RfWNamedElementAndScope;
import ro.evvono.vlogdt.ui.refactor.addport.VlogRefactorAddWizardInput;

public abstract class VlogAbstractRefactorAddAction extends VlogAbstractRefactorAddActionCommon {
	protected ICompletionProposal proposal;
	/**
	 * Viewer and document are assigned by subclass constructors and must be set before
	 * computeProposal runs, because getOffset and findElementAt read them.
	 */
	protected ITextViewer viewer;
	protected IDocument document;

	/**
	 * Creates a new VlogAbstractRefactorAddAction
	 */
	protected VlogAbstractRefactorAddAction(ResourceBundle bundle, String prefix, ITextEditor editor) {
		super(bundle, prefix, editor);
	}

	/**
	 * Computes the wizard input and the completion proposal for this action; returns null if the action does not apply.
	 */
	public ICompletionProposal computeProposal() {
		// The wizard input is built only after the defaults and context are in place, and the
		// proposal is created last from that input. A CoreException means the action does not
		// apply and returns null silently; any other exception is logged and also gives null.
		try {
			prepareWizard();
			resolveContext();
			wizardInput = createWizardInput();
			return createProposal();
		} catch (CoreException exception) {
			return null;
		} catch (Exception exc) {
			DVTLogger.INSTANCE.logError(exc);
			return null;
		}
	}

	@Override
	protected int getOffset(ITextEditor editor) {
		// Converts the start of the viewer's current range into a character offset within the
		// stored document, not the editor's own document.
		return LSUtils.INSTANCE.convertPositionToOffset(document, viewer.getRange().getStart());
	}

	@Override
	protected RfWNamedElementAndScope findElementAt(ITextEditor editor, RfProject rfProject, int offset, IFile file, IDocument doc) {
		return RfUtils.getNamedElementAndScope(rfProject, (DVTEditor) editor, document, offset);
	}

	protected abstract ICompletionProposal createProposal();

	public abstract Change getChange();

	public VlogRefactorAddWizardInput getWizardInput() {
		return wizardInput;
	}

	public void setWizardInput(VlogRefactorAddWizardInput wizardInput) {
		this.wizardInput = wizardInput;
	}

	@Override
	protected void openWizard() {
	}

	@Override
	protected void finishRefactor() {
	}
}
