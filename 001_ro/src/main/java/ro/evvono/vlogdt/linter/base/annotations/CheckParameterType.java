package ro.evvono.vlogdt.linter.base.annotations;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Defines possible parameter types.
 *
 */
public enum CheckParameterType {

	/**
	 * Boolean value with accepted values 'true' or 'false'
	 */
	BOOLEAN {
		@Override
		public Object parse(String s) {
			// Only a case-insensitive "true" or "false" is accepted. Anything else, null included,
			// fails the same way an integer parse does.
			if (s != null && (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("false"))) {
				return Boolean.parseBoolean(s);
			} else {
				throw new NumberFormatException("For input string: " + "\"" + s + "\"");
			}
		}

		@Override
		public boolean isCompatibleWith(String javaType) {
			if (javaType.equals("boolean") || javaType.equals("java.lang.Boolean")) {
				return true;
			} else {
				return false;
			}
		}
	},

	/**
	 * Integer value
	 */
	INTEGER {
		@Override
		public Object parse(String s) {
			return Integer.parseInt(s);
		}

		@Override
		public boolean isCompatibleWith(String javaType) {
			if (javaType.equals("int") || javaType.equals("java.lang.Integer")) {
				return true;
			} else {
				return false;
			}
		}
	},

	/**
	 * String value
	 */
	STRING {
		@Override
		public Object parse(String s) {
			return s;
		}

		@Override
		public boolean isCompatibleWith(String javaType) {
			if (javaType.equals("java.lang.String")) {
				return true;
			} else {
				return false;
			}
		}
	},

	/**
	 * Comma separated string values.
	 * Commas can also be escaped using double commas.
	 */
	CSL_STRING {
		@Override
		public Object parse(String s) {
			Set<String> elements = new HashSet<>();
			// A null or empty value gives an empty set rather than one empty element.
			if (s == null || s.isEmpty()) {
				return elements;
			}
			String[] splitValues = splitCsvValues(s);

			int idx = 0;
			for (idx = 0; idx < splitValues.length; ++idx) {
				if (splitValues[idx] != null) {
					// Elements are trimmed and collected into a set, so duplicates collapse and
					// order is lost. For example, "a, b,a" gives {a, b}.
					elements.add(splitValues[idx].trim());
				}
			}

			return elements;
		}

		@Override
		public boolean isCompatibleWith(String javaType) {
			if (javaType.equals("java.util.Set<java.lang.String>")
					|| javaType.equals("java.util.HashSet<java.lang.String>")) {
				return true;
			} else {
				return false;
			}
		}
	},

	/**
	 * Regex value
	 */
	REGEX {
		@Override
		public Object parse(String s) {
			Pattern pattern = Pattern.compile(s);
			return pattern;
		}

		@Override
		public boolean isCompatibleWith(String javaType) {
			if (javaType.equals("java.util.regex.Pattern")) {
				return true;
			} else {
				return false;
			}
		}
	},

	/**
	 * Comma separated regex values.
	 * Commas can also be escaped using double commas.
	 */
	CSL_REGEX {
		@Override
		public Object parse(String s) {
			Set<Pattern> elements = new HashSet<>();
			if (s == null || s.isEmpty()) {
				return elements;
			}
			String[] splitValues = splitCsvValues(s);

			int idx = 0;
			for (idx = 0; idx < splitValues.length; ++idx) {
				if (splitValues[idx] != null) {
					// Compiling each element checks that the regex is valid. One bad element
					// throws PatternSyntaxException for the whole list.
					Pattern pattern = Pattern.compile(splitValues[idx].trim());
					//test if regex is valid and can be compiled
					elements.add(pattern);
				}
			}

			return elements;
		}

		@Override
		public boolean isCompatibleWith(String javaType) {
			if (javaType.equals("java.util.Set<java.util.regex.Pattern>")
					|| javaType.equals("java.util.HashSet<java.util.regex.Pattern>")) {
				return true;
			} else {
				return false;
			}
		}
	};

	/**
	 * Converts a string to an object that represents the parameter of this
	 * type.
	 * @param s String parameter value
	 * @return object representation of the parameter
	 * @throws NumberFormatException if the String does not contain a parsable int.
	 * @throws PatternSyntaxException If the expression's syntax is invalid
	 */
	public abstract Object parse(String s) throws NumberFormatException, PatternSyntaxException;

	/**
	 * Check if the Java type is compatible with the enum value
	 * @param javaType Parameter java type
	 * @return true if compatible, false if not
	 */
	public abstract boolean isCompatibleWith(String javaType);

	/**
	 * Split a string which is a comma separated list, taking in consideration
	 * double comma escaping.
	 */
	private static String[] splitCsvValues(String s) {
		List<String> res = new ArrayList<String>();
		int prev = 0;
		int cur = s.indexOf(',');

		if (cur == -1) {
			// With no comma at all, the split returns the whole string as a single element.
			return s.split(",");
		} else {
			while (prev != -1) {
				// When the comma found is the first of a doubled pair, the search skips past both
				// commas and the current value is not split yet.
				if (cur + 1 < s.length() && s.charAt(cur + 1) == ',') {
					cur = s.indexOf(',', cur + 2);
				} else {
					res.add(s.substring(prev, cur).replace(",,", ","));
					prev = cur + 1;
					cur = s.indexOf(',', cur + 1);
				}

				// Once no more commas remain, the rest of the string becomes the final element,
				// and prev = -1 ends the loop.
				if (cur == -1) {
					res.add(s.substring(prev).replace(",,", ","));
					prev = -1;
				}
			}

			return res.toArray(new String[res.size()]);
		}
	}

}
