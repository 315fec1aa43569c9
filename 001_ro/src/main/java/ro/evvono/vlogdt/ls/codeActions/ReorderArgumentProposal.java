/*
 * Offers a quick fix that moves one argument through a wizard: getDataParams sends the display
 * text, the current parameters and the position of the named argument, and setDataParams takes the
 * edited list back into the shared info.
 */
package ro.evvono.vlogdt.ls.codeActions;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import ro.evvono.dvt.ls.extendedDataTypes.codeActions.ChangeMethodSignatureDataParams;
import ro.evvono.dvt.ui.editor.quickfix.quickfixes.IOpenWizardQuickProposal;
import ro.evvono.vlogdt.ui.refactor.changesignature.VlogRefactorChangeMethodSignatureInfo;
import ro.evvono.vlogdt.ui.refactor.changesignature.VlogRefactorChangeMethodSignatureParameterModel;

public class ReorderArgumentProposal
		extends AbstractChangeMethodSignatureProposal  implements IOpenWizardQuickProposal{

	public ReorderArgumentProposal(
			VlogRefactorChangeMethodSignatureInfo signatureInfo) {
		super(signatureInfo);
	}

	@Override
	protected String computeDisplayString() throws Exception {
		return "Change position of '" + info.getArgumentName() + "' argument";
	}

	@Override
	public void setDataParams(Object newDataParams) {
		if (!(newDataParams instanceof ChangeMethodSignatureDataParams)) {
			return;
		}
		
		info.setParameters(((ChangeMethodSignatureDataParams) newDataParams).getParameters());
	}

	@Override
	public Object getDataParams() {
		String displayString = "";
		// computeDisplayString declares Exception; if it fails, the label stays empty instead of
		// aborting the data params.
		try {
			displayString = computeDisplayString();
		} catch (Exception e) {
		}
		
		List<VlogRefactorChangeMethodSignatureParameterModel> parameters = info.getParameters();
		if(parameters == null) {
			parameters = new ArrayList<>();
		}
		
		// Only the first parameter whose name equals the argument name counts, and its declaration
		// index becomes the position; with no match, such as a null argument name, -1 is sent.
		Optional<VlogRefactorChangeMethodSignatureParameterModel> findFirst = parameters.stream().filter(p -> p.getName().equals(info.getArgumentName())).findFirst();
		int index = -1;
		if(findFirst.isPresent()) {
			index = findFirst.get().getDeclarationIndex();
		}
		
		return new ChangeMethodSignatureDataParams(displayString, parameters, index);
	}

}
