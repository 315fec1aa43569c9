package ro.evvono.vlogdt.interpreter.factory.dpi;

/**
 * Visitor over the C API type classes, with one method for each concrete type. Each accept calls
 * begin and then the matching visit method, as XCAPIBaseRealScalar does. The default begin does
 * nothing, so implementers override it only when they need setup before each visit.
 */
public interface IXCTypeVisitor {
	public void visitBaseRealScalar(XCAPIBaseRealScalar type);

	public void visitStringType(XCAPIStringType stringType);

	public void visitOpenHandlerType(XCAPIOpenHandlerType openHandlerType);

	public void visitBitVecValType(XCAPIBitVecValType type);

	public void visitLogicVecValType(XCAPILogicVecValType type);

	public void visitShortIntScalar(XCAPIShortIntScalar type);

	public void visitRegScalar(XCAPIRegScalar type);

	public void visitLongScalar(XCAPILongScalar type);

	public void visitLogicScalar(XCAPILogicScalar type);

	public void visitIntScalar(XCAPIIntScalar type);

	public void visitByteScalar(XCAPIByteScalar type);

	public void visitBitScalar(XCAPIBitScalar type);

	public void visitBaseType(XCAPIBaseType type);

	public default void begin() {
	};
}
