/*
 * Quick-assist proposal for adding a VHDL port, copying type, mode, description and name between
 * the code-action parameters and the action's wizard input.
 */
package ro.evvono.vhdldt.ls.codeActions;

import ro.evvono.dvt.ls.extendedDataTypes.codeActions.AddCodeActionAdditionalDataParams;
import ro.evvono.vhdldt.ui.editor.actions.VhdlAbstractRefactorAddAction;
import ro.evvono.vhdldt.ui.refactor.designelement.VhdlRefactorAddWizardInput;

public class AddPortProposal extends VhdlBaseAddProposal {
	public AddPortProposal(VhdlAbstractRefactorAddAction action) {
		super(action);
	}

	@Override
	protected String computeDisplayString() throws Exception {
		return "Add port";
	}

	@Override
	protected String getProposalName() {
		return "Add port";
	}

	@Override
	public void accept(Object params) {
		// Same mapping as the generic proposal, except that no default value is copied from the
		// parameters.
		if (params instanceof AddCodeActionAdditionalDataParams) {
			VhdlRefactorAddWizardInput wi = action.getWizardInput();
			AddCodeActionAdditionalDataParams adip = (AddCodeActionAdditionalDataParams) params;
			wi.setType(adip.getType());
			wi.setMode(adip.getDirection());
			wi.setDescription(adip.getWidth());
			wi.setName(adip.getElementName());
			action.setWizardInput(wi);
		}

	}

	@Override
	public Object getData() {
		VhdlRefactorAddWizardInput in = action.getWizardInput();
		// Mode fills the direction slot and the value slot is null, so a port round-trips without
		// a default value.
		AddCodeActionAdditionalDataParams addCodeActionAdditionalDataParams = new AddCodeActionAdditionalDataParams(
				getDisplayString(), in.getType(), in.getMode(), in.getDescription(), "VHDL", null, in.getName());
		return addCodeActionAdditionalDataParams;

	}
}
