/*
 * Singleton mapping for SystemVerilog logic to svLogic. It sets resolved, and sets lookupName to
 * svLogicVecVal*, which toDeclaration returns for list-typed parameters; it has no counterpart.
 */
package ro.evvono.vlogdt.interpreter.factory.dpi;

/**
 * SystemVerilog scalar type logic
 *
 */
public class XCAPILogicScalar extends XCAPIBaseType {

    private static final String READ_UCHAR_FUNC2 = "read_uchar";
    public static final XCAPILogicScalar LOGIC_TYPE = new XCAPILogicScalar();

    private XCAPILogicScalar() {
        super("logic", "svLogic", "svLogic*", READ_UCHAR_FUNC2, "write_u8", 3, "vpiLogicVar");
        array = true;
        resolved = true;
        lookupName = "svLogicVecVal*";
    }

    @Override
    public void accept(IXCTypeVisitor visitor){
        visitor.begin();
        visitor.visitLogicScalar(this);
    }

}
