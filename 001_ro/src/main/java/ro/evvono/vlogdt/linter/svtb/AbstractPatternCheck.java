/*
 * Provides a base for pattern-driven compliance checks, built around a small matcher for templates
 * whose placeholders are written as a word in parentheses, such as "(name)". A LocalMatcher is
 * built from template text, which turns each placeholder into a word-capturing regex group.
 * substitute then swaps known placeholders for fixed values and rebuilds the regex.
 * matchAndCapture tests a whole line and records one value per remaining placeholder.
 * findIdMismatch compares those captured values with ids already seen elsewhere, so the same id
 * must carry the same value across all the names it is checked against.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;

public abstract class AbstractPatternCheck extends OVMComplianceCheck {

    protected AbstractPatternCheck(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }

    /**
     * Group 1 is the placeholder's name: in "(env)_agent" it captures "env".
     */
    protected final static Pattern placeholderPattern = Pattern.compile("\\((\\w+)\\)");
    /**
     * Utility class used for simple pattern matching and value substitution
     */
    protected static class LocalMatcher {
        private String text;
        private ArrayList<String> originalNames;
        private String newText;
        private Pattern pattern;

        ArrayList<String> names;
        ArrayList<String> values;

        LocalMatcher(String _text) {
            text = _text;
            newText = text;
            parseGroups();
            // Keeps the placeholder names of the unsubstituted template, so that substitute can
            // restore them before every new substitution.
            originalNames = names;
        }

        /**
         * Rebuilds names and the regex from newText, and resets values to an empty list. The regex
         * is the template with each placeholder replaced by a word-capturing group, so "(env)_(x)"
         * gives names [env, x] and the pattern (\w+)_(\w+). The rest of the text is used as regex
         * syntax without escaping.
         */
        void parseGroups() {
            if (newText == null) {
                return;
            }

            names = new ArrayList<>();
            values = new ArrayList<>();

            Matcher matcher = placeholderPattern.matcher(newText);
            while (matcher.find()) {
                String varName = matcher.group(1);
                names.add(varName);
            }

            // In the replacement string the doubled backslash becomes a literal one, so each
            // placeholder turns into the group (\w+).
            String patternString = placeholderPattern.matcher(newText).replaceAll("(\\\\w+)");
            pattern = Pattern.compile(patternString);
        }

        void substitute(HashMap<String, String> map) {
            if (newText == null) {
                return;
            }

            // Always starts from the original template, so values from an earlier substitute call
            // do not build up.
            newText = text;
            names = originalNames;

            for (String name : names) {
                if (map.containsKey(name)) {
                    String value = map.get(name);
                    // A placeholder mapped to null is removed from the text.
                    if (value == null) value = "";
                    newText = newText.replaceAll("\\(" + name + "\\)", value);
                }
            }
            // Placeholders that had no entry in the map stay as capture groups. For example,
            // "(env)_(x)" with {env: "top"} becomes "top_(x)", with names [x] and the pattern
            // top_(\w+).
            parseGroups();
        }

        boolean matchAndCapture(String line) {
            if (newText == null) {
                return true;
            }

            // Cleared first so a failed match leaves no values from the previous line.
            values.clear();

            Matcher matcher = pattern.matcher(line);
            // The line must match as a whole, and the regex must have exactly one group per
            // placeholder name, so values line up with names by index.
            if (matcher.matches() && matcher.groupCount() == names.size()) {
                for (int i = 0; i < names.size(); ++i) {
                    values.add(matcher.group(i + 1));
                }
            } else {
                return false;
            }
            return true;
        }

        String getText() {
            return newText;
        }

        ArrayList<String> getNames() {
            return names;
        }

        ArrayList<String> getValues() {
            return values;
        }

        public ArrayList<String> getOriginalNames() {
            return originalNames;
        }

        /**
         * Must follow a successful matchAndCapture, because values are read at the same indexes as
         * names. The first value seen for a name is recorded in expectedIds, together with its
         * origin. A later differing value returns a message that names both origins. The method
         * returns null when all the values agree.
         */
        String findIdMismatch(HashMap<String, String> expectedIds, HashMap<String, String> idOrigins, String origin) {
            if (newText == null) {
                return null;
            }

            for (int id = 0; id < names.size(); ++id) {
                String name = names.get(id);
                String value = values.get(id);
                String expectedValue = expectedIds.get(name);
                if (expectedValue != null) {
                    if (!expectedValue.equals(value)) {
                        String oldOrigin = idOrigins.get(name);
                        return origin + " id mismatch: Unexpected value for id '" + name +
                                "': expecting '" + expectedValue + "' as in " + oldOrigin +
                                " name, found '" + value + "' in " + origin + " name!";
                    }
                    // An id that already had a matching expected value is skipped; ids after it
                    // are still compared and recorded.
                    continue;
                }
                expectedIds.put(name, value);
                idOrigins.put(name, origin);
            }
            return null;
        }
    }

}
