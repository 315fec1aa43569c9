/*
 * Offers the add-port refactoring as a quick-assist proposal and moves its wizard input to and
 * from an AddCodeActionAdditionalDataParams payload. accept fills the wrapped action's wizard
 * input from a payload, and getData builds a payload from that same input, so the two methods must
 * pair fields the same way.
 */
package ro.evvono.vlogdt.ls.codeActions;

import ro.evvono.dvt.ls.extendedDataTypes.codeActions.AddCodeActionAdditionalDataParams;
import ro.evvono.vlogdt.ui.editor.actions.VlogAbstractRefactorAddAction;
import ro.evvono.vlogdt.ui.refactor.addport.VlogRefactorAddWizardInput;

public class AddPortProposal extends VlogBaseAddProposal {

	public AddPortProposal(VlogAbstractRefactorAddAction action) {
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
	public void accept(Object data) {
		if (!(data instanceof AddCodeActionAdditionalDataParams))
			return;

		VlogRefactorAddWizardInput input = this.getWizardInput();
		AddCodeActionAdditionalDataParams codeActionData = (AddCodeActionAdditionalDataParams) data;

		// The pairing differs from the names: type goes to the default value and direction goes to
		// the name, and getData must put them back into the matching constructor slots.
		input.setDefaultValue(codeActionData.getType());
		input.setName(codeActionData.getDirection());
		input.setWidth(codeActionData.getWidth());
		input.setDataType(codeActionData.getElementName());
	}

	@Override
	public Object getData() {
		VlogRefactorAddWizardInput input = this.getWizardInput();
		// No suffix is sent for ports, so the sixth argument is null, matching accept,
		// which never sets one.
		return new AddCodeActionAdditionalDataParams(getDisplayString(), input.getDefaultValue(), input.getName(),
				input.getWidth(), "SV", null, input.getDataType());
	}
}
