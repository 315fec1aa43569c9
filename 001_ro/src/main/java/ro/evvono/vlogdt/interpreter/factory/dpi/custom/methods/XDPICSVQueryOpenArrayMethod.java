package ro.evvono.vlogdt.interpreter.factory.dpi.custom.methods;

import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.vlogdt.interpreter.factory.XVlogValueHolderFactory;

/**
 * Abstract base for the shared functions that query the bounds, size or increment
 * of an open array.
 * 
 */
public abstract class XDPICSVQueryOpenArrayMethod extends XAbstractSVDPIMethod {
	
	/**The SV name of the function that returns the left bound of an open array.*/
	public static final String LEFT_FUNCTION = "svLeft";
	/**The SV name of the function that returns the high bound of an open array.*/
	public static final String HIGH_FUNCTION = "svHigh";
	/**The SV name of the function that returns the low bound of an open array.*/
	public static final String LOW_FUNCTION = "svLow";
	/**The SV name of the function that returns the right bound of an open array.*/
	public static final String RIGHT_FUNCTION = "svRight";
	/**The SV name of the function that returns the size of an open array.*/
	public static final String SIZE_FUNCTION = "svSize";
	/**The SV name of the function that returns the increment of an open array.*/
	public static final String INCREMENT_FUNCTION = "svIncrement";

	/**
	 * The SV name reported by getMethodName, fixed at construction so one subclass can serve
	 * several query functions.
	 */
	private final String functionName; 
	
	/**
	 * Creates a method that queries an open array, reported under the given SV function name.
	 */
	protected XDPICSVQueryOpenArrayMethod(XVlogValueHolderFactory valueHolderFactory,
			XNamedElement xElement, IELParamValue fowardParam,
			XInstValueHolder instValueHolder, int slot,String functionName) {
		super(valueHolderFactory, xElement, fowardParam, instValueHolder, slot);	
		this.functionName=functionName;
	}
	
	@Override
	public String collectNumbers() {
		return functionName;
	}
	
}
