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


	/**
	 * @value \n\n
	 */
	public static final String DOUBLE_NEWLINE = "\n\n";

	/**
	 * Marker for the start of a link.
	 *
	 * value "@START_LINK@"
	 */
	protected static final String START_LINK_TAG = "@START_LINK@";

	/**
	 * Marker for the end of a link.
	 *
	 * value "@END_LINK@"
	 */
	protected static final String END_LINK_TAG = "@END_LINK@";

	/**
	 * For searching by tags.
	 */
	public static final Pattern LINK_PATTERN = Pattern.compile(START_LINK_TAG + "((?:.|\\s)*?)" + END_LINK_TAG);

	/**
	 * Matches "::" or any character other than whitespace, letters, digits and
	 * "#()_,<>:".
	 */
	public static final Pattern SPECIAL_CHARS_PATTERN = Pattern.compile("([^\\sa-zA-Z0-9#\\(\\)_,<>:]|::)");

	/**
	 * Markers (dot and colon paired) needed to be separated by link markers
	 */
	public static final String[] DOT_COLON_PAIRS = { ".:", ":." };

	/**
	 * For identifying separators (comma, space, semicolon)
	 */
	public static final Pattern SEPARATOR_PATTERN = Pattern.compile("[, ;]");

	/**
	 * Timeout limit.
	 */
	public static final long TIMEOUT_MS = 500;

	/**
	 * Allows to remove a prefix
	 */
	protected static final Pattern PREFIX_SEPARATOR_PATTERN = Pattern.compile("(:\\s+)|(\\s+at\\s+)");

	/**
	 * Pattern to parse links
	 */
	protected static final Pattern LINK_ANCHOR_PATTERN = Pattern.compile(
			"&lt;a href=\\\"?((http://|https://|file://|)((?!&lt;|&gt;|\\\"| ).)+)\\\"?&gt;((?!&lt;|&gt;| ).)*&lt;/a&gt;");

	/**
	 * Condition helping you to check if a string is an email.
	 */
	protected static final Pattern EMAIL_PATTERN = Pattern.compile("((?!@).)*@((?!\\.).)*\\.(.*)");

	/**
	 * Escaped form matched by ESCAPED_LT_PATTERN.
	 */
	protected static final String ESCAPED_LT = "&lt;";
	/**
	 * Less than sign
	 * 
	 * Value "<"
	 */
	public static final String LT = "<";

	/**
	 * Pattern to detect &lt;
	 */
	public static final Pattern ESCAPED_LT_PATTERN = Pattern.compile(ESCAPED_LT);

	/**
	 * Escaped form matched by ESCAPED_GT_PATTERN.
	 */
	protected static final String ESCAPED_GT = "&gt;";
	/**
	 * Greater than sign.
	 * 
	 * Value ">"
	 */
	public static final String GT = ">";

	/**
	 * Pattern to detect &gt;
	 */
	public static final Pattern ESCAPED_GT_PATTERN = Pattern.compile(ESCAPED_GT);

	/**
	 * &#96; value
	 */
	public static final String ESCAPED_BACKTICK = "&#96;";
	/**
	 * Pattern to detect &#96
	 */
	public static final Pattern ESCAPED_BACKTICK_PATTERN = Pattern.compile(ESCAPED_BACKTICK);

	/**
	 * Prefix that marks a custom diagram result as failed, which triggers the failure image before
	 * the text.
	 */
	public static final String FAILURE_MARKER = "[FAILURE]";

	/**
	 * Value "?openPreferenceDialog"
	 */
	public static final String OPEN_PREFERENCE_QUERY = "?openPreferenceDialog";
	/**
	 * Class name of the editors preference page, used with OPEN_PREFERENCE_QUERY.
	 */
	public static final String PREFERENCES_PAGE_CLASS = "ro.evvono.dvt.EditorsPreferencePage";

	/**
	 * Pattern to detect escaped HTML tags.
	 */
	public static final Pattern HTML_TAG_PATTERN = Pattern.compile("(&lt;(\\/?)(((?!&gt;|&lt;).)+)&gt;)",
			Pattern.MULTILINE);

	/**
	 * Set of HTML tag names.
	 */
	public static final Set<String> BLOCK_TAGS = new HashSet<String>(Arrays.asList(new String[] { "address", "article",
			"b", "bdi", "br", "cite", "code", "dd", "del", "details", "dfn", "div", "dl", "dt", "em", "h1", "h2", "h3",
			"h4", "h5", "h6", "header", "hr", "i", "ins", "kbd", "li", "mark", "ol", "pre", "q", "rp", "rt", "ruby", "s",
			"samp", "small", "strong", "sub", "summary", "sup", "table", "tbody", "td", "tfoot", "th", "thead", "tr", "u",
			"ul", "var", "wbr" }));

	/**
	 * Horizontal whitespace only, without newline or carriage return, so rule matching stays on
	 * one line.
	 */
	private static final String WHITESPACE_CLASS = "[ \\t\\x0B\\f]";
	private static final String OPTIONAL_WHITESPACE = WHITESPACE_CLASS + "*";

	/**
	 * For detecting <hr> rules
	 */
	public static final Pattern RULE_PATTERN = Pattern.compile(
			"(?m)(^|\\n)" + OPTIONAL_WHITESPACE + "([\\-]{3,}|[\\/]{3,}|[\\\\]{3,}|[\\_]{3,})" + "($|\\n)");

	/**
	 * value "```"
	 */
	public static final String CODE_FENCE = "```";

	/**
	 * Key to disable markdown
	 */
	public static final String DISABLE_MARKDOWN_KEY = "DVT_DISABLE_MARKDOWN";

}
