/*
 * Lazily built long mapping to long long, paired with an unsigned long long variant that uses
 * read_ulong_long and write_ulong_long. When the base class picks the counterpart, both the names
 * and the accessors change. The two instances point at each other, and only the unsigned variant
 * is marked resolved.
 */
package ro.evvono.vlogdt.interpreter.factory.dpi;

public class XCAPILongScalar extends XCAPIBaseType {

    private static final String VPI_TYPE = "vpiLongIntVar";
    private static final String WRITE_FUNC_NAME = "write_long_long";
    private static final String READ_FUNC_NAME = "read_long_long";
    private static final String READ_UNSIGNED_FUNC_NAME = "read_ulong_long";
    private static final String WRITE_UNSIGNED_FUNC_NAME = "write_ulong_long";
    private static XCAPILongScalar INSTANCE = null;

    /**
     * Returns the signed long long instance, creating the pair on the first call and reusing it
     * afterward.
     */
    public static XCAPIBaseType getInstance() {
        if (INSTANCE == null) {
            INSTANCE = createInstance();
        }
        return INSTANCE;
    }

    private static XCAPILongScalar createInstance() {
        XCAPILongScalar res = new XCAPILongScalar("long", "long long", "long long*", READ_FUNC_NAME, WRITE_FUNC_NAME,
                7, VPI_TYPE);
        res.counterpart = new XCAPILongScalar("long unsigned", "unsigned long long", "unsigned long long*",
                READ_UNSIGNED_FUNC_NAME, WRITE_UNSIGNED_FUNC_NAME, 7, VPI_TYPE);
        res.counterpart.markResolved();
        res.counterpart.counterpart = res;
        return res;
    }

    private XCAPILongScalar(String svTypeName, String cTypeName, String pointerTypeName, String readFunctionName,
            String writeFunctionName, int typeCode, String vpiType) {
        super(svTypeName, cTypeName, pointerTypeName, readFunctionName, writeFunctionName, typeCode, vpiType);
        this.array = true;
    }

    @Override
    public void accept(IXCTypeVisitor visitor) {
        visitor.begin();
        visitor.visitLongScalar(this);
    }

}
