package ro.evvono.dvt.model.reflection;

import ro.evvono.dvt.elaboration.model.ELParamValues;

/**
 * A parametric element specialized with concrete elaboration parameter values.
 * <p>
 * Also see {@link IRfConstantsHolderElement}.
 * </p>
 *
 */
public interface IRfSpecializedTypeElement extends IRfConstantsHolderElement, IRfTypeElement {


	/**
	 * @return a parametric definition from which this instantiation is created
	 */
	IRfNamedElement getGenericElement();

	/**
	 * The elaboration parameters of the given inner element.
	 */
	@NotNull
	ELParamValues getInnerScopeElabConstantValues(IRfInnerConstantsHolderElement elabElement);

}
