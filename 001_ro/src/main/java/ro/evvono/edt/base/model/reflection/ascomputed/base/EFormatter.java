package ro.evvono.edt.base.model.reflection.ascomputed.base;

import java.math.BigInteger;

/**
 * Formatter of appendf and outf: the C-like format string of e (%s, %d, %x, %X, %o, %b binary, %u,
 * %c, %%, with flags and width) over the values of as_computed code. %s writes enum items by name and
 * booleans as TRUE / FALSE; the integer conversions take _Int and the other numbers. An unknown
 * conversion or a value that does not fit it throws, as java.util.Formatter does.
 */
public class EFormatter
{
	private final StringBuilder out = new StringBuilder();

	public EFormatter format(String pattern, Object... args)
	{
		int next = 0;
		int i = 0;
		while (i < pattern.length())
		{
			char c = pattern.charAt(i);
			if (c != '%')
			{
				out.append(c);
				i++;
				continue;
			}
			int start = i++;
			// Flags and width stay in spec and go to String.format. A precision is not accepted:
			// in %5.2s the '.' is read as the conversion and throws.
			while (i < pattern.length() && "-0+ #".indexOf(pattern.charAt(i)) >= 0)
			{
				i++;
			}
			while (i < pattern.length() && Character.isDigit(pattern.charAt(i)))
			{
				i++;
			}
			if (i >= pattern.length())
			{
				throw new IllegalArgumentException("format ends inside a conversion: " + pattern);
			}
			char conversion = pattern.charAt(i++);
			String spec = pattern.substring(start, i - 1);
			if (conversion == '%')
			{
				out.append('%');
				continue;
			}
			// A missing argument is null, so %s writes "null" and the integer conversions throw.
			Object arg = next < args.length ? args[next++] : null;
			switch (conversion)
			{
				case 's':
					out.append(String.format(spec + "s", text(arg)));
					break;
				case 'd':
				// %u is written as %d, so a negative value keeps its sign.
				case 'u':
					out.append(String.format(spec + "d", number(arg)));
					break;
				case 'x':
				case 'X':
				case 'o':
					// The value goes in as a BigInteger, so -255 prints as -ff, not in two's
					// complement.
					out.append(String.format(spec + conversion, number(arg)));
					break;
				case 'b':
					out.append(String.format(spec.replace("0", "") + "s", number(arg).toString(2)));
					break;
				case 'c':
					out.append(String.format(spec + "c", number(arg).intValue()));
					break;
				default:
					throw new IllegalArgumentException("unsupported format conversion %" + conversion);
			}
		}
		return this;
	}

	private static String text(Object arg)
	{
		if (arg instanceof AsComputedEnum)
		{
			return ((AsComputedEnum) arg).fName;
		}
		if (arg instanceof Boolean)
		{
			return arg.toString().toUpperCase();
		}
		return String.valueOf(arg);
	}

	private static BigInteger number(Object arg)
	{
		if (arg instanceof BigInteger)
		{
			return (BigInteger) arg;
		}
		if (arg instanceof AsComputedEnum)
		{
			return BigInteger.valueOf(((AsComputedEnum) arg).fValue);
		}
		if (arg instanceof Number)
		{
			// Other numbers go through longValue, so a Double loses its fraction.
			return BigInteger.valueOf(((Number) arg).longValue());
		}
		throw new IllegalArgumentException("not a number: " + arg);
	}

	@Override
	public String toString()
	{
		return out.toString();
	}
}
