package org.eclipse.cdt.internal.core.dom.parser;

import org.eclipse.cdt.core.dom.ast.IBasicType;

/**
 * Part of the stand-in for Eclipse CDT's C index (org.eclipse.cdt.core, not on Maven Central): a
 * built-in type read from the compiler's debug information, e.g. "long unsigned int".
 */
public final class BasicType implements IBasicType {

	private final Kind fKind;
	private final boolean fUnsigned;
	private final boolean fSigned;
	private final boolean fShort;
	private final boolean fLong;
	private final boolean fLongLong;

	public BasicType(Kind kind, boolean signed, boolean unsigned, boolean isShort, boolean isLong, boolean isLongLong) {
		fKind = kind;
		fSigned = signed;
		fUnsigned = unsigned;
		fShort = isShort;
		fLong = isLong;
		fLongLong = isLongLong;
	}

	/**
	 * @return the type named as the compiler names a base type ("short unsigned int", "_Bool", ...)
	 */
	public static BasicType fromName(String name) {
		String n = " " + name.trim() + " ";
		boolean unsigned = n.contains(" unsigned ");
		boolean signed = n.contains(" signed ");
		boolean isShort = n.contains(" short ");
		boolean isLongLong = n.contains(" long long ");
		boolean isLong = !isLongLong && n.contains(" long ");
		Kind kind;
		if (n.contains(" char16_t ")) {
			kind = Kind.eChar16;
		} else if (n.contains(" char32_t ")) {
			kind = Kind.eChar32;
		} else if (n.contains(" wchar_t ")) {
			kind = Kind.eWChar;
		} else if (n.contains(" char ")) {
			kind = Kind.eChar;
		} else if (n.contains(" _Bool ") || n.contains(" bool ")) {
			kind = Kind.eBoolean;
		} else if (n.contains("128")) {
			kind = n.contains("float") || n.contains("Float") ? Kind.eFloat128 : Kind.eInt128;
		} else if (n.contains(" complex ") || n.contains("_Complex")) {
			kind = Kind.eUnspecified;
		} else if (n.contains(" float ")) {
			kind = Kind.eFloat;
		} else if (n.contains(" double ")) {
			kind = Kind.eDouble;
		} else if (n.contains(" int ") || unsigned || signed || isShort || isLong || isLongLong) {
			kind = Kind.eInt;
		} else if (n.contains(" void ")) {
			kind = Kind.eVoid;
		} else {
			kind = Kind.eUnspecified;
		}
		return new BasicType(kind, signed, unsigned, isShort, isLong, isLongLong);
	}

	@Override
	public Kind getKind() {
		return fKind;
	}

	@Override
	public boolean isSigned() {
		return fSigned;
	}

	@Override
	public boolean isUnsigned() {
		return fUnsigned;
	}

	@Override
	public boolean isShort() {
		return fShort;
	}

	@Override
	public boolean isLong() {
		return fLong;
	}

	@Override
	public boolean isLongLong() {
		return fLongLong;
	}

	@Override
	public String toString() {
		StringBuilder text = new StringBuilder();
		if (fSigned) {
			text.append("signed ");
		}
		if (fUnsigned) {
			text.append("unsigned ");
		}
		if (fShort) {
			text.append("short ");
		}
		if (fLong) {
			text.append("long ");
		}
		if (fLongLong) {
			text.append("long long ");
		}
		switch (fKind) {
			case eVoid: text.append("void"); break;
			case eChar: text.append("char"); break;
			case eWChar: text.append("wchar_t"); break;
			case eChar16: text.append("char16_t"); break;
			case eChar32: text.append("char32_t"); break;
			case eInt: text.append("int"); break;
			case eFloat: text.append("float"); break;
			case eDouble: text.append("double"); break;
			case eBoolean: text.append("bool"); break;
			case eInt128: text.append("__int128"); break;
			case eFloat128: text.append("__float128"); break;
			default: text.append("?"); break;
		}
		return text.toString();
	}
}
