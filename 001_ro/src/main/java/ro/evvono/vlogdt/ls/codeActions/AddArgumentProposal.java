/*
 * Offers an "Add argument" quick fix that trades the shared signature info's parameter list with a
 * wizard: getDataParams packs the current parameters, and setDataParams writes the edited list
 * back.
 */
package ro.evvono.vlogdt.ls.codeActions;

import java.util.ArrayList;
import java.util.List;

import ro.evvono.dvt.ls.extendedDataTypes.codeActions.ChangeMethodSignatureDataParams;
import ro.evvono.dvt.ui.editor.quickfix.quickfixes.IOpenWizardQuickProposal;
import ro.evvono.vlogdt.ui.refactor.changesignature.VlogRefactorChangeMethodSignatureInfo;
import ro.evvono.vlogdt.ui.refactor.changesignature.VlogRefactorChangeMethodSignatureParameterModel;

public class AddArgumentProposal extends AbstractChangeMethodSignatureProposal
		implements IOpenWizardQuickProposal {

	public AddArgumentProposal(VlogRefactorChangeMethodSignatureInfo signatureInfo) {
		super(signatureInfo);
	}

	@Override
	protected String computeDisplayString() throws Exception {
		return "Add argument";
	}

	@Override
	public void setDataParams(Object newDataParams) {
		// Null or any other type is ignored, so the info keeps its current parameters.
		if (!(newDataParams instanceof ChangeMethodSignatureDataParams)) {
			return;
		}
		info.setParameters(((ChangeMethodSignatureDataParams) newDataParams).getParameters());
	}

	@Override
	public Object getDataParams() {
		List<VlogRefactorChangeMethodSignatureParameterModel> parameters = info.getParameters();
		// A null list becomes an empty one, so the data params never carry null.
		if(parameters == null) {
			parameters = new ArrayList<>();
		}
		return new ChangeMethodSignatureDataParams("Add argument", parameters, -1);
	}

}
