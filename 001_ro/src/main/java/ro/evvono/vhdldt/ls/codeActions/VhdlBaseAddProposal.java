/*
 * Abstract base for the add-port and add-generic quick-assist proposals, each wrapping one
 * VhdlAbstractRefactorAddAction. computeStatus runs the action and stores its resulting change in
 * the inherited compositeChange field, reporting ERROR when there is none. Subclasses supply the
 * display strings and the mapping between the action's wizard input and the code-action data.
 */
package ro.evvono.vhdldt.ls.codeActions;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ui.editor.quickassist.DVTAbstractQuickAssistProposal;
import ro.evvono.dvt.ui.editor.quickassist.util.CreateChangeStatus;
import ro.evvono.dvt.ui.editor.quickfix.quickfixes.IOpenWizardQuickProposal;
import ro.evvono.vhdldt.ui.editor.actions.VhdlAbstractRefactorAddAction;
import ro.evvono.vhdldt.ui.refactor.designelement.VhdlRefactorAddWizardInput;

public abstract class VhdlBaseAddProposal extends DVTAbstractQuickAssistProposal implements IOpenWizardQuickProposal {
	/**
	 * Shared with subclasses, which read and replace its wizard input in accept and getData.
	 */
	protected VhdlAbstractRefactorAddAction action;

	protected VhdlBaseAddProposal(VhdlAbstractRefactorAddAction action) {
		super();
		this.action = action;
	}

	public VhdlRefactorAddWizardInput getWizardInput() {
		return action.getWizardInput();
	}

	@Override
	protected CreateChangeStatus computeStatus() throws Exception {
		// perform must run before getChange, otherwise no change exists yet; a null change is
		// reported as ERROR.
		action.perform();
		// The cast requires the action's change to be a CompositeChange or null; any other type
		// throws ClassCastException here.
		this.compositeChange = (CompositeChange) action.getChange();
		if (compositeChange == null) {
			return CreateChangeStatus.ERROR;
		} else
			return CreateChangeStatus.OK;
	}

	@Override
	protected void buildChange(IDocument arg0) throws Exception {
		// nothing is applied here
	}

	@Override
	protected IFile[] computeFiles() throws Exception {
		// Returns an array of length one with no file set in it.
		return new IFile[1];
	}

	@Override
	public Image getImage() {
		return null;
	}

	@Override
	protected String computeDisplayString() throws Exception {
		return "Add port";
	}

	@Override
	protected String getProposalName() {
		return null;
	}
}
