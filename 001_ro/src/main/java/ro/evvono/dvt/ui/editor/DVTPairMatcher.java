package ro.evvono.dvt.ui.editor;

import java.util.EnumMap;
import java.util.Map;

import ro.evvono.dvt.LanguageKind;

/**
 * A pair matcher that matches a set of characters, e.g. {..{..}..}. One
 * instance is kept per language kind.
 */
public class DVTPairMatcher extends DVTPairMatcherCommon {

	/**
	 * Contains pair matchers for separate languages.
	 * */
	private static Map<LanguageKind, DVTPairMatcher> matchersByKind = new EnumMap<LanguageKind, DVTPairMatcher>(
			LanguageKind.class);

	/**
	 * This method returns an appropriate DVTPairMatcher. In this way only a
	 * single instance of a pair matcher for a given used language is created.
	 *
	 * @param pairs
	 *            chars to look for in the editor, if multiple calls for the
	 *            same language multiple sets of chars are delivered, the first
	 *            created instance will be kept
	 * @return pair matcher associated with the given language
	 * */
	public static DVTPairMatcher forLanguage(final LanguageKind lang, final char[] pairs,
			final DVTPairMatcherAccessor accessor) {

		// The map is static and unsynchronized. The first instance made for a language is kept,
		// and later pairs and accessors are ignored.
		DVTPairMatcher result = matchersByKind.get(lang);

		if (result == null) {
			result = new DVTPairMatcher(pairs, accessor);
			matchersByKind.put(lang, result);
		}

		return result;
	}

	/**
	 * A private constructor. Use forLanguage(..) method to create a new
	 * instance for a chosen language.
	 *
	 * */
	private DVTPairMatcher(final char[] pairs, final DVTPairMatcherAccessor accessor) {
		this.accessor = accessor;

		this.pairs = new CharPairs(pairs);
	}

	@Override
	protected void setEnabled(boolean enabled) {
		// always enabled

	}

	@Override
	protected boolean isStrict() {
		return false;
	}

	@Override
	public void dispose() {

	}

	@Override
	public void clear() {

	}
}
