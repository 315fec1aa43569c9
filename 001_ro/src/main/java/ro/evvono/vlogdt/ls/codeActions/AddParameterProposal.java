package ro.evvono.vlogdt.ls.codeActions;

import ro.evvono.dvt.ls.extendedDataTypes.codeActions.AddCodeActionAdditionalDataParams;
import ro.evvono.vlogdt.ui.editor.actions.VlogAbstractRefactorAddAction;
import ro.evvono.vlogdt.ui.refactor.addport.VlogRefactorAddWizardInput;

public class AddParameterProposal extends VlogBaseAddProposal {

	public AddParameterProposal(VlogAbstractRefactorAddAction action) {
		super(action);
	}

	@Override
	protected String computeDisplayString() throws Exception {
		return "Add parameter";
	}

	@Override
	protected String getProposalName() {
		return "Add parameter";
	}

	@Override
	public void accept(Object data) {
		// Data of any other type is ignored and leaves the wizard input unchanged.
		if (!(data instanceof AddCodeActionAdditionalDataParams))
			return;

		VlogRefactorAddWizardInput input = this.getWizardInput();
		AddCodeActionAdditionalDataParams codeActionData = (AddCodeActionAdditionalDataParams) data;

		// The field pairing differs from the names: type goes to the default value, value to the
		// suffix and element name to the data type; getData must read them back in the
		// same pairing.
		input.setDefaultValue(codeActionData.getType());
		input.setWidth(codeActionData.getWidth());
		input.setSuffix(codeActionData.getValue());
		input.setDataType(codeActionData.getElementName());
	}

	@Override
	public Object getData() {
		VlogRefactorAddWizardInput input = this.getWizardInput();
		// The fixed "SV" and a null third argument keep this payload symmetric with
		// accept, which never reads a direction for parameters.
		return new AddCodeActionAdditionalDataParams(getDisplayString(), input.getDefaultValue(), null, input.getWidth(),
				"SV", input.getSuffix(), input.getDataType());
	}
}
