/*
 * Wraps a java.util.regex.Matcher and a NamedPattern, forwards the standard matching, region and
 * replacement calls to the matcher, and returns itself where chaining fits. Name-based group,
 * start and end turn a name into a group number through the pattern's ordered name list, then make
 * the numbered call. As with Matcher, a match must have succeeded before any group lookup.
 */
package ro.evvono.dvt.ui.editor.formatter.scanner.vregex;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * It works like a normal Matcher, but @{link group}, @{link start} and @{link end} functions are overloaded.
 * <p>
 *
 */
public class NamedMatcher extends Object implements NamedMatchResult {
	private Matcher matcher;

	private NamedPattern pattern;
	
	NamedMatcher() {
	}

	NamedMatcher(NamedPattern pattern, MatchResult result) {
		this.pattern = pattern;
		this.matcher = (Matcher)result;
	}

	NamedMatcher(NamedPattern pattern, CharSequence input) {
		this.pattern = pattern;
		this.matcher = pattern.getPattern().matcher(input);
	}

	public Pattern getJavaPattern() {
		return this.matcher.pattern();
	}

	public NamedPattern getNamedPattern() {
		return this.pattern;
	}

	/**
	 * Both fields change together so that name lookups keep using the names of the pattern now in
	 * use.
	 */
	public NamedMatcher usePattern(NamedPattern pattern) {
		this.pattern = pattern;
		this.matcher.usePattern(pattern.getPattern());
		return this;
	}

	public NamedMatcher reset() {
		this.matcher.reset();
		return this;
	}

	public NamedMatcher reset(CharSequence input) {
		this.matcher.reset(input);
		return this;
	}

	public boolean matches() {
		return this.matcher.matches();
	}

	/**
	 * Wraps a snapshot of the current match, which is unaffected by later find or reset calls on
	 * this matcher.
	 */
	public NamedMatchResult toMatchResult() {
		return new NamedMatcher(pattern, this.matcher.toMatchResult());
	}

	public boolean find() {
		return this.matcher.find();
	}

	public boolean find(int start) {
		return this.matcher.find(start);
	}

	public boolean lookingAt() {
		return this.matcher.lookingAt();
	}

	public NamedMatcher appendReplacement(StringBuffer sb, String replacement) {
		this.matcher.appendReplacement(sb, replacement);
		return this;
	}

	public StringBuffer appendTail(StringBuffer sb) {
		return this.matcher.appendTail(sb);
	}

	@Override
	public String group() {
		return matcher.group();
	}

	@Override
	public String group(int group) {
		return matcher.group(group);
	}

	@Override
	public int groupCount() {
		return matcher.groupCount();
	}

	@Override
	public List<String> getGroups() {
		// Collects groups 1 to groupCount and leaves out group 0; a group that took no part in the
		// match adds null.
		List<String> groups = new java.util.ArrayList<String>();
		for(int i = 1; i <= groupCount(); i++) {
			groups.add(group(i));
		}
		return groups;
	}

	@Override
	public String group(String name) {
		return group(groupIndex(name));
	}

	@Override
	public Map<String, String> getNamedGroups() {
		Map<String, String> namedGroups = new LinkedHashMap<String, String>();
		for(int i = 1; i <= groupCount(); i++) {
			// Pairs group i with the name at index i - 1, so it relies on every capturing group
			// being named, in order. With more groups than names, get throws
			// IndexOutOfBoundsException, and a repeated name keeps the last value.
			namedGroups.put(pattern.getGroupNames().get(i - 1), matcher.group(i));
		}
		return namedGroups;
	}

	private int groupIndex(String group) {
		// indexOf is 0-based while group numbers start at 1: with names [key, value], "value"
		// gives 2. An unknown name gives -1 + 1 = 0, which is the whole match.
		return pattern.getGroupNames().indexOf(group) + 1;
	}
	
	@Override
	public int start() {
		return matcher.start();
	}

	@Override
	public int start(int group) {
		return matcher.start(group);
	}

	@Override
	public int start(String name) {
		return start(groupIndex(name));
	}

	@Override
	public int end() {
		return this.matcher.end();
	}

	@Override
	public int end(int group) {
		return this.matcher.end(group);
	}

	@Override
	public int end(String name) {
		return this.end(groupIndex(name));
	}

	public NamedMatcher region(int start, int end) {
		this.matcher.region(start, end);
		return this;
	}

	public int regionEnd() {
		return this.matcher.regionEnd();
	}

	public int regionStart() {
		return this.matcher.regionStart();
	}

	public boolean hitEnd() {
		return this.matcher.hitEnd();
	}

	public boolean requireEnd() {
		return this.matcher.requireEnd();
	}

	public boolean hasAnchoringBounds() {
		return this.matcher.hasAnchoringBounds();
	}

	public boolean hasTransparentBounds() {
		return this.matcher.hasTransparentBounds();
	}

	public String replaceAll(String replacement) {
		return matcher.replaceAll(replacement);
	}

	public String replaceFirst(String replacement) {
		return matcher.replaceFirst(replacement);
	}

	public NamedMatcher useAnchoringBounds(boolean b) {
		this.matcher.useAnchoringBounds(b);
		return this;
	}

	public NamedMatcher useTransparentBounds(boolean b) {
		this.matcher.useTransparentBounds(b);
		return this;
	}

	public String toString() {
		return matcher.toString();
	}
	
}
