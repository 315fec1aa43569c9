/*
 * Expands display-task style format strings with elaboration values into accumulated text. format
 * walks the format string: it copies plain characters, turns %% into a percent sign, and keeps
 * unknown specifiers as written. Each known specifier goes to formatValue with its width text and
 * the next value. Numbers are printed through formatNumber and pad, and sized pads them to their
 * bit width's digit count when no width is written. Text from successive calls appends to one
 * builder read by toString, while each call resets usedArguments.
 */
package ro.evvono.dvt.interpreter;

import java.util.Collections;
import java.util.HashSet;
import java.util.IllegalFormatException;
import java.util.Locale;
import java.util.MissingFormatArgumentException;
import java.util.Set;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.utils.DVTNumber;

/**
 * Formats values the way the display system tasks do: a format string whose specifiers
 * (%d, %h, %b, %o, %s, %c, %t, %e, %f, %g, %y) take the following values in order.
 * 
 * An explicit width pads the value to that many characters, a zero width prints the fewest
 * digits. Without a width, sized formatting pads a number to the digits its bit width needs
 * (zeros for %h, %b and %o, spaces for %d), as the display tasks do.
 */
public class XStringFormatter {

	/** The characters of a binary memory word: digits, unknown and high impedance bits, underscores. */
	public static final Set<Character> BINARY_DIGITS = chars("01xXzZ_");

	/** The characters of a hexadecimal memory word or address. */
	public static final Set<Character> HEX_DIGITS = chars("0123456789abcdefABCDEFxXzZ_");

	/** The evaluator the formatted values come from. */
	private final IHidEvaluator evaluator;
	/**
	 * When true and no width is written, numbers are padded to the digits their bit width needs,
	 * as digitsFor computes.
	 */
	private final boolean sized;
	/**
	 * Holds the text of every format call so far; nothing in this class clears it.
	 */
	private final StringBuilder result = new StringBuilder();

	/** How many values the last format took. */
	public int usedArguments;

	public XStringFormatter(IHidEvaluator evaluator, boolean sized) {
		this.evaluator = evaluator;
		this.sized = sized;
	}

	public IHidEvaluator getEvaluator() {
		return evaluator;
	}

	/**
	 * @return true when the text holds no specifier that takes a value ("%%" is a plain percent sign)
	 */
	public boolean isPlainText(String text) {
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) != '%')
				continue;
			// Width and flag characters after % are skipped to find the specifier. A % whose width
			// runs to the end of the text counts as plain.
			int j = skipWidth(text, i + 1);
			if (j < text.length() && text.charAt(j) != '%')
				return false;
			i = j;
		}
		return true;
	}

	/**
	 * Appends the format with its specifiers replaced by the given values.
	 * 
	 * @return this formatter; its text is toString() and the count of values taken usedArguments
	 * @throws MissingFormatArgumentException when a specifier has no value left
	 */
	public XStringFormatter format(String format, Object[] arguments) {
		usedArguments = 0;
		for (int i = 0; i < format.length(); i++) {
			char c = format.charAt(i);
			// A lone % as the last character is copied unchanged.
			if (c != '%' || i + 1 >= format.length()) {
				result.append(c);
				continue;
			}
			int widthStart = i + 1;
			int j = skipWidth(format, widthStart);
			// A % followed only by width characters, such as a trailing %08, is copied as written
			// and ends the scan.
			if (j >= format.length()) {
				result.append(format, i, j);
				break;
			}
			char spec = format.charAt(j);
			if (spec == '%') {
				result.append('%');
				i = j;
				continue;
			}
			// Unknown letters such as %q are kept together with their width and take no value.
			if ("dDhHxXbBoOsScCtTeEfFgGyY".indexOf(spec) < 0) {
				// not a specifier: kept as written
				result.append(format, i, j + 1);
				i = j;
				continue;
			}
			if (usedArguments >= arguments.length)
				throw new MissingFormatArgumentException(format.substring(i, j + 1));
			String widthText = format.substring(widthStart, j);
			// The specifier is lower-cased, so %H and %h format alike. The width text keeps its -
			// and . characters for formatValue.
			result.append(formatValue(Character.toLowerCase(spec), widthText, arguments[usedArguments++]));
			i = j;
		}
		return this;
	}

	private String formatValue(char spec, String widthText, Object value) {
		// A leading - means left alignment, and the digits before any dot give the width. So -8.3
		// gives width 8, left-aligned, and an empty text gives no width.
		boolean leftAlign = widthText.startsWith("-");
		String widthDigits = widthText.replace("-", "");
		int dot = widthDigits.indexOf('.');
		if (dot >= 0)
			widthDigits = widthDigits.substring(0, dot);
		Integer width = widthDigits.isEmpty() ? null : Integer.valueOf(widthDigits);
		// Values that are not elaboration values print through String.valueOf, padded with spaces,
		// whatever the specifier.
		if (!(value instanceof IELParamValue))
			return pad(String.valueOf(value), width, ' ', leftAlign);
		IELParamValue pv = (IELParamValue) value;
		DVTNumber number = pv.getNumber();
		switch (spec) {
			case 'h':
			case 'x':
				return formatNumber(number, 16, width, '0', leftAlign);
			case 'b':
				return formatNumber(number, 2, width, '0', leftAlign);
			case 'o':
				return formatNumber(number, 8, width, '0', leftAlign);
			case 'd':
			case 't':
				return formatNumber(number, 10, width, ' ', leftAlign);
			case 'c': {
				String decimal = number.formatBase(10, false, false);
				try {
					// Only the low 8 bits pick the character, so 321 & 0xFF = 65 gives A. A
					// decimal text that does not parse as a long is returned as it is.
					return String.valueOf((char) (Long.parseLong(decimal) & 0xFF));
				} catch (NumberFormatException e) {
					return decimal;
				}
			}
			case 'e':
			case 'f':
			case 'g': {
				String decimal = ELUtils.toDisplayString(pv);
				try {
					// The width text goes to Java's formatter unchanged, so %10.3f keeps its
					// precision. Locale.ROOT keeps the dot as the decimal separator.
					String javaFormat = "%" + (widthText.isEmpty() ? "" : widthText) + spec;
					return String.format(Locale.ROOT, javaFormat, Double.parseDouble(decimal));
				} catch (NumberFormatException e) {
					return decimal;
				} catch (IllegalFormatException e) {
					return decimal;
				}
			}
			default:
				// %s and %y: the value as it is displayed
				return pad(ELUtils.toDisplayString(pv), width, ' ', leftAlign);
		}
	}

	private String formatNumber(DVTNumber number, int base, Integer width, char fill, boolean leftAlign) {
		String digits = number.formatBase(base, false, number.isSigned());
		if (width == null && sized && number.width() > 0)
			width = digitsFor(number.width(), base, number.isSigned());
		return pad(digits, width, fill, leftAlign);
	}

	/**
	 * @return the digits a value of the given bit width needs in the given base
	 */
	private static int digitsFor(int bits, int base, boolean signed) {
		switch (base) {
			case 2:
				return bits;
			case 8:
				return (bits + 2) / 3;
			case 16:
				return (bits + 3) / 4;
			default:
				// decimal: digits of the largest value, plus the sign
				int digits = (int) Math.ceil(bits * Math.log10(2));
				return Math.max(1, digits) + (signed ? 1 : 0);
		}
	}

	private static String pad(String text, Integer width, char fill, boolean leftAlign) {
		// Text already as wide as the width is never cut. Left-aligned text is followed by spaces;
		// otherwise fill goes in front, so pad("5", 3, '0', false) gives 005.
		if (width == null || text.length() >= width)
			return text;
		StringBuilder sb = new StringBuilder(width);
		if (leftAlign)
			sb.append(text);
		for (int k = text.length(); k < width; k++)
			sb.append(leftAlign ? ' ' : fill);
		if (!leftAlign)
			sb.append(text);
		return sb.toString();
	}

	private static int skipWidth(String text, int from) {
		int j = from;
		while (j < text.length() && "-0123456789.".indexOf(text.charAt(j)) >= 0)
			j++;
		return j;
	}

	private static Set<Character> chars(String text) {
		Set<Character> set = new HashSet<Character>();
		for (char c : text.toCharArray())
			set.add(c);
		return Collections.unmodifiableSet(set);
	}

	@Override
	public String toString() {
		return result.toString();
	}
}
