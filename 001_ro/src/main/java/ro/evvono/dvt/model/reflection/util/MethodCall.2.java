package ro.evvono.dvt.model.reflection.util;

import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;

/**
 * Class that hold a method call with the names and values of the arguments.
 */
public class MethodCall {

	/** The {@link Hid} that contains/describes the call in the code (instance) */
	public final IHidObject methodHidObject;

	/** The element that describes the method/function */
	public final IRfNamedElement method;

	/** The map with their values: key => formal argument */
	public final Map<IRfFieldElement, Set<IHid>> argumentValuesMap;

	/** The map with their values: key => formal argument */
	public final Map<IRfFieldElement, IHidObject> argumentValuesMapRaw;

	/**
	 * Stored separately from methodHidObject; getOccurrence derives its value from methodHidObject
	 * instead of this field.
	 */
	public final HidOccurrence occurrence;

	/**
	 * Mutable and not set by the constructor, so it stays null until assigned.
	 */
	public IHidEvaluator methodValueHolder;

	public MethodCall(  final IHidObject methodHidObject,
						final IRfNamedElement method,
						final Map<IRfFieldElement, Set<IHid>> argumentValuesMap,
						final Map<IRfFieldElement, IHidObject> argumentValuesMapRaw,
						final HidOccurrence occurrence) {
		this.methodHidObject = methodHidObject;
		this.method = method;
		this.argumentValuesMap = argumentValuesMap;
		this.argumentValuesMapRaw = argumentValuesMapRaw;
		this.occurrence = occurrence;
	}

	@Override
	public String toString() {
		// A null raw argument map prints as empty parentheses.
		final StringBuilder sb = new StringBuilder().append( getMethodName() )
			.append( "(" )
			.append( argumentValuesMapRaw == null ? "" : argumentValuesMapRaw.toString() )
			.append( ")" );
		return sb.toString();
	}

	public String getMethodName() {
		// Hid kinds other than HID or OPERATOR give an empty name.
		switch( methodHidObject.getHidKind()  ) {
			case HID:
				return ( (IHid) methodHidObject ).getName();
			case OPERATOR:
				return ( (HidOperator) methodHidObject ).getOperatorText();
		}
		return "";
	}


	public Hid getMethodHid() {
		// Null when the call object is not a plain Hid, for example an operator.
		return HidUtils.isHid( methodHidObject ) ? (Hid) methodHidObject : null;
	}


	public HidOccurrence getOccurrence() {
		return HidUtils.getOccurrence( methodHidObject );
	}




}
