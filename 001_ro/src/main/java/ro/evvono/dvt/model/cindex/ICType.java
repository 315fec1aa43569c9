package ro.evvono.dvt.model.cindex;

/**
 * A C type as the C index gives it to the SystemVerilog side (DPI checks).
 */
public interface ICType {

	/**
	 * @return whether the type is <code>const</code> qualified
	 */
	boolean isConst();

	/**
	 * @return the type written as C source, e.g. "const char*"
	 */
	String print();
}
