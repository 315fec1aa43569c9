/*
 * Lazily built byte mapping to char, paired with an unsigned char variant that shares the
 * read_char and write_u8 accessors. Switching to the counterpart therefore changes only the C type
 * names. The two instances point at each other, and only the unsigned one is marked resolved.
 */
package ro.evvono.vlogdt.interpreter.factory.dpi;

/**
 * SystemVerilog scalar type byte
 *
 */
public class XCAPIByteScalar extends XCAPIBaseType {

    private static final String VPI_TYPE = "vpiBitVar";
    private static XCAPIByteScalar INSTANCE = null;

    /**
     * Builds the pair on the first call, then returns the same char-typed instance.
     */
    public static XCAPIByteScalar getInstance() {
        if (INSTANCE == null) {
            INSTANCE = createInstance();
        }
        return INSTANCE;
    }

    private static XCAPIByteScalar createInstance() {
        XCAPIByteScalar res = new XCAPIByteScalar("byte", "char", "char*", READ_CHAR_FUNC, WRITE_U8_FUNC,
                3, VPI_TYPE);
        res.counterpart = new XCAPIByteScalar("byte", "unsigned char", "unsigned char*", READ_CHAR_FUNC,
                WRITE_U8_FUNC, 3, VPI_TYPE);
        res.counterpart.markResolved();
        res.counterpart.counterpart = res;
        return res;
    }

    private XCAPIByteScalar(String svTypeName, String cTypeName, String pointerTypeName, String readFunctionName,
            String writeFunctionName, int typeCode, String vpiType) {
        super(svTypeName, cTypeName, pointerTypeName, readFunctionName, writeFunctionName, typeCode, vpiType);
        this.array = true;
    }

    @Override
    public void accept(IXCTypeVisitor visitor) {
        visitor.begin();
        visitor.visitByteScalar(this);
    }

}
