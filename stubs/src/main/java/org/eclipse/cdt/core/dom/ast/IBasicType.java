package org.eclipse.cdt.core.dom.ast;

/**
 * Stand-in for Eclipse CDT's IBasicType (org.eclipse.cdt.core, not on Maven Central): a built-in
 * type, its kind plus the size and sign modifiers.
 */
public interface IBasicType extends IType {

	enum Kind {
		eUnspecified, eVoid, eChar, eWChar, eInt, eFloat, eDouble, eBoolean, eChar16, eChar32, eInt128, eFloat128
	}

	Kind getKind();

	boolean isSigned();

	boolean isUnsigned();

	boolean isShort();

	boolean isLong();

	boolean isLongLong();
}
