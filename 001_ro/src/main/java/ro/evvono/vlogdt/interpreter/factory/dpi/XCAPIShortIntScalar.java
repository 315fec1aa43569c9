/*
 * Lazily built shortint mapping to short int, paired with an unsigned short int variant that uses
 * read_ushort_int and write_ushort_int. When the base class selects the counterpart, the names and
 * accessors change together. The pair links both ways, so getCounterpart on either side returns
 * the other, and only the unsigned variant is marked resolved.
 */
package ro.evvono.vlogdt.interpreter.factory.dpi;

public class XCAPIShortIntScalar extends XCAPIBaseType {

    private static final String VPI_TYPE = "vpiShortIntVar";
    private static final String TYPE_NAME = "short int";
    private static final String WRITE_FUNC_NAME = "write_short_int";
    private static final String READ_FUNC_NAME = "read_short_int";
    private static final String READ_UNSIGNED_FUNC_NAME = "read_ushort_int";
    private static final String WRITE_UNSIGNED_FUNC_NAME = "write_ushort_int";
    private static XCAPIShortIntScalar INSTANCE = null;

    /**
     * Builds the pair on the first call, then returns the signed instance.
     */
    public static XCAPIShortIntScalar getInstance() {
        if (INSTANCE == null) {
            INSTANCE = createInstance();
        }
        return INSTANCE;
    }

    private static XCAPIShortIntScalar createInstance() {
        // TYPE_NAME supplies the C name short int, and with * appended, the pointer name short
        // int*.
        XCAPIShortIntScalar res = new XCAPIShortIntScalar("shortint", TYPE_NAME, TYPE_NAME + "*", READ_FUNC_NAME,
                WRITE_FUNC_NAME, 7, VPI_TYPE);
        res.counterpart = new XCAPIShortIntScalar("shortint unsigned", "unsigned short int",
                "unsigned short int*", READ_UNSIGNED_FUNC_NAME, WRITE_UNSIGNED_FUNC_NAME, 7, VPI_TYPE);
        res.counterpart.markResolved();
        res.counterpart.counterpart = res;
        return res;
    }

    private XCAPIShortIntScalar(String svTypeName, String cTypeName, String pointerTypeName, String readFunctionName,
            String writeFunctionName, int typeCode, String vpiType) {
        super(svTypeName, cTypeName, pointerTypeName, readFunctionName, writeFunctionName, typeCode, vpiType);
        this.array = true;
    }

    @Override
    public void accept(IXCTypeVisitor visitor) {
        visitor.begin();
        visitor.visitShortIntScalar(this);
    }

}
