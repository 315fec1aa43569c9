/*
 * Holds string constants that name spell-checking preference keys. Each value starts with the
 * spelling_ prefix, so the keys form one recognizable group of settings.
 */
package ro.evvono.dvt.ui.editor.spelling.engine;

public interface ISpellCheckPreferenceKeys {
	public static final String LOCALE = "spelling_locale";
	public static final String MAX_REPORTED_ERRORS = "spelling_max_reported_errors";
	public static final String USER_DICTIONARY = "spelling_user_dictionary";
	public static final String IGNORE_URLS = "spelling_ignore_urls";
	public static final String IGNORE_DIGITS = "spelling_ignore_digits";
	public static final String IGNORE_MIXED = "spelling_ignore_mixed";
	public static final String IGNORE_SENTENCE = "spelling_ignore_sentence";
	public static final String IGNORE_UPPER = "spelling_ignore_upper";
	public static final String PROPOSAL_THRESHOLD = "spelling_proposal_threshold";
}
