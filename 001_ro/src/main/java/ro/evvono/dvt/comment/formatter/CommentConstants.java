package ro.evvono.dvt.comment.formatter;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * a class used to hold common resources for formatting comments
 */
public class CommentConstants {

	public static final String                   doubleNewline                = "\n\n";
	
	protected static final String                startLinkMarker              = "@START_LINK@";
	protected static final String                endLinkMarker                = "@END_LINK@";
	/**
	 * Reluctant group matches across newlines and stops at the first end marker, so two links on
	 * one text yield two matches instead of one spanning both.
	 */
	public static final Pattern                  linkPattern                  = Pattern.compile(startLinkMarker + "((?:.|\\s)*?)" + endLinkMarker);
	/**
	 * Flags any character outside letters, digits, whitespace and the listed punctuation, and also
	 * a double colon, even though a single colon is allowed.
	 */
	public static final Pattern                  invalidLinkCharPattern       = Pattern.compile("([^\\sa-zA-Z0-9#\\(\\)_,<>:]|::)");
	
	/**
	 * character pairs made of "." and ":"
	 */
	public static final String[]                 colonPairs                   = new String[] { ".:", ":." };
	
	
	
	/**
	 * separator characters: comma, space and semicolon
	 */
	public static final Pattern					separatorPattern 			= Pattern.compile("[, ;]");
	/**
	 * Timeout in milliseconds.
	 */
	public static final long					timeoutMillis				= 500;
	
	protected static final Pattern 				locationSeparatorPattern 	= Pattern.compile("(:\\s+)|(\\s+at\\s+)");
	/**
	 * Matches an anchor tag that is already HTML-escaped; the href may be quoted or not and may
	 * have an empty scheme, while the link text cannot contain spaces or angle brackets.
	 */
	protected static final Pattern 				anchorTagPattern 			= Pattern.compile("&lt;a href=\\\"?((http://|https://|file://|)((?!&lt;|&gt;|\\\"| ).)+)\\\"?&gt;((?!&lt;|&gt;| ).)*&lt;/a&gt;");
	protected static final Pattern 				emailPattern 				= Pattern.compile("((?!@).)*@((?!\\.).)*\\.(.*)");
	
	protected static final String 				escapedLessThan 			= "&lt;";
	public static final String 					lessThan 					= "<";
	public static final Pattern 				escapedLessThanPattern 		= Pattern.compile(escapedLessThan);
	
	protected static final String 				escapedGreaterThan 			= "&gt;";
	public static final String 					greaterThan 				= ">";
	public static final Pattern 				escapedGreaterThanPattern 	= Pattern.compile(escapedGreaterThan);
	
	public static final String					escapedBacktick 			= "&#96;";
	public static final Pattern 				escapedBacktickPattern 		= Pattern.compile(escapedBacktick);
	
	public static final String					failureMarker				= "[FAILURE]";
	
	public static final String					openPreferenceQuery			= "?openPreferenceDialog";
	public static final String					preferencePageName			= "ro.evvono.dvt.EditorsPreferencePage";
	
	/**
	 * Works on escaped text; group 2 is the closing slash and group 3 is the tag body up to the
	 * next escaped bracket.
	 */
	public static final Pattern 				htmlTagPattern 				= Pattern.compile("(" + escapedLessThan + "(\\/?)(((?!" + escapedGreaterThan + "|" + escapedLessThan + ").)+)" + escapedGreaterThan + ")", Pattern.MULTILINE);	
	public static final Set<String> 			htmlBlockTags 				= new HashSet<>(Arrays.asList("address", "article", "b", "bdi", "br", "cite", "code", "dd", "del", "details", "dfn", "div", "dl", "dt", "em", "h1", "h2", "h3", "h4", "h5", "h6", "header", "hr", "i", "ins", "kbd", "li", "mark", "ol", "pre", "q", "rp", "rt", "ruby", "s", "samp", "small", "strong", "sub", "summary", "sup", "table", "tbody", "td", "tfoot", "th", "thead", "tr", "u", "ul", "var", "wbr"));
	
	private static final String whitespaceClass = "[ \\t\\x0B\\f]";
	private static final String whitespaceRun = whitespaceClass + "*";
	/**
	 * A rule is three or more of the same dash, slash, backslash or underscore, optionally
	 * indented by horizontal whitespace only, on a line of its own.
	 */
	public static final Pattern                  horizontalRulePattern        = Pattern.compile("(?m)(^|\\n)" + whitespaceRun + "([\\-]{3,}|[\\/]{3,}|[\\\\]{3,}|[\\_]{3,})($|\\n)");
	
	public static final String 					codeFence 					= "```";
	public static final String 					disableMarkdownKey 			= "DVT_DISABLE_MARKDOWN";

}
