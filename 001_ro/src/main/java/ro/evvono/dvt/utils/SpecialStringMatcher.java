/*
 * Turns anchored search text into StringMatcher patterns: a leading ^ or trailing $ pins the match
 * to that end and is removed, and each unanchored end gets a * so the text may occur anywhere.
 * Callers go through make, since both constructors are private.
 */
package ro.evvono.dvt.utils;

public class SpecialStringMatcher extends StringMatcher {

    private SpecialStringMatcher(String pattern, boolean ignoreCase, boolean ignoreWildCards) {
        super(pattern, ignoreCase, ignoreWildCards, false);
    }

    private SpecialStringMatcher(String pattern, boolean ignoreCase, boolean ignoreWildCards, boolean ignoreBoudaries) {
        super(pattern, ignoreCase, ignoreWildCards, ignoreBoudaries);
    }

    public static SpecialStringMatcher make(String pattern, boolean ignoreCase, boolean ignoreWildCards) {
        // A lone anchor is kept verbatim rather than being rewritten to a single star.
        if ("^".equals(pattern) || "$".equals(pattern)) {
            return new SpecialStringMatcher(pattern, ignoreCase, ignoreWildCards);
        }

        String tmp;
        if (pattern.startsWith("^")) {
            tmp = pattern.substring(1);
        } else {
            tmp = "*" + pattern;
        }

        if (tmp.endsWith("$")) {
            tmp = tmp.substring(0, tmp.length() - 1);
        } else {
            tmp = tmp + "*";
        }

        // Mutate all sequences of stars into a single star
        tmp = tmp.replaceAll("\\*+", "*");

        return new SpecialStringMatcher(tmp, ignoreCase, ignoreWildCards);
    }

}
