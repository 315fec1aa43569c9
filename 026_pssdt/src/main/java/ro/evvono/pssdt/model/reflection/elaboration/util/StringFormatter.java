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
	private final StringBuilder result = new StringBuilder();

	public StringFormatter(int line, ParserPath parserPath) {
		this.line = line;
		this.parserPath = parserPath;
	}

	public StringFormatter format(String format, Object... args) {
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
			StringBuilder spec = new StringBuilder();
			while (i < length && "-+ 0#".indexOf(format.charAt(i)) >= 0) {
				spec.append(format.charAt(i++));
			}
			while (i < length && Character.isDigit(format.charAt(i))) {
				spec.append(format.charAt(i++));
			}
			if (i >= length) {
				error("Incomplete format specifier \"" + format.substring(start) + "\"");
				result.append(format, start, length);
				break;
			}
			char conversion = format.charAt(i++);
			if (conversion == '%') {
				result.append('%');
				continue;
			}
			if ("diuxXobcs".indexOf(conversion) < 0) {
				error("Unknown format specifier \"" + format.substring(start, i) + "\"");
				result.append(format, start, i);
				continue;
			}
			if (args == null || argIndex >= args.length) {
				error("Missing argument for format specifier \"" + format.substring(start, i) + "\"");
				result.append(format, start, i);
				continue;
			}
			Object arg = args[argIndex++];
			result.append(convert(spec.toString(), conversion, arg));
		}
		if (args != null && argIndex < args.length) {
			error("Too many arguments for format \"" + format + "\"");
		}
		return this;
	}

	private String convert(String spec, char conversion, Object arg) {
		Object value = arg instanceof Value ? ((Value) arg).getValue() : arg;
		switch (conversion) {
			case 's':
				String text = arg instanceof Value ? ((Value) arg).getStringValue() : String.valueOf(value);
				return String.format("%" + withoutZeroFlag(spec) + "s", text);
			case 'c':
				if (value instanceof BigInteger) {
					return String.format("%" + withoutZeroFlag(spec) + "c", (char) ((BigInteger) value).intValue());
				}
				return String.format("%" + withoutZeroFlag(spec) + "s", String.valueOf(value));
			default:
				break;
		}
		BigInteger number;
		if (value instanceof BigInteger) {
			number = (BigInteger) value;
		} else if (value instanceof Number) {
			number = BigInteger.valueOf(((Number) value).longValue());
		} else {
			error("Format specifier \"%" + spec + conversion + "\" expects a numeric argument");
			return String.valueOf(value);
		}
		switch (conversion) {
			case 'x':
			case 'X':
			case 'o':
				return String.format("%" + spec + conversion, number);
			case 'b':
				String bits = number.toString(2);
				if (!withoutZeroFlag(spec).equals(spec) && !spec.contains("-")) {
					int width = width(spec);
					StringBuilder padded = new StringBuilder();
					for (int k = bits.length(); k < width; k++) {
						padded.append('0');
					}
					return padded.append(bits).toString();
				}
				return String.format("%" + spec + "s", bits);
			default:
				return String.format("%" + spec + "d", number);
		}
	}

	private static int width(String spec) {
		String digits = spec.replaceAll("^[-+ 0#]*", "");
		return digits.isEmpty() ? 0 : Integer.parseInt(digits);
	}

	private static String withoutZeroFlag(String spec) {
		String digits = spec.replaceAll("^[-+ 0#]*", "");
		String flags = spec.substring(0, spec.length() - digits.length());
		return flags.replace("0", "") + digits;
	}

	private void error(String message) {
		ScenarioUtils.printError(message, false, line, parserPath);
	}

	@Override
	public String toString() {
		return result.toString();
	}
}
