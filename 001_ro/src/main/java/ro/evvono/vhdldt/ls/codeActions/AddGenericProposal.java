/*
 * Quick-assist proposal for adding a VHDL generic. It moves data both ways between
 * AddCodeActionAdditionalDataParams and the wizard input held by the shared refactor action.
 */
package ro.evvono.vhdldt.ls.codeActions;

import ro.evvono.dvt.ls.extendedDataTypes.codeActions.AddCodeActionAdditionalDataParams;
import ro.evvono.vhdldt.ui.editor.actions.VhdlAbstractRefactorAddAction;
import ro.evvono.vhdldt.ui.refactor.designelement.VhdlRefactorAddWizardInput;

public class AddGenericProposal extends VhdlBaseAddProposal {
	public AddGenericProposal(VhdlAbstractRefactorAddAction action) {
		super(action);
	}

	@Override
	protected String computeDisplayString() throws Exception {
		return "Add generic";
	}

	@Override
	protected String getProposalName() {
		return "Add generic";
	}

	@Override
	public void accept(Object params) {
		// Parameters of any other type are ignored. Direction maps to mode, width to description,
		// value to default value and element name to name, and the edited input is set back on the
		// action.
		if (params instanceof AddCodeActionAdditionalDataParams) {
			VhdlRefactorAddWizardInput wi = action.getWizardInput();
			AddCodeActionAdditionalDataParams adip = (AddCodeActionAdditionalDataParams) params;
			wi.setType(adip.getType());
			wi.setMode(adip.getDirection());
			wi.setDescription(adip.getWidth());
			wi.setDefaultValue(adip.getValue());
			wi.setName(adip.getElementName());
			action.setWizardInput(wi);
		}

	}

	@Override
	public Object getData() {
		VhdlRefactorAddWizardInput in = action.getWizardInput();
		// Reverse mapping tagged with "VHDL": the direction slot is passed null while the default
		// value is included.
		AddCodeActionAdditionalDataParams addCodeActionAdditionalDataParams = new AddCodeActionAdditionalDataParams(
				getDisplayString(), in.getType(), null, in.getDescription(), "VHDL", in.getDefaultValue(),
				in.getName());
		return addCodeActionAdditionalDataParams;

	}

}
