package ro.evvono.vhdldt.ui.editor.formatter;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 
 * A singleTon for a set of token types, associated As VHDL keywords, used in
 * {@link VhdlCodeFormattingStrategy}.
 * 
 * 
 * 
 */
public enum VhdlCodeFormattingKeywordsSet {
	INSTANCE;

	/**
	 * The begin keyword for VHDL is "then", not "begin".
	 */
	public static final String BEGIN_KEYWORD_VALUE = "then";

	/**
	 * VHDL open keywords set.
	 */
	public static final Set<String> OPEN_KEYWORDS = new HashSet<String>(Arrays.asList("function", "procedure",
			"process", "package", "if", "while", "case"));

	/**
	 * VHDL special keywords set.
	 */
	public static final Set<String> SPECIAL_KEYWORDS = new HashSet<String>(Arrays.asList("end", "entity",
			"architecture", "component", "configuration", "block", "generate", "type", "protected", "record", "units",
			"else", "elsif", "for", "loop", "when", "is", "begin", "attribute", "wait", "new", "port", "generic"));

	/**
	 * VHDL simple keywords set.
	 */
	public static final Set<String> SIMPLE_KEYWORDS = new HashSet<String>(Arrays.asList("map"));

	/**
	 * VHDL pairs of keywords that should skip indent...
	 */
	public static final Map<String[], String[]> SKIP_INDENT_KEYWORD_PAIRS = new HashMap<String[], String[]>() {
		private static final long serialVersionUID = 1L;
		{
			put(new String[] { "end" }, new String[] { "package" });
			put(new String[] { "end" }, new String[] { "entity" });
			put(new String[] { "end" }, new String[] { "architecture" });
			put(new String[] { "end" }, new String[] { "component" });
			put(new String[] { "end" }, new String[] { "configuration" });
			put(new String[] { "end" }, new String[] { "block" });
			put(new String[] { "end" }, new String[] { "generate" });
			put(new String[] { "end" }, new String[] { "record" });
			put(new String[] { "end" }, new String[] { "protected" });
			put(new String[] { "end" }, new String[] { "function" });
			put(new String[] { "end" }, new String[] { "procedure" });
			put(new String[] { "end" }, new String[] { "process" });
			put(new String[] { "end" }, new String[] { "loop" });
			put(new String[] { "end" }, new String[] { "for" });
			put(new String[] { "end" }, new String[] { "while" });
			put(new String[] { "end" }, new String[] { "if" });
			put(new String[] { "end" }, new String[] { "case" });
		}
	};

	/**
	 * VHDL set of vertical align characters for which we do NOT check the
	 * vertical align boundary.
	 */
	public static final Set<Character> WITHOUT_BOUNDARY_ALIGN_CHARS = new HashSet<Character>(Arrays.asList(new Character[] {
			';', '{', '}' }));

	/**
	 * VHDL set of vertical align characters for which vertical align has
	 * borders.
	 */
	public static final Set<Character> BOUNDARY_ALIGN_CHARS = new HashSet<Character>(Arrays.asList(new Character[] { ';', '{',
			'}', ')', '(', ']', '[', ',' }));
}
