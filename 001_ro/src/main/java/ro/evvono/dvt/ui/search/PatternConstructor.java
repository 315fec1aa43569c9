package ro.evvono.dvt.ui.search;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Turns user search text into a compiled Pattern, either as a regex or as escaped text with * and
 * ? wildcards.
 */
public class PatternConstructor {
	private PatternConstructor() {
		
	}
	
	
	/**
	 * Compiles the search text into a {@link Pattern}.<br/>
	 * Uses {@link Pattern#CASE_INSENSITIVE} when not case sensitive.
	 * 
	 * @param searchText the text to search for
	 * @param caseSensitive tell whether to search case sensitive
	 * @param isRegex tell whether the search text is a regular expression; otherwise * and ? are wildcards
	 * @return the compiled {@link Pattern}
	 */
	public static Pattern compile(String searchText, boolean caseSensitive, boolean isRegex) throws PatternSyntaxException {
		// Regex input is passed as preparePattern, so it is used unescaped; plain text is escaped
		// with wildcards.
		return compileWithFlags(searchText, isRegex, true, caseSensitive, false);
	} 
	
	/**
	 * Compiles the text into a {@link Pattern}.<br/>
	 * Uses {@link Pattern#CASE_INSENSITIVE} and {@link Pattern#UNICODE_CASE} when not case sensitive.
	 * 
	 * @param text
	 * @param preparePattern whether the text is already a regular expression
	 * @param appendWildcards whether * and ? are treated as wildcards when escaping the text
	 * @param caseSensitive
	 * @param mayBeJava whether word boundaries are added around the text
	 * @return the compiled {@link Pattern}
	 */
	public static Pattern compileWithFlags(String text, boolean preparePattern, boolean appendWildcards, boolean caseSensitive, boolean mayBeJava) throws PatternSyntaxException {
		if (preparePattern) {
			if (mayBeJava) {
				StringBuilder pattern = new StringBuilder(text.length() + 10);
				// Example: "a|b" becomes \b(?:a|b)\b; the group keeps the boundaries around every
				// alternative.
				pattern.append("\\b(?:").append(text).append(")\\b");
				text = pattern.toString();
			}
		} else {
			int length= text.length();
			StringBuilder pattern= new StringBuilder(length + 10);

			// A leading '$' gets no left boundary, since \b needs a word character beside it.
			if (mayBeJava && length > 0 && (text.charAt(0) != '$') && isWordChar(text.charAt(0))) {
				pattern.append("(\\b|(?<=\\\\n|\\\\r|\\\\t|\\\\f|\\\\v))"); // \b doesn't match if the text is preceded by a Java escape sequence
			}
			appendEscaped(appendWildcards, text, pattern);
			if (mayBeJava && length > 0 && isWordChar(text.charAt(length-1))) {
				pattern.append("\\b");
			}
			text = pattern.toString();
		}
		
		// MULTILINE makes ^ and $ match at each line break in the searched text.
		int flags = Pattern.MULTILINE;
		if (!caseSensitive) {
			flags = flags | Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE;
		}
		
		return Pattern.compile(text, flags);
	} 
	
	private static boolean isWordChar(char ch) {
		return Character.isJavaIdentifierPart(ch);
	}

	
	/**
	 * Creates a pattern matching any of the given String patterns
	 * 
	 * @param patterns strings that needs escaping before putting into the regex
	 * @param caseSensitive determines whether the regex paterns are case sensitive or not
	 * @return the compiled {@link Pattern}
	 * @throws PatternSyntaxException
	 */
	public static Pattern compileAlternatives(String[] patterns, boolean caseSensitive) throws PatternSyntaxException {
		StringBuilder pattern= new StringBuilder();
		for (int i= 0; i < patterns.length; i++) {
			if (i > 0) {
				pattern.append('|');
			}
			appendEscaped(true, patterns[i], pattern);
		}
		
		// Escaping is already done, so the joined text is compiled as a regex and not escaped
		// twice.
		return compileWithFlags(pattern.toString(), true, true, caseSensitive, false);
	}
	
	/**
	 * A backslash before * or ? makes it literal; a lone or trailing backslash is written as a
	 * literal backslash. Example: "a\*b" gives a\*b, and "a*b" gives a\w*b.
	 */
	public static StringBuilder appendEscaped(boolean acceptWildcards, String original, StringBuilder pattern) {
		boolean escaped= false;
		for (int i= 0; i < original.length(); i++) {
			char ch= original.charAt(i);
			switch (ch) {
				case '*':
					// A * matches only word characters, so it does not cross spaces or
					// punctuation.
					if (acceptWildcards && !escaped) {
						pattern.append("\\w*");
					} else {
						pattern.append('\\').append(ch);
						escaped = false;
					}
					break;
				case '?':
					if (acceptWildcards && !escaped) {
						// A ? stands for exactly one character.
						pattern.append('.');
					} else {
						pattern.append('\\').append(ch);
						escaped = false;
					}
					break;
				case '\\':
					if (acceptWildcards && !escaped) {
						escaped= true;
					} else {
						pattern.append("\\\\");
						escaped= false;
					}
					break;
				case '$':
				case '+':
				case '.':
				case '^':
				case '(':
				case ')':
				case '[':
				case ']':
				case '{':
				case '}':
				case '|':
					if (escaped) {
						pattern.append("\\\\");
						escaped = false;
					}
					pattern.append('\\').append(ch);
					break;
				default:
					if (escaped) {
						pattern.append("\\\\"); // Always escape backslash
						escaped = false;
					}
					pattern.append(ch);
					break;
			}
		}
		
		if(escaped) {
			pattern.append("\\\\"); // Always escape backslash
			escaped = false;
		}
		
		return pattern;
	}
}
