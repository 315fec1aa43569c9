/*
 * Declares an element that receives elaboration constant values per field and reports its
 * port-list parameter count. It also has a helper that turns a parameter value back into the
 * element it names.
 */
package ro.evvono.vlogdt.model.reflection;

import java.util.List;

import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSpecializedTypeElement;
import ro.evvono.dvt.model.reflection.NotNull;

public interface IRfSpecializedType extends IRfSpecializedTypeElement {

	/**
	 * A type-valued parameter yields its named element. For a computed struct defined in a
	 * parameter port list, it yields getOriginal instead. Any other value is returned unchanged.
	 */
	static Object unwrapParamValue(IELParamValue paramValue) {
		if (paramValue instanceof ELParamValues.ParamValueType) {
			IRfNamedElement namedElement = paramValue.getNamedElement();
			if (namedElement instanceof RfComputedStruct && ((RfComputedStruct)namedElement).isDefinedInParameterPortList()) {
				return ((RfComputedStruct)namedElement).getOriginal();
			} else {
				return namedElement;
			}
		}
		return paramValue;
	}

	int getPortListParametersCount();

	void addElabConstantValue(RfField field, IELParamValue value);

	/**
	 * Implementers that do not override this ignore the call.
	 */
	default void addElabConstantValueDirectly(RfField field, IELParamValue value) {
		// empty default implementation
	}

	@Override
	@NotNull
	List<RfField> getLocalElabConstants();
}
