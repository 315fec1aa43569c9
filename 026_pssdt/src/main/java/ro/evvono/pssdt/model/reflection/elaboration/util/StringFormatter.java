/*
 * Builds a message from a C-style format string and its arguments. format scans the format one
 * character at a time. After each %, it collects the flags and width, checks the conversion, and
 * passes one argument to convert. convert turns the conversion into a Java String.format call,
 * except for binary, whose digits it builds itself. Every problem is reported through
 * ScenarioUtils.printError with the line and parser path given to the constructor, and the
 * offending specifier text is copied into the output so that the rest of the message is still
 * produced.
 */
package ro.evvono.pssdt.model.reflection.elaboration.util;

import java.math.BigInteger;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.pssdt.model.reflection.elaboration.Expression.Value;

/**
 * Formats the messages of the PSS print/format functions. The conversions are those of C:
 * %d %i %u decimal, %x %X hexadecimal, %o octal, %b binary, %c character, %s string, %% a percent
 * sign, with optional flags and width. A conversion it does not know, or a missing argument, is
 * reported as an error at the call's line and written out as it stands.
 */
public class StringFormatter {

	private final int line;
	private final ParserPath parserPath;
	/**
	 * Text accumulates across calls to format and is never cleared, so one formatter can build a
	 * message in parts.
	 */
	private final StringBuilder result = new StringBuilder();

	public StringFormatter(int line, ParserPath parserPath) {
		this.line = line;
		this.parserPath = parserPath;
	}

	public StringFormatter format(String format, Object... args) {
		// A null format appends nothing and reports nothing.
		if (format == null) {
			return this;
		}
		int argIndex = 0;
		int length = format.length();
		int i = 0;
		while (i < length) {
			char c = format.charAt(i);
			if (c != '%') {
				result.append(c);
				i++;
				continue;
			}
			int start = i;
			i++;
			StringBuilder flags = new StringBuilder();
			// Flags may repeat and come in any order. In "%-08x", the 0 is taken as a flag, so the
			// flags are "-0" and the width is "8".
			while (i < length && "-+ 0#".indexOf(format.charAt(i)) >= 0) {
				flags.append(format.charAt(i++));
			}
			StringBuilder width = new StringBuilder();
			// No precision is read: in "%.2d" the dot becomes the conversion and is reported as
			// unknown.
			while (i < length && Character.isDigit(format.charAt(i))) {
				width.append(format.charAt(i++));
			}
			// A specifier cut off by the end of the format, such as the "%5" in "abc %5", is
			// reported and copied out, and the scan stops.
			if (i >= length) {
				error("Incomplete format specifier \"" + format.substring(start) + "\"");
				result.append(format, start, length);
				break;
			}
			char conversion = format.charAt(i++);
			// "%%" consumes no argument, and any width before it is ignored, so "%5%" prints a
			// single percent sign.
			if (conversion == '%') {
				result.append('%');
				continue;
			}
			// An unknown conversion such as "%f" is copied as it stands and consumes no argument,
			// so the following specifiers still line up with their arguments.
			if ("diuxXobcs".indexOf(conversion) < 0) {
				error("Unknown format specifier \"" + format.substring(start, i) + "\"");
				result.append(format, start, i);
				continue;
			}
			// Once the arguments run out, every further specifier is reported and copied as it
			// stands.
			if (args == null || argIndex >= args.length) {
				error("Missing argument for format specifier \"" + format.substring(start, i) + "\"");
				result.append(format, start, i);
				continue;
			}
			Object arg = args[argIndex++];
			result.append(convert(flags.toString(), width.toString(), conversion, arg));
		}
		// Arguments left over are reported once, after the whole format has been written.
		if (args != null && argIndex < args.length) {
			error("Too many arguments for format \"" + format + "\"");
		}
		return this;
	}

	/**
	 * The flags and the width are passed apart, as format() read them, so the zero flag is never
	 * confused with a zero digit of the width.
	 */
	private String convert(String flags, String width, char conversion, Object arg) {
		// Java's String.format rejects the 0 flag for %s and %c, so those conversions use the spec
		// without it.
		String spec = flags + width;
		String specWithoutZeroFlag = flags.replace("0", "") + width;
		// A Value is unwrapped to its content, but %s prints a Value through getStringValue
		// instead.
		Object value = arg instanceof Value ? ((Value) arg).getValue() : arg;
		switch (conversion) {
			case 's':
				String text = arg instanceof Value ? ((Value) arg).getStringValue() : String.valueOf(value);
				return String.format("%" + specWithoutZeroFlag + "s", text);
			case 'c':
				// A BigInteger argument for %c is taken as a character code, for example 65 gives
				// "A"; any other argument is printed as text.
				if (value instanceof BigInteger) {
					return String.format("%" + specWithoutZeroFlag + "c", (char) ((BigInteger) value).intValue());
				}
				return String.format("%" + specWithoutZeroFlag + "s", String.valueOf(value));
			default:
				break;
		}
		BigInteger number;
		// Other Number types go through longValue, so a fractional value such as 3.7 is formatted
		// as 3.
		if (value instanceof BigInteger) {
			number = (BigInteger) value;
		} else if (value instanceof Number) {
			number = BigInteger.valueOf(((Number) value).longValue());
		} else {
			// A non-numeric argument is printed as plain text, with no flags or width applied.
			error("Format specifier \"%" + spec + conversion + "\" expects a numeric argument");
			return String.valueOf(value);
		}
		switch (conversion) {
			case 'x':
			case 'X':
			case 'o':
				// Java formats a BigInteger with its sign under x and o, for example -10 with %x
				// gives "-a".
				return String.format("%" + spec + conversion, number);
			case 'b':
				// toString(2) keeps the sign, for example -5 gives "-101".
				String bits = number.toString(2);
				// Zero padding is done by hand here, so 5 with "%08b" gives "00000101", and
				// without a width the bits stay unpadded.
				if (flags.contains("0") && !flags.contains("-")) {
					int padWidth = width.isEmpty() ? 0 : Integer.parseInt(width);
					StringBuilder padded = new StringBuilder();
					for (int k = bits.length(); k < padWidth; k++) {
						padded.append('0');
					}
					return padded.append(bits).toString();
				}
				// Space padding works through %s, for example 5 with "%6b" gives "   101".
				return String.format("%" + spec + "s", bits);
			default:
				// d, i and u all print as Java %d of the BigInteger, so a negative value keeps its
				// sign under u.
				return String.format("%" + spec + "d", number);
		}
	}

	private void error(String message) {
		ScenarioUtils.printError(message, false, line, parserPath);
	}

	@Override
	public String toString() {
		return result.toString();
	}
}
