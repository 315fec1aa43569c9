package org.eclipse.cdt.internal.core.dom.parser;

import org.eclipse.cdt.core.dom.ast.IPointerType;
import org.eclipse.cdt.core.dom.ast.IType;

/**
 * Part of the stand-in for Eclipse CDT's C index (org.eclipse.cdt.core, not on Maven Central): a
 * pointer type.
 */
public final class PointerType implements IPointerType {

	private final IType fType;

	public PointerType(IType type) {
		fType = type;
	}

	@Override
	public IType getType() {
		return fType;
	}

	@Override
	public String toString() {
		return fType + "*";
	}
}
