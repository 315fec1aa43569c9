package ro.evvono.dvt.ls.extendedDataTypes.codeActions;

import com.google.gson.annotations.SerializedName;
import java.util.List;
import java.util.Objects;
import ro.evvono.vlogdt.ui.refactor.changesignature.VlogRefactorChangeMethodSignatureParameterModel;

/**
 * Represents Change Method Signature refactor additional parameters.
 * <p>
 * Code action data for changing a method signature: the new parameter list and the new method
 * name.
 */
public class ChangeMethodSignatureDataParams extends AdditionalDataParams {

	/**Parameters of Change Method Signature refactor additional parameters*/
	@SerializedName("params")
	private List<VlogRefactorChangeMethodSignatureParameterModel> parameters;

	/**New name of Change Method Signature refactor additional parameters*/
	@SerializedName("newName")
	private String newName;

	/**
	 * Constructor with parameters
	 *
	 * @param methodName Name of method
	 * @param parameters List of parameters
	 * @param newName New method name
	 */
    public ChangeMethodSignatureDataParams(String methodName,
			List<VlogRefactorChangeMethodSignatureParameterModel> parameters, String newName) {
    	// The method name is kept by the superclass, so it takes part in equality through
    	// super.equals and super.hashCode.
    	super(methodName);
		this.parameters = parameters;
		this.newName = newName;
	}

	/**
	 * Get parameters of method
	 *
	 * @return List of parameters
	 */
	public List<VlogRefactorChangeMethodSignatureParameterModel> getParameters() {
		return parameters;
	}

	/**
	 * Set parameters of method
	 *
	 * @param parameters List to be set as parameters
	 */
	public void setParameters(List<VlogRefactorChangeMethodSignatureParameterModel> parameters) {
		this.parameters = parameters;
	}


	/**
	 * Get new name of method
	 *
	 * @return Name of method to be set
	 */
	public String getNewName() {
		return newName;
	}

	/**
	 * Set new name of method
	 *
	 * @param newName Name of method
	 */
	public void setNewName(String newName) {
		this.newName = newName;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// Mixes the superclass hash with the two fields declared here, so objects that are equal
		// also have equal hashes.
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
