package ro.evvono.dvt.utils;

/**
 * Turns regular English nouns from singular to plural and back.
 */
public final class Inflector {

	private Inflector() {
	}

	public static String pluralize(String word) {
		// Null and empty words are returned as given.
		if (word == null || word.isEmpty())
			return word;
		// The lower case copy is used only for the tests; the result keeps the word's own case.
		String lower = word.toLowerCase();
		// "box" gives "boxes", "church" gives "churches".
		if (lower.endsWith("s") || lower.endsWith("x") || lower.endsWith("z") || lower.endsWith("ch") || lower.endsWith("sh"))
			return word + "es";
		// A consonant before 'y' gives "ies" ("city" gives "cities"); a vowel keeps it ("day"
		// gives "days"). The length test keeps "y" from reading index -1.
		if (lower.endsWith("y") && lower.length() > 1 && "aeiou".indexOf(lower.charAt(lower.length() - 2)) < 0)
			return word.substring(0, word.length() - 1) + "ies";
		return word + "s";
	}

	public static String singularize(String word) {
		if (word == null || word.isEmpty())
			return word;
		String lower = word.toLowerCase();
		if (lower.endsWith("ies") && lower.length() > 3)
			return word.substring(0, word.length() - 3) + "y";
		if (lower.endsWith("ches") || lower.endsWith("shes") || lower.endsWith("sses") || lower.endsWith("xes") || lower.endsWith("zes"))
			return word.substring(0, word.length() - 2);
		// A word ending in "ss" stays as it is: "class" stays "class".
		if (lower.endsWith("s") && !lower.endsWith("ss"))
			return word.substring(0, word.length() - 1);
		return word;
	}
}
