package ro.evvono.dvt.model.reflection.semantic.extension2;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;

/**
 * Static helpers over ISDataAbstract values, which are either an SDataVariable wrapping a type or
 * a type itself.
 */
public class SDataUtils {

	private SDataUtils ()
	{
	}
	
	
	public static final ISDataType getDataType (ISDataAbstract sdata)
	{
		// Any value that is not an SDataVariable is cast straight to ISDataType, so a caller
		// passing another kind of ISDataAbstract gets a ClassCastException.
		return sdata instanceof SDataVariable ? ((SDataVariable) sdata).type : (ISDataType) sdata;
	}
	
	public static final SDataVariable getVariable (ISDataAbstract sdata)
	{
		return sdata instanceof SDataVariable ? (SDataVariable) sdata : null ;
	}
	
	public static final IRfNamedElement getVariableElement (ISDataAbstract sdata)
	{
		return sdata instanceof SDataVariable ? ((SDataVariable) sdata).getVariable () : null ;
	}
	
	public static final String getVariableName (ISDataAbstract sdata, IHidObject hid)
	{
		// "unknown" is the sentinel for a variable with no declared name, so it falls through to
		// the textual form of the hid.
		String var = sdata instanceof SDataVariable ? ((SDataVariable) sdata).getVariableName () : "unknown" ;
		
		if (!"unknown".equals(var))
			return var;
		
		var = HidUtils.toStringBuilder (hid, true, true, true, true, false, false).toString ();
		// Long expressions are cut to 30 characters plus "...", so a 45-character text comes out
		// as 33 characters.
		if (var.length() > 30) var = var.substring(0, 30) + "..."; 
		// An empty rendering falls back to the same sentinel, so this never returns an empty
		// string.
		if (var.isEmpty()) var = "unknown";
		
		return var;
	}
	
	public static final boolean isIllegalDataType (ISDataAbstract type)
	{
		return type == SDataAbstracts.ILLEGAL | type == SDataAbstracts.NON_STANDARD;
	}
	
	
	public static final boolean isUndefinedDataType (ISDataAbstract type)
	{
		return type == SDataAbstracts.UNDEFINED | type == SDataAbstracts.TYPE_UNDEFINED;
	}
	
	public static final ISDataAbstract getUndefinedDataType (ISDataAbstract type)
	{
		// Returns the argument itself when it is one of the five marker singletons and null
		// otherwise, so the result also serves as an "is marker" test.
		return (type == SDataAbstracts.UNDEFINED
				| type == SDataAbstracts.TYPE_UNDEFINED
				| type == SDataAbstracts.ILLEGAL
				| type == SDataAbstracts.NON_STANDARD
				| type == SDataAbstracts.PARAMETER_UNTYPED) ? type : null;
	}
}
