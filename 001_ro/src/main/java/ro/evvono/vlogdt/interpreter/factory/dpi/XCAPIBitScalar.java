/*
 * Singleton mapping for SystemVerilog bit to svBit. It sets resolved, and sets lookupName to
 * svBitVecVal*, which toDeclaration returns for list-typed parameters.
 */
package ro.evvono.vlogdt.interpreter.factory.dpi;

/**
 * SystemVerilog scalar type bit
 *
 */
public class XCAPIBitScalar extends XCAPIBaseType {

    public static final XAbstractCAPIType BIT_TYPE = new XCAPIBitScalar();

    private XCAPIBitScalar() {
        super("bit", "svBit", "svBit*", READ_UCHAR_FUNC, "write_u8", 3, "vpiBitVar");
        array = true;
        resolved = true;
        lookupName = "svBitVecVal*";
    }

    @Override
    public void accept(IXCTypeVisitor visitor){
        visitor.begin();
        visitor.visitBitScalar(this);
    }

}
