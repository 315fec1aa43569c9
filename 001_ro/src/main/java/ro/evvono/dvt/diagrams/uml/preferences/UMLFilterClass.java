/*
 * Represents one include or exclude rule whose pattern uses '*' for any text and '.' for a literal
 * dot; the pattern is compiled lazily into a regular expression. Rules are stored as text of the
 * form include+pattern, joined by '#'. parse, parseList and toFilterString convert between that
 * text and objects. The factory methods build preset rule lists from insertion-ordered maps,
 * mixing include and exclude rules.
 */
package ro.evvono.dvt.diagrams.uml.preferences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class UMLFilterClass {
	private static final String ATTRIBUTE_SEPARATOR = "+";
	private static final String FILTER_SEPARATOR = "#";

	/**
	 * The characters the pattern scanner stops at, each mapped to the regex text it becomes; the
	 * map's iteration order does not matter, because getPattern takes the nearest match.
	 */
	private static Map<Character, String> wildcardRegexes = new HashMap<Character, String>();
	static {
		wildcardRegexes.put('.', Pattern.quote("."));
		wildcardRegexes.put('*', ".*");
	}

	@SuppressWarnings("serial")
	public static class InvalidStringRepresentationException extends Exception {

	}

	public final String pattern;
	public final boolean include;

	private Pattern compiled;

	/**
	 * An empty pattern is rejected with IllegalArgumentException, and a null pattern throws
	 * NullPointerException from length().
	 */
	public UMLFilterClass(final String pattern, final boolean include) {
		if (pattern.length() == 0) {
			throw new IllegalArgumentException("Empty name");
		}
		this.pattern = pattern;
		this.include = include;
	}

	public Pattern getPattern() {
		// Built once and cached; every later call returns the same Pattern.
		if (compiled == null) {
			final StringBuilder builder = new StringBuilder();
			int idx = 0;
			// Each pass quotes the literal run up to the next wildcard, then appends that
			// wildcard's regex. For uvm_pkg::uvm* the first pass finds '*' at 12, appends the
			// quoted uvm_pkg::uvm and then .*, and idx becomes 13, ending the loop. For *.type_id
			// the passes emit an empty quote plus .*, an empty quote plus the quoted dot, then the
			// quoted type_id.
			while (idx < pattern.length()) {
				int newIdx = pattern.length();
				for (final char element : wildcardRegexes.keySet()) {
					final int value = pattern.indexOf(element, idx);
					if (value != -1 && value < newIdx) {
						newIdx = value;
					}
				}
				builder.append(Pattern.quote(pattern.substring(idx, newIdx)));
				if (newIdx < pattern.length()) {
					builder.append(wildcardRegexes.get(pattern.charAt(newIdx)));
				}
				// Skips the wildcard just emitted; when no wildcard remains, newIdx equals the
				// length, so idx moves past the end and the loop stops.
				idx = newIdx + 1;
			}
			compiled = Pattern.compile(builder.toString());

		}
		return compiled;
	}

	@Override
	public String toString() {
		// For example, an include rule for vmm* becomes true+vmm*.
		return String.valueOf(include) + ATTRIBUTE_SEPARATOR + pattern;
	}

	public static UMLFilterClass parse(final String input)
			throws InvalidStringRepresentationException {
		// Exactly two parts are required. A pattern containing '+' splits into more parts and is
		// rejected, and an empty pattern leaves one part because split drops trailing empty
		// strings. Any first part other than true, ignoring case, gives an exclude rule.
		final String[] splits = input.split(Pattern.quote(ATTRIBUTE_SEPARATOR));
		if (splits.length != 2) {
			throw new InvalidStringRepresentationException();
		}
		return new UMLFilterClass(splits[1], Boolean.valueOf(splits[0]));
	}

	public static String toFilterString(
			final Collection<UMLFilterClass> filters) {
		final StringBuilder result = new StringBuilder();
		boolean first = true;
		// Joins with '#' and no trailing separator, so two rules give true+a#false+b, which
		// parseList reads back.
		for (final UMLFilterClass filter : filters) {
			if (first) {
				first = false;
			} else {
				result.append(FILTER_SEPARATOR);
			}
			result.append(filter.toString());
		}
		return result.toString();
	}

	public static Collection<UMLFilterClass> parseList(final String input)
			throws InvalidStringRepresentationException {
		final String[] splits = input.split(Pattern.quote(FILTER_SEPARATOR));
		final Collection<UMLFilterClass> result = new ArrayList<UMLFilterClass>(
				splits.length);
		for (final String elem : splits) {
			// Empty pieces are skipped, so an empty input yields an empty list rather than an
			// error; one malformed piece aborts the whole list with the exception.
			if (!elem.isEmpty()) {
				result.add(parse(elem));
			}
		}
		return result;
	}

	private static Collection<UMLFilterClass> fromMap(
			final Map<String, Boolean> input) {
		final Collection<UMLFilterClass> result = new ArrayList<UMLFilterClass>(
				input.size());
		for (final Map.Entry<String, Boolean> entry : input.entrySet()) {
			result.add(new UMLFilterClass(entry.getKey(), entry.getValue()));
		}
		return result;
	}

	public static Collection<UMLFilterClass> defaultFilters() {
		// LinkedHashMap keeps the rules in the order written, and fromMap keeps that order in the
		// returned list.
		final Map<String, Boolean> filters = new LinkedHashMap<String, Boolean>();
		filters.put("uvm_pkg::uvm*", true);
		filters.put("ovm_pkg::ovm*", true);
		filters.put("main::uvm*", true);
		filters.put("main::ovm*", true);
		filters.put("*::vmm*", true);
		filters.put("vmm*", true);
		return fromMap(filters);
	}

	public static Collection<UMLFilterClass> defaultHiddenFilters() {
		final Map<String, Boolean> filters = new LinkedHashMap<String, Boolean>();
		filters.put("uvm_pkg::*", false);
		filters.put("uvm_pkg::uvm_sequence", true);
		filters.put("uvm_pkg::uvm_test", true);
		filters.put("uvm_pkg::uvm_reg", true);
		filters.put("ovm_pkg::*", false);
		filters.put("*.type_id", false);
		filters.put("ovm_pkg::ovm_sequence", true);
		filters.put("ovm_pkg::ovm_test", true);
		filters.put("main::uvm*", false);
		filters.put("main::ovm*", false);
		filters.put("*::vmm*", false);
		filters.put("vmm*", false);
		filters.put("*::vmm_data", true);
		filters.put("vmm_data", true);
		filters.put("*::vmm*scenario*", true);
		filters.put("vmm*scenario*", true);

		return fromMap(filters);
	}

	public static Collection<UMLFilterClass> sequenceFilters() {
		final Map<String, Boolean> filters = new LinkedHashMap<String, Boolean>();
		filters.put("uvm_pkg::uvm_sequence", true);
		filters.put("ovm_pkg::ovm_sequence", true);
		filters.put("*::any_sequence", true);
		filters.put("*::vmm_data", true);
		filters.put("vmm_data", true);
		filters.put("*::vmm*scenario*", true);
		filters.put("vmm*scenario*", true);
		return fromMap(filters);
	}

	public static Collection<UMLFilterClass> excludedFilters() {
		final Map<String, Boolean> filters = new LinkedHashMap<String, Boolean>();
		filters.put("uvm_pkg::*", false);
		filters.put("ovm_pkg::*", false);
		filters.put("*.type_id", false);
		filters.put("*::any_sequence", false);
		filters.put("*::vmm*", false);
		filters.put("vmm*", false);
		filters.put("*::vmm*scenario*", false);
		filters.put("vmm*scenario*", false);
		return fromMap(filters);
	}
}
