package ro.evvono.dvt.ui.namechecker;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * A naming convention: identifiers of a kind of element (or of any kind) in a language must match
 * (POSITIVE) or must not match (NEGATIVE) a regular expression. Read from and written to the
 * naming conventions XML files by {@link ConventionReaderWriter}.
 */
public class Convention {

	public static final String POSITIVE = "POSITIVE";
	public static final String NEGATIVE = "NEGATIVE";

	public static final String SCOPE_DEFAULT = "DEFAULT";
	public static final String SCOPE_SETTINGS = "SETTINGS";
	public static final String SCOPE_PROJECT = "PROJECT";

	private String name;
	private String description;
	private String kind;
	private String language;
	private String match = POSITIVE;
	private boolean enabled = true;
	private String patternText;
	private Pattern pattern;

	/** A built-in convention, never written to the conventions file. */
	private boolean isDefault;
	/** Read from a settings file rather than from the project. */
	private boolean fromSettings;
	/** A later convention of the same kind and language replaces this one. */
	private boolean overridden;

	public Convention(String name, String description, String kind, String language, String match, boolean enabled,
			String patternText) {
		this.name = name;
		this.description = description;
		this.kind = kind;
		this.language = language;
		// A null match keeps POSITIVE; any other value is kept as given until validate normalizes
		// it.
		if (match != null) {
			this.match = match;
		}
		this.enabled = enabled;
		this.patternText = patternText;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getKind() {
		return kind;
	}

	public String getLanguage() {
		return language;
	}

	/**
	 * POSITIVE when identifiers must match the pattern, NEGATIVE when they must not.
	 */
	public String getMatch() {
		return match;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getPatternText() {
		return patternText;
	}

	/**
	 * The compiled pattern; null when the text is empty or not a valid regular expression.
	 */
	public Pattern getPattern() {
		// The compiled pattern is cached only on success; an invalid text is compiled again on
		// every call and gives null each time.
		if (pattern == null && patternText != null && !patternText.isEmpty()) {
			try {
				pattern = Pattern.compile(patternText);
			} catch (PatternSyntaxException e) {
				return null;
			}
		}
		return pattern;
	}

	/**
	 * Trims the texts read from the file and checks the pattern: a convention whose pattern does
	 * not compile is disabled.
	 */
	public void validate() {
		if (name != null) {
			name = name.trim();
		}
		if (patternText != null) {
			// Leading and trailing blanks of the regular expression are dropped before it is
			// compiled.
			patternText = patternText.trim();
		}
		// Only NEGATIVE, in any case and with surrounding blanks, stays NEGATIVE; e.g. " negative
		// " gives NEGATIVE and "neg" gives POSITIVE.
		if (match == null || !NEGATIVE.equalsIgnoreCase(match.trim())) {
			match = POSITIVE;
		} else {
			match = NEGATIVE;
		}
		// Drops a pattern cached from the untrimmed text, so the trimmed text is the one compiled.
		pattern = null;
		// A null or empty pattern leaves enabled as it was.
		if (patternText != null && !patternText.isEmpty() && getPattern() == null) {
			enabled = false;
		}
	}

	public boolean isDefault() {
		return isDefault;
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	public void markFromSettings() {
		fromSettings = true;
	}

	public boolean isFromSettings() {
		return fromSettings;
	}

	/**
	 * Where the convention comes from: DEFAULT for a built-in one (when defaults count), SETTINGS
	 * for one read from a settings file, else PROJECT.
	 */
	public String getScope(boolean includeDefault) {
		// With includeDefault false, a built-in convention reports SETTINGS or PROJECT like any
		// other.
		if (includeDefault && isDefault) {
			return SCOPE_DEFAULT;
		}
		return fromSettings ? SCOPE_SETTINGS : SCOPE_PROJECT;
	}

	public void markOverridden() {
		overridden = true;
	}

	/**
	 * True when a later convention of the same kind and language replaces this one.
	 */
	public boolean isIgnored() {
		return overridden;
	}

	@Override
	public String toString() {
		return name + " (" + language + ", " + kind + ", " + match + "): " + patternText;
	}
}
