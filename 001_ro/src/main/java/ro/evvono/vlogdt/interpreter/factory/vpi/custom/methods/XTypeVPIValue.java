/*
 * Pairs an int format code with a holder of several value fields.
 */
package ro.evvono.vlogdt.interpreter.factory.vpi.custom.methods;

import ro.evvono.dvt.elaboration.model.IELParamValue;

public class XTypeVPIValue {

	public static class VPIValueUnion {
		public int integer;
		public int scalar;
		public IELParamValue expression;
		public double real;
		public String str;
	}

	public int format;
	/**
	 * Created with each instance, so value starts non-null.
	 */
	public VPIValueUnion value = new VPIValueUnion();

}
