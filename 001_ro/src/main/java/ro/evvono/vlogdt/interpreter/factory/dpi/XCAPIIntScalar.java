/*
 * Lazily built int mapping, paired with an unsigned int variant that uses read_uinteger and
 * write_uinteger. When the base class selects the counterpart, both the C names and the accessor
 * functions change. The pair links both ways, so getCounterpart on either side returns the other,
 * and only the unsigned side is marked resolved.
 */
package ro.evvono.vlogdt.interpreter.factory.dpi;

public class XCAPIIntScalar extends XCAPIBaseType {

    private static final String VPI_TYPE = "vpiIntVar";
    private static final String WRITE_FUNC_NAME = "write_integer";
    private static final String READ_FUNC_NAME = "read_integer";
    private static final String READ_UNSIGNED_FUNC_NAME = "read_uinteger";
    private static final String WRITE_UNSIGNED_FUNC_NAME = "write_uinteger";
    private static XCAPIIntScalar INSTANCE = null;

    /**
     * Returns the signed int instance, building the pair on the first call; the declared return
     * type is XCAPIBaseType.
     */
    public static XCAPIBaseType getInstance() {
        if (INSTANCE == null) {
            INSTANCE = createInstance();
        }
        return INSTANCE;
    }

    private static XCAPIIntScalar createInstance() {
        XCAPIIntScalar res = new XCAPIIntScalar("int", "int", "int*", READ_FUNC_NAME, WRITE_FUNC_NAME, 7,
                VPI_TYPE);
        res.counterpart = new XCAPIIntScalar("int unsigned", "unsigned int", "unsigned int*", READ_UNSIGNED_FUNC_NAME,
                WRITE_UNSIGNED_FUNC_NAME, 7, VPI_TYPE);
        res.counterpart.markResolved();
        res.counterpart.counterpart = res;
        return res;
    }

    private XCAPIIntScalar(String svTypeName, String cTypeName, String pointerTypeName, String readFunctionName,
            String writeFunctionName, int typeCode, String vpiType) {
        super(svTypeName, cTypeName, pointerTypeName, readFunctionName, writeFunctionName, typeCode, vpiType);
        this.array = true;
    }

    @Override
    public void accept(IXCTypeVisitor visitor) {
        visitor.begin();
        visitor.visitIntScalar(this);
    }

}
