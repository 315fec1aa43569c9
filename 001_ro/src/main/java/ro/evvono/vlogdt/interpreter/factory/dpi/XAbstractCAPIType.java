/*
 * Base for the DPI-C type descriptions. Each one pairs a SystemVerilog type name with a C type
 * name, a pointer type name, read and write helper function names, and a VPI kind and name. These
 * fields are fixed at construction. Mutable flags track resolution, array form and ownership.
 * Subclasses provide the declaration text for C, SV and arguments, and accept visitors. The base
 * supplies identity defaults for name decoration and an empty initializer.
 */
package ro.evvono.vlogdt.interpreter.factory.dpi;

import ro.evvono.dvt.interpreter.dpi.IXDPIAssociatedType;
import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;

/**
 * Represent an abstract DPI-C type
 *
 */
public abstract class XAbstractCAPIType {
	/**
	 * These final descriptors are set once by the constructor. Subclass singletons fix them for
	 * the life of the instance.
	 */
	protected final String cTypeName;
	protected final String pointerTypeName;
	protected final String svTypeName;
	protected final String readFunction;
	protected final String writeFunction;
	protected final String vpiName;
	protected final int vpiKind;
	/**
	 * The constructor never sets these, so both start false. markResolved and subclass code are
	 * the only places that change them.
	 */
	protected boolean resolved, array;
	protected String lookupName;
	/**
	 * Changed only through setOwned. Nothing here reads it except isOwned.
	 */
	protected boolean owned;

	protected XAbstractCAPIType(String svTypeName, final String cTypeName, final String pointerTypeName,
			final String readFunction, final String writeFunction, int vpiKind, String vpiName) {
		this.svTypeName = svTypeName;
		this.cTypeName = cTypeName;
		this.pointerTypeName = pointerTypeName;
		this.readFunction = readFunction;
		this.writeFunction = writeFunction;
		this.vpiKind = vpiKind;
		this.vpiName = vpiName;
	}

	public boolean isResolved() {
		return resolved;
	}

	/**
	 * This is one-way, because nothing here clears resolved again.
	 */
	public void markResolved() {
		resolved = true;
	}

	public boolean isArray() {
		return array;
	}

	public boolean isOwned() {
		return owned;
	}

	public void setOwned(boolean owned) {
		this.owned = owned;
	}

	public String getReadFunction() {
		return readFunction;
	}

	public String getWriteFunction() {
		return writeFunction;
	}

	public int getVpiKind() {
		return vpiKind;
	}

	public String getVpiName() {
		return vpiName;
	}

	public abstract String toCDeclaration(IXDPIAssociatedType function);

	public abstract String toSvDeclaration(IXDPIAssociatedType function);

	public abstract String toArgumentDeclaration(IXDPIAssociatedType argument);

	public abstract String toDeclaration(IRfAssociatedTypeElement arg, boolean isFormalName);

	/**
	 * The default ignores left and gives the same result as toDeclaration.
	 */
	public String toDeclarationWithFlags(IRfAssociatedTypeElement arg, boolean isFormalName, boolean left) {
		return toDeclaration(arg, isFormalName);
	}

	/**
	 * The default returns the name unchanged, whatever the flags are.
	 */
	public String decorateName(String name, boolean isVector, boolean isCConst, boolean isOutputString) {
		return name;
	}

	/**
	 * The default also returns the name unchanged, just like decorateName.
	 */
	public String decorateSuffix(String name, boolean isVector, boolean isCConst, boolean isOutputString) {
		return name;
	}

	@Override
	public String toString() {
		// The result is the three names separated by spaces. For example, REAL_SCALAR gives "real
		// double double*". A null name appears as "null".
		return new StringBuilder(String.valueOf(svTypeName)).append(" ").append(cTypeName).append(" ")
				.append(pointerTypeName).toString();
	}

	public String getSvTypeName() {
		return svTypeName;
	}

	public String getCTypeName() {
		return cTypeName;
	}

	/**
	 * The default returns this. Subclasses can override it to give a different base type.
	 */
	public XAbstractCAPIType asBaseType() {
		return this;
	}

	/**
	 * The default is an empty string, which means no initializer is emitted.
	 */
	public String getInitializer(IRfAssociatedTypeElement arg, boolean isFormalName) {
		return "";
	}

	/**
	 * Implementations call visitor.begin first and then their own visit method.
	 */
	public abstract void accept(IXCTypeVisitor visitor);
}
