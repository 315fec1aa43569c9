/*
 * Holds the state of a change-signature refactoring on a Verilog function. At construction it
 * reads the function's declared arguments into two lists of parameter models: an original list and
 * a working list that callers edit or replace. getElement lifts a selected field to its enclosing
 * scope, so picking an argument still lands on the function. Callers reach the working list
 * through visible indexes that skip parameters flagged as deleted.
 */
package ro.evvono.vlogdt.ui.refactor.changesignature;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.ui.refactor.rename.VlogRenameRefactorInfo;

public class VlogRefactorChangeMethodSignatureInfo extends VlogRenameRefactorInfo {

	private List<VlogRefactorChangeMethodSignatureParameterModel> originalParameters;
	private List<VlogRefactorChangeMethodSignatureParameterModel> parameters;

	public VlogRefactorChangeMethodSignatureInfo(IProject project, IRfNamedElementAndScope namedElementAndScope,
			ITextEditor textEditor) {
		super(project, namedElementAndScope, textEditor);
		// Runs after the super constructor, so getElement already sees the element and scope
		// passed in.
		initParameters();
	}

	private void initParameters() {
		IRfNamedElement element = getElement();
		if (element instanceof RfFunction) {
			RfFunction function = (RfFunction) element;

			// Predefined functions return early and leave both lists null, so getParameters and
			// getOriginalParameters return null, getVisibleParameter returns null and
			// setVisibleParameter returns false.
			if (function.isPredefined()) {
				return;
			}

			RfDefElement parserElement = function.getDeclaration();
			final List<RfField> ownParams = function.getOnlyDeclarationArguments();

			originalParameters = new ArrayList<VlogRefactorChangeMethodSignatureParameterModel>(ownParams.size());
			parameters = new ArrayList<VlogRefactorChangeMethodSignatureParameterModel>();

			for (int i = 0; i < ownParams.size(); i++) {
				RfField parameter = ownParams.get(i);

				// Arguments without a data type are skipped but the loop index still advances, so
				// kept models can carry gapped indexes, such as 0 and 2.
				if(parameter.getDataType() != null) {
					String name = RfNamedElement.getEscName(parameter);
					String type = parameter.getDataType().getTypeNameWithParamAssignments("", 
							parserElement.getParserPath(), true, false);
					String defaultValue = "";
					boolean hasDefaultValue = false;
					boolean isInterface = false;
					
					// Two separate model objects are built for each argument, so replacing an
					// entry in the working list leaves the matching original entry in place.
					originalParameters.add(new VlogRefactorChangeMethodSignatureParameterModel(
							i, name, type, defaultValue, isInterface, hasDefaultValue));
					
					parameters.add(new VlogRefactorChangeMethodSignatureParameterModel(
							i, name, type, defaultValue, isInterface, hasDefaultValue));
				}

			}
		}
	}

	@Override
	public IRfNamedElement getElement() {
		IRfNamedElement rfElement = super.getElement();
		if (rfElement instanceof RfField) {
			rfElement = ((RfField) rfElement).getEnclosingScope();
		}

		return rfElement;
	}

	public List<VlogRefactorChangeMethodSignatureParameterModel> getParameters() {
		return parameters;
	}

	public void setParameters(List<VlogRefactorChangeMethodSignatureParameterModel> parameters) {
		this.parameters = parameters;
	}

	public List<VlogRefactorChangeMethodSignatureParameterModel> getOriginalParameters() {
		return originalParameters;
	}

	public void setOriginalParameters(List<VlogRefactorChangeMethodSignatureParameterModel> originalParameters) {
		this.originalParameters = originalParameters;
	}

	public VlogRefactorChangeMethodSignatureParameterModel getVisibleParameter(int index) {
		// the index counts only parameters that are not deleted
		if (parameters != null && !parameters.isEmpty()) {
			// cnt starts at -1 and rises only on entries not deleted; for [a, b deleted, c], index
			// 1 moves past a (cnt 0) and b (still 0) and returns c (cnt 1).
			int cnt = -1;
			for (VlogRefactorChangeMethodSignatureParameterModel parameter : parameters) {
				if (!parameter.isDeleted()) {
					cnt++;
				}
				if (cnt == index) {
					return parameter;
				}
			}
		}
		return null;
	}
	
	public boolean setVisibleParameter(int index, VlogRefactorChangeMethodSignatureParameterModel parameterIn) {
		if (parameters != null && !parameters.isEmpty()) {
			int cnt = -1;
			for (int i = 0; i < parameters.size(); i++) {
				VlogRefactorChangeMethodSignatureParameterModel parameter = parameters.get(i);
				if (!parameter.isDeleted()) {
					cnt++;
				}
				if (cnt == index) {
					// The replacement goes into the raw slot i, so deleted entries keep their
					// positions in the list.
					parameters.set(i, parameterIn);
					return true;
				}
			}
		}
		return false;
	}

	public String getScopeName() {
		IRfNamedElementAndScope namedElementAndScope = getNamedElementAndScope();
		// Returns null when either the stored pair or its named element is missing.
		if (namedElementAndScope == null)
			return null;
		
		IRfNamedElement namedElement = namedElementAndScope.getIRfNamedElement();
		if (namedElement == null)
			return null;

		String name = namedElement.getName();

		return name;
	}
}
