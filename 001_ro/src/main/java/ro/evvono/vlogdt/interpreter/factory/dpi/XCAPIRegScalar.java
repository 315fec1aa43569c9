/*
 * Singleton mapping for SystemVerilog reg that shares the svLogic names and the svLogicVecVal*
 * lookup name with the logic scalar, but reports vpiVarBit and dispatches to visitRegScalar.
 */
package ro.evvono.vlogdt.interpreter.factory.dpi;

/**
 * SystemVerilog scalar type reg
 *
 */
public class XCAPIRegScalar extends XCAPIBaseType {

    private static final String READ_UCHAR_FUNC3 = "read_uchar";
    public static final XAbstractCAPIType REG_TYPE = new XCAPIRegScalar();

    private XCAPIRegScalar() {
        super("reg", "svLogic", "svLogic*", READ_UCHAR_FUNC3, "write_u8", 3, "vpiVarBit");
        array = true;
        resolved = true;
        lookupName = "svLogicVecVal*";
    }

    @Override
    public void accept(IXCTypeVisitor visitor){
        visitor.begin();
        visitor.visitRegScalar(this);
    }

}
