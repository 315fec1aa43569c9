/*
 * Abstract base that holds a fixed description of a C API type: prefix, name, type name, read and
 * write parameter strings, size and declaration text. Subclasses must build the read, write and
 * field declaration strings. The decorate hooks here return the access path unchanged. The mutable
 * flags start at their defaults and change only through markResolved or subclass code.
 */
package ro.evvono.dvt.interpreter.dpi;

import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;

public abstract class XAbstractCAPIType {

	protected final String name;
	protected final String typeName;
	protected final String prefix;
	protected final String readParam;
	protected final String writeParam;
	protected final int size;
	protected final String declaration;
	/**
	 * Starts false; only markResolved sets it here, and nothing in this class clears it.
	 */
	protected boolean resolved;
	/**
	 * pointer, suffix and array are never assigned in this class, so they stay false or null
	 * unless a subclass sets them.
	 */
	protected boolean pointer;
	protected String suffix;
	protected boolean array;

	/**
	 * The argument order differs from the field order, with prefix first, so callers must pass
	 * name second.
	 */
	protected XAbstractCAPIType(String prefix, String name, String typeName, String readParam, String writeParam, int size, String declaration) {
		this.prefix = prefix;
		this.name = name;
		this.typeName = typeName;
		this.readParam = readParam;
		this.writeParam = writeParam;
		this.size = size;
		this.declaration = declaration;
	}

	public boolean isResolved() {
		return resolved;
	}

	public void markResolved() {
		this.resolved = true;
	}

	public boolean isPointer() {
		return pointer;
	}

	public boolean isArray() {
		return array;
	}

	public String getReadParam() {
		return readParam;
	}

	public String getWriteParam() {
		return writeParam;
	}

	public int getSize() {
		return size;
	}

	public String getDeclaration() {
		return declaration;
	}

	public abstract String readDeclaration(IXDPIAssociatedType field);

	public abstract String writeDeclaration(IXDPIAssociatedType field);

	public abstract String fieldDeclaration(IRfAssociatedTypeElement field, boolean EXP_with_array);

	/**
	 * By default all three flags are ignored and accessPath is returned as given.
	 */
	public String decorateRead(String accessPath, boolean deref, boolean getSize, boolean getPointer) {
		return accessPath;
	}

	public String decorateWrite(String accessPath, boolean deref, boolean getSize, boolean getPointer) {
		return accessPath;
	}

	/** Prints a friendly representation of the type */
	@Override
	public String toString() {
		// Joins the three parts with single spaces; a null part prints as "null".
		return prefix + " " + name + " " + typeName;
	}

}
