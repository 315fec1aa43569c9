package ro.evvono.dvt.ls.extendedDataTypes.codeActions;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Objects;

import ro.evvono.vlogdt.ui.refactor.changesignature.VlogRefactorChangeMethodSignatureParameterModel;

/**
 * Code action data for changing a method signature: the new parameter list and the new method
 * name.
 */
public class ChangeMethodSignatureDataParams extends AdditionalDataParams {

	@SerializedName("params")
	private List<VlogRefactorChangeMethodSignatureParameterModel> parameters;
	@SerializedName("newName")
	private String newName;

	/**
	 * The parameter list is stored as given, not copied, so later changes by the caller change
	 * this object's equality and hash.
	 */
	public ChangeMethodSignatureDataParams(String kind, List<VlogRefactorChangeMethodSignatureParameterModel> params,
			String newName) {
		super(kind);
		this.parameters = params;
		this.newName = newName;
	}

	public List<VlogRefactorChangeMethodSignatureParameterModel> getParameters() {
		return parameters;
	}

	public void setParameters(List<VlogRefactorChangeMethodSignatureParameterModel> parameters) {
		this.parameters = parameters;
	}

	public String getNewName() {
		return newName;
	}

	public void setNewName(String newName) {
		this.newName = newName;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// The parent hash is mixed in so the parent's fields count here as they do in equals.
		result = prime * result + Objects.hash(newName, parameters);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!super.equals(obj)) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		ChangeMethodSignatureDataParams other = (ChangeMethodSignatureDataParams) obj;
		return Objects.equals(newName, other.newName) && Objects.equals(parameters, other.parameters);
	}
}
