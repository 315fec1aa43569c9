/*
 * Classifies an implicit node by comparing its parser token kind from getType with fixed kinds,
 * or, for UDP symbols, by its one-character name text. Each default method is a separate test, but
 * some overlap: isNumber accepts the kinds tested by isUnsizedIntegerLiteral and isRealtimeNumber,
 * and "?" passes both the any-value and the level symbol tests. The methods marked @Override
 * supply these checks in place of the IHidImplicit defaults.
 */
package ro.evvono.vlogdt.model.reflection.semantic.extension;

import ro.evvono.dvt.model.reflection.semantic.extension.IHidImplicit;

/**
 * Interface which extends {@link IHidImplicit} with type specific methods
 * facilitating type checks (types are parser token kinds)
 */
public interface IRfHidImplicitLayer extends IHidImplicit {
	
	@Override
	default boolean isStringLiteral() {
		// Only kind 557 counts, and the inherited version is replaced without being consulted.
		if (557 == getType()) {
			return true;
		}
		return false;
	}
	
	@Override
	default boolean isNumber() {
		int type = getType();
		// Widens the inherited check: the result is true if that check holds, or else if the kind
		// is 282, 560, 555, 281 or 283. For example, kind 560 gives true here and also in
		// isUnsizedIntegerLiteral.
		if (!IHidImplicit.super.isNumber() && 
				282 != type && 560 != type && 
				555 != type && 281 != type &&
				283 != type) {
			return false;
		}
		return true;
	}

	default boolean isUnsizedIntegerLiteral() {
		int type = getType();
		if (560 == type) {
			return true;
		}
		return false;
	}
	
	default boolean isRealtimeNumber() {
		int type = getType();
		if (283 == type) {
			return true;
		}
		return false;
	}
	
	default boolean isStar() {
		int type = getType();
		if (462 == type) {
			return true;
		}
		return false;
	}
	
	default boolean isPlus() {
		int type = getType();
		if (465 == type) {
			return true;
		}
		return false;
	}
	
	default boolean isDollar() {
		int type = getType();
		if (533 == type) {
			return true;
		}
		return false;
	}
	
	default boolean isLiteralNew() {
		int type = getType();
		if (153 == type) {
			return true;
		}
		return false;
	}
	
	default boolean isLiteralNull() {
		int type = getType();
		if (160 == type) {
			return true;
		}
		return false;
	}
	
	default boolean isLiteralSigned() {
		int type = getType();
		if (207 == type) {
			return true;
		}
		return false;
	}
	
	default boolean isLiteralUnsigned() {
		int type = getType();
		if (244 == type) {
			return true;
		}
		return false;
	}
	
	default boolean isLiteralConst() {
		int type = getType();
		if (56 == type) {
			return true;
		}
		return false;
	}
	
	default boolean isLiteralDefault() {
		int type = getType();
		if (65 == type) {
			return true;
		}
		return false;
	}
	
	default boolean isPosedge() {
		int type = getType();
		if (169 == type) {
			return true;
		}
		return false;
	}
	
	default boolean isNegedge() {
		int type = getType();
		if (151 == type) {
			return true;
		}
		return false;
	}
	
	default boolean isEdge() {
		int type = getType();
		if (73 == type) {
			return true;
		}
		return false;
	}
	
	default boolean isLiteralPredefinedScalar() {
		int type = getType();
		// True for any of thirteen kinds; any other kind, such as 207 tested by isLiteralSigned,
		// gives false.
		if (214 != type && 
				41 != type && 
				143 != type && 
				190 != type && 
				46 != type && 
				204 != type && 
				130 != type && 
				131 != type && 
				226 != type && 
				144 != type && 
				205 != type && 
				188 != type && 
				187 != type) {
			return false;
		}
		return true;
	}
	
	default boolean isLiteralWildcard() {
		int type = getType();
		if (258 == type) {
			return true;
		}
		return false;
	}
	
	/**
	 * Result is true when: {@link #isLiteralDefault()}
	 */
	@Override
	default boolean isOthers() {
		return isLiteralDefault();
	}
	
	/**
	 * Result is true when: {@link #isStar()}
	 */
	default boolean isSensitivityListAll() {
		return isStar();
	}
	
	/**
	 * UDP symbols are recognized by their text.
	 */
	default boolean isUDPAnyValueSymbol() {
		String text = getName();
		// The name must be exactly "?"; longer text such as "??" is rejected.
		if (text.length() == 1 && text.charAt(0) == '?') {
			return true;
		}
		return false;
	}
	
	default boolean isUDPLevelSymbol() {
		String text = getName();
		// A name that is not exactly one character is mapped to '{', which matches none of the
		// tested characters, so it gives false without a separate length test.
		char ch = text.length() == 1 ? text.charAt(0) : '{';
		if (ch == '0' || ch == '1' 
				|| ch == 'x' || ch == 'X' 
				|| ch == '?' 
				|| ch == 'b' || ch == 'B') {
			return true;
		}
		return false;
	}
	
	default boolean isUDPEdgeSymbol() {
		String text = getName();
		// Uses the same one-character rule as isUDPLevelSymbol. The letters are accepted in either
		// case, and '*' is matched here by text rather than by the kind tested in isStar.
		char ch = text.length() == 1 ? text.charAt(0) : '{';
		if (ch == 'r' || ch == 'R' 
				|| ch == 'f' || ch == 'F' 
				|| ch == 'p' || ch == 'P' 
				|| ch == 'n' || ch == 'N' 
				|| ch == '*') {
			return true;
		}
		return false;
	}

	default boolean isUDPNextStateNoChangeSymbol() {
		String text = getName();
		// Only '-' matches, so a two-character name such as "--" becomes '{' and is rejected.
		char ch = text.length() == 1 ? text.charAt(0) : '{';
		if (ch == '-') {
			return true;
		}
		return false;
	}
	
}
