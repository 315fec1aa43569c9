package ro.evvono.vlogdt.linter.waivers;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import ro.evvono.dvt.utils.DVTUtilsCommon;

/**
 * Wraps the equivalent java regex pattern for a normal simple string adds wildcards etc. 
 *
 */
public class MessagePattern {
	/** The (Java) regex corresponding to the provided pattern */
	private final Pattern fCompiledPattern;
    /** The provided pattern in a String format (to be displayed in the UI) */
	private final String fPattern;
    /** The raw pattern (the entry present in the xml file) */
	private final String fRawPattern;

    /**
     * Creates an message pattern entry
     *
     * @param pattern
     *          the pattern to match
     * @param isSimpleRegex
     *          true if this is a simple regex, false if is not
     */
	public MessagePattern(String pattern, boolean isSimpleRegex) {
		this(pattern, isSimpleRegex, true);
	}

    /**
     * Creates an message pattern entry
     *
     * @param pattern
     *          the pattern to match
     * @param isSimpleRegex
     *          true if this is a simple regex, false if is not
     * @param catchRegexException
     *        if true an invalid pattern is reported as an IllegalArgumentException instead of a PatternSyntaxException
     */
	public MessagePattern(String pattern, boolean isSimpleRegex, boolean catchRegexException) {		
		// Only the trimmed text is compiled; the raw text is kept untouched for writing back to
		// the file.
		String tmpPattern = pattern.trim();

		Pattern tmpCompiledPattern = null;

		try {
			if (isSimpleRegex) {
				tmpCompiledPattern = DVTUtilsCommon.INSTANCE.compileSimpleRegex(tmpPattern);
			} else {
				tmpCompiledPattern = Pattern.compile(tmpPattern);
			}
		} catch (PatternSyntaxException ex) {
			if (catchRegexException) {
				// Wrapping lets callers handle an invalid pattern the same way as other bad waiver
				// input.
				throw new IllegalArgumentException("Invalid message pattern '" + tmpPattern + "', it must be a valid regular expression!");
			} else {
				throw ex;
			}
		}

		this.fRawPattern = pattern;
		this.fPattern = tmpPattern;
		this.fCompiledPattern = tmpCompiledPattern;
	}

    /**
     * Creates a new simple pattern waiver (actually this is a grouped entry pattern as before, built with the capture separators
     *
     * @param message
     *          the message pattern to match
     */
	public MessagePattern(String message) {
		// Builds a literal pattern: each line is quoted so regex characters in the message match
		// themselves, and lines are joined by any line break.
		StringBuilder tempPattern = new StringBuilder();

		// split drops trailing empty strings, so a message of "a\n\n" gives one line and ends with
		// a single \R.
		String[] lines = message.split("\n");
		//create the string representation for each line in the message
        for (String line : lines) {
            tempPattern.append(Pattern.quote(line));
            tempPattern.append("\\R");
        }
		
		//remove the last \R if the message does not end with \n
		if (!message.endsWith("\n")) {
			// Removes the two characters of the last \R; with a message such as "a" the pattern
			// becomes \Qa\E.
			tempPattern.delete(tempPattern.length() - 2, tempPattern.length());
		}

		this.fRawPattern = message;
		this.fPattern = tempPattern.toString();
		this.fCompiledPattern = Pattern.compile(this.fPattern);
	}
	
	/**
	 * Returns the truth value whether the resource corresponding to <code>name</code> N
	 * agrees with the pattern. Left for subclasses to
	 * override.  
     *
     * @param name
     *          the compared element
     *
     * @return true if this element matches with the current waiver message entry
	 */
	public boolean matches(String name) {
		// The whole message must match, not just a part of it.
		return this.fCompiledPattern.matcher(name).matches();
	}	

    /**
     * The java regex pattern corresponding to the initial message pattern (not the raw form, only the compiled one)
     *
     * @return the message pattern in a String form
     */
	@Override
	public String toString() {
		return this.fPattern;
	}
	
	/**
	 * The initial pattern (not processed, word for word as it was in the xml file).
	 * @return the initial message pattern
	 */
	public String getRawPattern() {
		return this.fRawPattern;
	}
	
	
	/**
     * Checks if the given message pattern can be compiled.
     *
     * @param pattern
     *      the raw message to check
     * @param isSimpleRegex
     *      whether the simple regex is used or not
     *
	 * @return true if the message pattern is valid, else false (that is, not a valid simple pattern/regex for simple patterns)
	 */
	public static boolean isValid (String pattern, boolean isSimpleRegex) {
		if (pattern == null || pattern.isEmpty()) {
			return true;
		}

		String tmpPattern = pattern;

		try {
			if (isSimpleRegex) {
				DVTUtilsCommon.INSTANCE.compileSimpleRegex(tmpPattern);
			} else {
				// DOTALL is used only in this check, not when the pattern is built, so a pattern
				// may pass here and still differ in how '.' matches.
				Pattern.compile(tmpPattern, Pattern.DOTALL);
			}
			return true;
		} catch (PatternSyntaxException ex) {
			return false;
		}
	}
}
