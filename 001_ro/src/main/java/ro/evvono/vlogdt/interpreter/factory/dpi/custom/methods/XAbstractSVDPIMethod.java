/*
 * Base class for the DPI-C SV method classes. Its constructor passes the factory, named element,
 * ftThis, instance holder and slot unchanged to XAbstractCStandardMethod. It also declares shared
 * string constants that subclasses inherit. The subclasses shown here each add their own method
 * name and evaluateCall.
 */
package ro.evvono.vlogdt.interpreter.factory.dpi.custom.methods;

import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.vlogdt.interpreter.factory.XVlogValueHolderFactory;
import ro.evvono.vlogdt.interpreter.factory.systemc.XAbstractCStandardMethod;

/**
 * An abstract class that implements commonly used functions needed by 
 * DPI-C SV functions.
 *
 */
public abstract class XAbstractSVDPIMethod extends XAbstractCStandardMethod {

	protected XAbstractSVDPIMethod(XVlogValueHolderFactory factory, XNamedElement namedElement, IELParamValue ftThis,
			XInstValueHolder instanceHolder, int slot) {
		super(factory, namedElement, ftThis, instanceHolder, slot);
	}
	
	public static final String handleSuffix = "h";
	public static final String dimensionSuffix = "d";
	public static final String indexes = "indexes";
	public static final String svScope = "svScope";
	public static final String scopeName = "scopeName";
	public static final String scope = "scope";
}
