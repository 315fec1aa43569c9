/*
 * Builds a quick fix that removes one argument: the constructor marks each original parameter
 * whose name equals the info's argument name as deleted, then stores the list and a recomputed
 * signature back into the info.
 */
package ro.evvono.vlogdt.ls.codeActions;

import java.util.List;

import ro.evvono.vlogdt.ui.refactor.changesignature.VlogRefactorChangeMethodSignatureInfo;
import ro.evvono.vlogdt.ui.refactor.changesignature.VlogRefactorChangeMethodSignatureParameterModel;

public class RemoveArgumentProposal
		extends AbstractChangeMethodSignatureProposal {

	public RemoveArgumentProposal(
			VlogRefactorChangeMethodSignatureInfo signatureInfo) {
		super(signatureInfo);

		List<VlogRefactorChangeMethodSignatureParameterModel> parameters = signatureInfo.getOriginalParameters();
		// Without original parameters the constructor stops here, leaving the parameters and new
		// signature untouched.
		if(parameters == null) {
			return;
		}
		
		for(VlogRefactorChangeMethodSignatureParameterModel parm : parameters) {
			if(signatureInfo.getArgumentName() != null) {
				if( parm.getName().equals(signatureInfo.getArgumentName())) {
					parm.setDeleted(true);
				}
			}
		}

		signatureInfo.setParameters(parameters);
		signatureInfo.setNewSignature(signatureInfo.computeNewSignature());
	}

	@Override
	protected String computeDisplayString() throws Exception {
		return "Remove '" + info.getArgumentName() + "' argument";
	}

}
