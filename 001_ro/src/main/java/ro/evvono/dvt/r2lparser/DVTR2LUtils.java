package ro.evvono.dvt.r2lparser;

import java.util.Comparator;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.r2lparser.strategies.DVTR2LPrefixStrategy;

/**
 * Orders completion candidates of the right-to-left parser by how well their names match the text
 * typed so far: names equal to it first, then names starting with it, then names containing it
 * (the earlier, the better), then the rest. Names are compared with the case of the language (VHDL
 * names ignore case).
 */
public class DVTR2LUtils {

	private DVTR2LUtils() {
	}

	/**
	 * @return a comparator putting the names that match the pattern better first; equally good
	 *         names compare equal, for the caller to break the ties
	 */
	public static Comparator<IRfNamedElement> createPatternComparator(String pattern, boolean caseSensitive,
			LanguageKind language) {
		DVTR2LPrefixStrategy strategy = new DVTR2LPrefixStrategy(pattern,
				caseSensitive && language != LanguageKind.VHDL);
		// The arguments are swapped so that a higher score sorts first (descending order).
		return (left, right) -> Integer.compare(strategy.score(right), strategy.score(left));
	}

	/**
	 * @return the pattern comparator, with equally good names in alphabetical order (ignoring case)
	 */
	public static Comparator<IRfNamedElement> createMatchComparator(String pattern, boolean caseSensitive,
			LanguageKind language) {
		return createPatternComparator(pattern, caseSensitive, language)
				.thenComparing(element -> element.getName() == null ? "" : element.getName(),
						String.CASE_INSENSITIVE_ORDER);
	}
}
