package org.eclipse.cdt.internal.core.dom.parser;

import org.eclipse.cdt.core.dom.ast.IQualifierType;
import org.eclipse.cdt.core.dom.ast.IType;

/**
 * Part of the stand-in for Eclipse CDT's C index (org.eclipse.cdt.core, not on Maven Central): a
 * const and/or volatile type.
 */
public final class QualifierType implements IQualifierType {

	private final IType fType;
	private final boolean fConst;
	private final boolean fVolatile;

	public QualifierType(IType type, boolean isConst, boolean isVolatile) {
		fType = type;
		fConst = isConst;
		fVolatile = isVolatile;
	}

	@Override
	public IType getType() {
		return fType;
	}

	@Override
	public boolean isConst() {
		return fConst;
	}

	@Override
	public boolean isVolatile() {
		return fVolatile;
	}

	@Override
	public String toString() {
		return (fConst ? "const " : "") + (fVolatile ? "volatile " : "") + fType;
	}
}
