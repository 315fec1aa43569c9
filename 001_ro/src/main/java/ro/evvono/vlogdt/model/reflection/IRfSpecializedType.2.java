package ro.evvono.vlogdt.model.reflection;

import java.util.List;

import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSpecializedTypeElement;
import ro.evvono.dvt.model.reflection.NotNull;

public interface IRfSpecializedType extends IRfSpecializedTypeElement
{
	
	/**
	 * Returns non-type parameter values unchanged. For type values it returns the named element,
	 * except a computed struct defined in a parameter port list, which is replaced by its
	 * original.
	 */
	public static Object unwrapParamValue(IELParamValue value){		
		
		if(!(value instanceof ELParamValues.ParamValueType)){
			//not a type
			return value;
		}
		IRfNamedElement namedElement = value.getNamedElement();
		// The instanceof test is also the null guard: a null named element falls through to the
		// else branch and null is returned.
		if(namedElement instanceof RfComputedStruct && ((RfComputedStruct) namedElement).isDefinedInParameterPortList()){
			return ((RfComputedStruct) namedElement).getOriginal();
		} else {
			return namedElement;
		}
	}
	
	
	
	public int getPortListParametersCount();


	/**
	 * Registers an elaboration constant value for the given parameter.
	 * 
	 * @param parameter the parameter field
	 * @param value the value of the parameter
	 */
	public void addElabConstantValue(RfField parameter, IELParamValue value);

	/**
	 * Add an elaboration constant value directly, without any indirection.
	 * 
	 * @param field the field
	 * @param value the value of the field
	 */
	public default void addElabConstantValueDirectly(RfField field, IELParamValue value)
	{
	}

	
	@Override
	public @NotNull List<RfField> getLocalElabConstants();

}
