package ro.evvono.dvt.model.reflection;

/**
 * A design element specialized with parameter values, standing for its generic element.
 */
public interface IRfSpecializedDesign extends IRfNamedElement {

	/**
	 * @return the generic element this one specializes
	 */
	IRfNamedElement getGenericParamElement();

	/**
	 * Type and non-type parameter dependence are two separate flags, each with its own setter.
	 */
	boolean isTypeParameterDependent();

	void setTypeParameterDependent(boolean value);

	boolean isNonTypeParameterDependent();

	void setNonTypeParameterDependent(boolean value);
}
