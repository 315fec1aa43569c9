package org.eclipse.cdt.internal.core.dom.parser;

import org.eclipse.cdt.core.dom.ast.IArrayType;
import org.eclipse.cdt.core.dom.ast.IType;

/**
 * Part of the stand-in for Eclipse CDT's C index (org.eclipse.cdt.core, not on Maven Central): an
 * array type; a size below 0 means unknown.
 */
public final class ArrayType implements IArrayType {

	private final IType fType;
	private final long fSize;

	public ArrayType(IType type, long size) {
		fType = type;
		fSize = size;
	}

	@Override
	public IType getType() {
		return fType;
	}

	@Override
	public String toString() {
		return fType + "[" + (fSize < 0 ? "" : String.valueOf(fSize)) + "]";
	}
}
