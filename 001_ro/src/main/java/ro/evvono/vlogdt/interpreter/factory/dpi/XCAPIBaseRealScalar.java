/*
 * Provides the two fixed real-number C API types. SHORTREAL_SCALAR maps shortreal to C float, and
 * REAL_SCALAR maps real to C double. Each is paired with its pointer form and its own read and
 * write helper names. Both share VPI kind 2 but have different VPI names.
 */
package ro.evvono.vlogdt.interpreter.factory.dpi;

/**
 * Represents the C float and double types used for SV shortreal and real.
 * 
 */
public class XCAPIBaseRealScalar extends XCAPIBaseType {

	private static final String DOUBLE_WRITER_FUNCTION = "write_double";

	private static final String DOUBLE_READER_FUNCTION = "read_double";

	private static final String FLOAT_READER_FUNCTION = "read_float";

	private static final String FLOAT_WRITER_FUNCTION = "write_float";

	/**
	 * The pointer name is built by appending "*" with no space, which gives "float*". This differs
	 * from the spaced form in VOID_POINTER_TYPE.
	 */
	public static final XAbstractCAPIType SHORTREAL_SCALAR = new XCAPIBaseRealScalar(
			IXDPITypeConstants.SHORTREAL_TYPE, IXDPITypeConstants.FLOAT_TYPE, IXDPITypeConstants.FLOAT_TYPE + "*",
			FLOAT_READER_FUNCTION, FLOAT_WRITER_FUNCTION, 2, "vpiShortRealVar");

	public static final XAbstractCAPIType REAL_SCALAR = new XCAPIBaseRealScalar(IXDPITypeConstants.REAL_TYPE,
			IXDPITypeConstants.DOUBLE_TYPE, IXDPITypeConstants.DOUBLE_TYPE + "*", DOUBLE_READER_FUNCTION,
			DOUBLE_WRITER_FUNCTION, 2, "vpiRealVar");

	protected XCAPIBaseRealScalar(String svTypeName, String cTypeName, String pointerTypeName, String readFunction,
			String writeFunction, int vpiKind, String vpiName) {
		super(svTypeName, cTypeName, pointerTypeName, readFunction, writeFunction, vpiKind, vpiName);
		// The descriptions are complete at construction, so both singletons start out resolved and
		// never need markResolved.
		resolved = true;
	}

	@Override
	public void accept(IXCTypeVisitor visitor) {
		// begin runs before the visit, so a visitor can reset its state for each type.
		visitor.begin();
		visitor.visitBaseRealScalar(this);
	}

}
