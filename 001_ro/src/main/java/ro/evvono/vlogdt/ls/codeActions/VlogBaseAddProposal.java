/*
 * Wraps an add-style refactor action as a quick-assist proposal that can open a wizard. Subclasses
 * reach the action's wizard input through getWizardInput. computeStatus runs the action and adopts
 * the change it produced as the composite change. The file list, proposal name and image are left
 * as fixed defaults.
 */
package ro.evvono.vlogdt.ls.codeActions;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ui.editor.quickassist.DVTAbstractQuickAssistProposal;
import ro.evvono.dvt.ui.editor.quickassist.util.CreateChangeStatus;
import ro.evvono.dvt.ui.editor.quickfix.quickfixes.IOpenWizardQuickProposal;
import ro.evvono.vlogdt.ui.editor.actions.VlogAbstractRefactorAddAction;
import ro.evvono.vlogdt.ui.refactor.addport.VlogRefactorAddWizardInput;

public abstract class VlogBaseAddProposal extends DVTAbstractQuickAssistProposal implements IOpenWizardQuickProposal {

	private VlogAbstractRefactorAddAction action;

	protected VlogBaseAddProposal(VlogAbstractRefactorAddAction action) {
		this.action = action;
	}

	public VlogRefactorAddWizardInput getWizardInput() {
		return action.getWizardInput();
	}

	@Override
	protected String computeDisplayString() throws Exception {
		return "Add port";
	}

	@Override
	protected CreateChangeStatus computeStatus() throws Exception {
		action.execute();
		// The cast expects the action's change to be a CompositeChange, and a null change is
		// reported as ERROR rather than OK.
		compositeChange = (CompositeChange) action.getChange();
		if (compositeChange == null)
			return CreateChangeStatus.ERROR;
		return CreateChangeStatus.OK;
	}

	@Override
	protected IFile[] computeFiles() throws Exception {
		// Returns a one-slot array whose only element is null.
		return new IFile[1];
	}

	@Override
	protected void buildChange(IDocument document) throws Exception {
	}

	@Override
	protected String getProposalName() {
		return null;
	}

	@Override
	public Image getImage() {
		return null;
	}
}
