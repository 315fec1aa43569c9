package ro.evvono.dvt.ui.editor.formatter.scanner.vregex;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class is here to support regex with named groups. 
 * 
 * How to use it:<br>
 * <code>
 * NamedPattern regex = NamedPattern.compile( "(?<foo>bar)" );<br>
 * NamedMatcher m = regex.matcher( "bar" );<br>
 * if (m.find()) {<br>
 * &nbsp;&nbsp;	String foo = m.group( "foo" );<br>
 * &nbsp;&nbsp;	// foo should be "bar"<br>
 * }<br>
 * </code>
 * 
 */
public class NamedPattern {
	/**
	 * Finds each "(?<name>" opening. The "(?<=" and "(?<!" lookbehinds do not match, because \w
	 * excludes = and !.
	 */
	private static final Pattern GROUP_NAME_PATTERN = Pattern.compile("\\(\\?<(\\w+)>");
	
	private Pattern pattern;

	private String regex;
	private List<String> groupNames;

	public static NamedPattern compile(String pattern) {
		return new NamedPattern(pattern, 0);
	}

	public static NamedPattern compile(String pattern, int flags) {
		return new NamedPattern(pattern, flags);
	}

	private NamedPattern(String regex, int flags) {
		this.regex = regex;
		this.pattern = toJavaRegex(regex, flags);
		this.groupNames = extractGroupNames(regex);
	}

	public int getFlags() {
		return this.pattern.flags();
	}

	public NamedMatcher matcher(CharSequence input) {
		return new NamedMatcher(this, input);
	}

	Pattern getPattern() {
		return pattern;
	}

	public String getJavaPattern() {
		return this.pattern.pattern();
	}

	public String getSource() {
		return regex;
	}

	public List<String> getGroupNames() {
		return groupNames;
	}

	public String[] split(CharSequence input, int limit) {
		return pattern.split(input, limit);
	}

	public String[] split(CharSequence input) {
		return pattern.split(input);
	}

	@Override
	public String toString() {
		return regex;
	}

	/**
	 * Names in source order. A repeated name is kept twice, and lookups by name resolve to its
	 * first position.
	 */
	static List<String> extractGroupNames(String regex) {
		List<String> groupNames = new ArrayList<String>();
		
		Matcher m = GROUP_NAME_PATTERN.matcher(regex);
		while(m.find()) {
			groupNames.add(m.group(1));
		}

		return groupNames;
	}

	/**
	 * Strips the names so "(?<foo>bar)" becomes "(bar)", a plain group numbered by position as the
	 * name list expects.
	 */
	static Pattern toJavaRegex(String regex, int flags) {
		return Pattern.compile(GROUP_NAME_PATTERN.matcher(regex).replaceAll("("), flags);
	}
	
}
