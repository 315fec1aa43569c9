/*
 * Holds one time value as an int type code, a high and a low long and a double, and prints all
 * four in a fixed labelled form for display.
 */
package ro.evvono.vlogdt.interpreter.factory.vpi.custom.methods;

public class XTypeVPITime {
	public int type;
	public long high;
	public long low;
	public double real;
	
	public XTypeVPITime(int type, long high, long low, double real) {
		super();
		this.type = type;
		this.high = high;
		this.low = low;
		this.real = real;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("t_vpi_time");
		sb.append("(");
		sb.append("type=").append(type).append("; ");
		sb.append("high=").append(high).append("; ");
		sb.append("low=").append(low).append("; ");
		sb.append("real=").append(real).append("; ");
		// Each field ends with "; ", so the text closes as "...real=0.0; )".
		sb.append(")");
		return sb.toString();
	}
}
