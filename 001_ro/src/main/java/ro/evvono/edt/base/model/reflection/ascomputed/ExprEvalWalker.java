package ro.evvono.edt.base.model.reflection.ascomputed;

import antlr.collections.AST;

import java.math.BigInteger;
import java.util.Objects;

import ro.evvono.edt.base.model.reflection.ExprEvalException;
import ro.evvono.edt.base.model.reflection.RfWalkerTokenTypes;
import ro.evvono.edt.base.model.reflection.ascomputed.base.AsComputedBase;
import ro.evvono.edt.base.model.reflection.ascomputed.base._Int;
import ro.evvono.edt.base.model.reflection.ascomputed.base.__etools_string;

/**
 * Evaluates an e expression made of constants directly, without translating and compiling it:
 * numbers, strings, TRUE/FALSE/NULL, the integer bounds, and the arithmetic, bitwise,
 * comparison, logical and conditional operators over them. Values are those of the as_computed
 * runtime (_Int, __etools_string, Boolean). An expression naming anything else (a field, a
 * method), so that the caller takes the compilation path.
 */
public class ExprEvalWalker implements RfWalkerTokenTypes {

	public Object expr(AST node) {
		if (node == null) {
			// A missing operand throws, the same as any construct that is not constant.
			throw new ExprEvalException();
		}
		AST first = node.getFirstChild();
		switch (node.getType()) {
		case NUMERIC_LITERAL: {
			_Int number = parseNumber(node.getText());
			if (number == null) {
				throw new ExprEvalException();
			}
			return number;
		}
		case STRING_LITERAL:
			return new __etools_string(unquote(node.getText()));
		case TRUE:
			return Boolean.TRUE;
		case FALSE:
			return Boolean.FALSE;
		case NULL:
			return null;
		case UNDEF:
			return AsComputedBase.UNDEF;
		case MAX_INT:
			return AsComputedBase.MAX_INT;
		case MIN_INT:
			return AsComputedBase.MIN_INT;
		case MAX_UINT:
			return AsComputedBase.MAX_UINT;
		case MAX_LONGINT:
			return AsComputedBase.MAX_LONGINT;
		case MIN_LONGINT:
			return AsComputedBase.MIN_LONGINT;
		case MAX_LONGUINT:
			return AsComputedBase.MAX_LONGUINT;
		case PAREN_EXPR:
		case UNARY_PLUS:
			return expr(first);
		case UNARY_MINUS:
			// integer() throws unless the operand is an _Int, so -TRUE or -"a" cannot be evaluated
			// as a constant.
			return integer(first).negate();
		case NOT:
			return integer(first).not();
		case PLUS:
			return integer(first).add(integer(first.getNextSibling()));
		case MINUS:
			return integer(first).subtract(integer(first.getNextSibling()));
		case MUL:
			return integer(first).multiply(integer(first.getNextSibling()));
		case DIV:
			// A zero divisor throws ExprEvalException before divide or mod is reached.
			return integer(first).divide(nonZero(first.getNextSibling()));
		case MOD:
			return integer(first).mod(nonZero(first.getNextSibling()));
		case AND:
			return integer(first).and(integer(first.getNextSibling()));
		case OR:
			return integer(first).or(integer(first.getNextSibling()));
		case XOR:
			return integer(first).xor(integer(first.getNextSibling()));
		case SHL:
			return integer(first).shiftLeft(integer(first.getNextSibling()).intValue());
		case SHR:
			return integer(first).shiftRight(integer(first.getNextSibling()).intValue());
		case EQUAL:
			// Equality takes any two values, mixed types included, without requiring integers.
			return Objects.equals(expr(first), expr(first.getNextSibling()));
		case NOT_EQUAL:
			return !Objects.equals(expr(first), expr(first.getNextSibling()));
		case LT:
			return compare(first) < 0;
		case LTE:
			return compare(first) <= 0;
		case GT:
			return compare(first) > 0;
		case GTE:
			return compare(first) >= 0;
		case LAND:
			// && and || short-circuit as in Java. FALSE && x never evaluates x, so x need not be
			// constant.
			return bool(first) && bool(first.getNextSibling());
		case LOR:
			return bool(first) || bool(first.getNextSibling());
		case LNOT:
			return !bool(first);
		case CONDITIONAL_OP:
			// Only the chosen branch is evaluated; the other may hold anything.
			return bool(first) ? expr(first.getNextSibling()) : expr(first.getNextSibling().getNextSibling());
		default:
			throw new ExprEvalException();
		}
	}

	private _Int integer(AST node) {
		Object value = expr(node);
		if (!(value instanceof _Int)) {
			throw new ExprEvalException();
		}
		return (_Int) value;
	}

	private _Int nonZero(AST node) {
		_Int value = integer(node);
		if (value.signum() == 0) {
			throw new ExprEvalException();
		}
		return value;
	}

	private boolean bool(AST node) {
		Object value = expr(node);
		if (!(value instanceof Boolean)) {
			throw new ExprEvalException();
		}
		return (Boolean) value;
	}

	/**
	 * Compares the node with its next sibling: two integers or two strings.
	 */
	private int compare(AST left) {
		Object a = expr(left);
		Object b = expr(left.getNextSibling());
		if (a instanceof _Int && b instanceof _Int) {
			// a is checked to be an _Int; the cast of b only matches the parameter type of
			// compareTo.
			return ((_Int) a).compareTo((BigInteger) b);
		}
		if (a instanceof __etools_string && b instanceof __etools_string) {
			return ((__etools_string) a).compareTo((__etools_string) b);
		}
		throw new ExprEvalException();
	}

	/**
	 * e numbers: decimal, 0x/0b/0o prefixed, Verilog style (8'hff), with '_' separators and the
	 * K (1024) and M (1024*1024) multipliers of decimals. Null for anything else.
	 */
	public static _Int parseNumber(String text) {
		// Examples: 8'hff gives 255 (the width before the tick is dropped), 0b1010 gives 10, 2K
		// gives 2048, and 1_000 gives 1000.
		String digits = text.replace("_", "");
		int radix = 10;
		BigInteger multiplier = BigInteger.ONE;
		int tick = digits.indexOf('\'');
		if (tick >= 0 && tick + 1 < digits.length()) {
			radix = radixOf(digits.charAt(tick + 1));
			digits = digits.substring(tick + 2);
		} else if (digits.length() > 2 && digits.charAt(0) == '0' && Character.isLetter(digits.charAt(1))) {
			radix = radixOf(digits.charAt(1));
			digits = digits.substring(2);
		} else if (digits.endsWith("K") || digits.endsWith("k")) {
			multiplier = BigInteger.valueOf(1024);
			digits = digits.substring(0, digits.length() - 1);
		} else if (digits.endsWith("M") || digits.endsWith("m")) {
			multiplier = BigInteger.valueOf(1024 * 1024);
			digits = digits.substring(0, digits.length() - 1);
		}
		// An unknown base letter gives radix -1, and nothing left after a prefix or multiplier
		// gives empty digits.
		if (radix <= 0 || digits.isEmpty()) {
			return null;
		}
		for (int i = 0; i < digits.length(); i++) {
			// Every character is checked against the radix before _Int is built, so 1.5 gives
			// null.
			if (Character.digit(digits.charAt(i), radix) < 0) {
				return null;
			}
		}
		return new _Int(digits, radix).multiply(multiplier);
	}

	private static int radixOf(char c) {
		switch (Character.toLowerCase(c)) {
		case 'b':
			return 2;
		case 'o':
			return 8;
		case 'd':
			return 10;
		case 'h':
		case 'x':
			return 16;
		default:
			return -1;
		}
	}

	/**
	 * The text of a string literal: without its quotes, with \n, \t, \" and \\ unescaped.
	 */
	static String unquote(String literal) {
		String body = literal.length() >= 2 && literal.startsWith("\"") && literal.endsWith("\"")
				? literal.substring(1, literal.length() - 1) : literal;
		StringBuilder text = new StringBuilder(body.length());
		for (int i = 0; i < body.length(); i++) {
			char c = body.charAt(i);
			// An unknown escape keeps the character after the backslash, so \q gives q. A trailing
			// lone backslash is kept.
			if (c == '\\' && i + 1 < body.length()) {
				char next = body.charAt(++i);
				text.append(next == 'n' ? '\n' : next == 't' ? '\t' : next);
			} else {
				text.append(c);
			}
		}
		return text.toString();
	}
}
