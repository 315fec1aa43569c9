/*
 * Base for a regex-driven definition: the constructor records a start and end text, fills shared
 * regex fragments in initDefaults, then lets the subclass load either its full or basic pattern
 * set. buildNamePatterns and buildIdsPatterns are ready-made loaders that turn ordered descriptor
 * maps into CFVRegExPattern objects. The lines they target have a type, optional modifiers,
 * dimensions, one or more names, an optional initializer, a semicolon and an optional line
 * comment. Subclasses read or replace the public fragment fields, keys and patterns, and may
 * override the accept, multiline, token and scope hooks.
 */
package ro.evvono.dvt.ui.editor.formatter.scanner.vregex;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import ro.evvono.dvt.ui.editor.formatter.scanner.CFToken;
import ro.evvono.dvt.ui.editor.formatter.scanner.vertical.CFVScope;

public abstract class CFVRegExBaseDefinition {
	private String startText;
	private String endText;
	/**
	 * Starts false; only setEnabled changes it.
	 */
	private boolean enabled;
	
	/**
	 * Names of the capture groups a match exposes; the build methods set it, and it stays null
	 * otherwise.
	 */
	protected List<String> keys;
	/**
	 * Not assigned in this class, so getExtraKeys returns null unless a subclass sets it.
	 */
	protected List<String> extraKeys;
	protected List<CFVRegExPattern> patterns;
	
	public final static String IDENTIFIER = "\\w+";
	/**
	 * Comma-separated words with optional spaces around each comma, e.g. "a , b,c"; unlike
	 * identListPattern it allows no bracket dimensions.
	 */
	public final static String IDENTIFIER_LIST = IDENTIFIER+"(?:[ ]*[,][ ]*"+IDENTIFIER+")*";
	/**
	 * Runs from "--" to the end of the line, since '.' stops at a line terminator.
	 */
	public final static String DASH_COMMENT = "--.*";
	public final static String START_GROUP = "start_group";
	
	// qualified name: letters, digits, '_', '.' and ':'
	public String qualifiedNamePattern;
	
	// indexed identifier: "\w+(?:[ ]*\[[^\]]*\](?:[ ]*\[[^\]]*\])*)?"
	public String indexedIdentPattern;
	/**
	 * These fragments are filled by initDefaults before any loader runs, and the build methods
	 * concatenate them.
	 */
	public String identListPattern;
	public String bracketPattern;
	public String dimensionsPattern;
	
	public String signedWords;
	public String storagePrefixPattern;
	public String directionWords;
	
	public String lineCommentPattern;
	public String blockCommentPattern;

	protected CFVRegExBaseDefinition(String startText, String endText, boolean fullPatterns) {
		this.startText = startText;
		this.endText = endText;
		
		// Order matters: the loaders reached through setup concatenate the fragment fields, which
		// stay null until initDefaults runs, and Java string concatenation would then put the text
		// "null" into the regex.
		initDefaults();
		// This runs inside the base constructor, so subclass loaders execute before the subclass's
		// own field initializers and constructor body.
		setup(fullPatterns);
	}
	
	protected void setup(boolean fullPatterns) {
		if (fullPatterns) 
			loadFullPatterns();
		else 
			loadBasicPatterns();
	}
	
	public abstract void prepare();
	
	/*
	 * regex patterns required by this definition
	 */
	protected abstract void loadFullPatterns();
	protected abstract void loadBasicPatterns();
	
	public String getStartText() {
		return startText;
	}

	public String getEndText() {
		return endText;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	protected void initDefaults() {
		qualifiedNamePattern = "[a-zA-Z_0-9.:]+";
		bracketPattern = "\\[[^\\]]*\\]";
		
		// One or more bracket groups separated by optional spaces, e.g. "[7:0] [3:0]"; each
		// bracket holds any text without a ']'.
		dimensionsPattern = bracketPattern+"(?:[ ]*"+bracketPattern+")*";
		
		indexedIdentPattern = IDENTIFIER+"(?:[ ]*"+dimensionsPattern+")?";
		// A comma list of indexed identifiers, e.g. "a[3:0], b , c[1][2]".
		identListPattern = indexedIdentPattern+"(?:[ ]*[,][ ]*"+indexedIdentPattern+")*";
		
		signedWords = "signed|unsigned";
		
		// The whole group is optional and includes the trailing spaces, so it matches the empty
		// string when no storage word is present.
		storagePrefixPattern = "(?:(?:extern|static|virtual|local|protected)[ ]+)?";
		
		// The last alternative lets "const" and "ref" be separated by one or more spaces.
		directionWords = "input|output|inout|ref|const[ ]+ref";
		
		lineCommentPattern = "//.*";
		blockCommentPattern = "/\\*.*?\\*/";
	}
	
	/**
	 * By default any scanner is refused, while acceptMatch below accepts every match, so a
	 * subclass must override these to change either.
	 */
	public boolean acceptScanner(CFVRegExScanner scan) {
		return false;
	}
	
	public boolean acceptMatch(NamedMatcher matcher) {
		return true;
	}
	
	/*
	 * tells if definition is multi-line
	 */
	public boolean isMultiline() {
		return false;
	}
	
	/*
	 * returns the list of keys appearing in the definition
	 */
	public List<String> getKeys() {
		// The list holds only capture-group names; descriptor entries such as OWS5 and SEMI are
		// filler and never appear here.
		return keys;
	}
	
	/*
	 * returns list of 'extra' keys
	 */
	public List<String> getExtraKeys() {
		return extraKeys;
	}
	
	public List<CFVRegExPattern> getPatterns() {
		return patterns;
	}
	
	/*
	 * hook for handling a token; does nothing by default
	 */
	public void onToken(CFToken token, CFVRegExScanner scanner) {
		
	}
	
	/*
	 * hook for processing a scope; returns the given scope by default
	 */
	public CFVScope processScope(CFVScope toScope, CFVRegExScanner scanner) {
		return toScope;
	}
	
	protected void buildNamePatterns() {
		// This replaces any earlier keys and patterns wholesale.
		keys = new ArrayList<String>();
		keys.add("id1");
		keys.add("id2");
		keys.add("id3");
		keys.add("signed");
		keys.add("packed_dimension");
		keys.add("names");
		keys.add("unpacked_dimension");
		keys.add("eq");
		keys.add("comment");
		
		patterns = new ArrayList<CFVRegExPattern>();
		// LinkedHashMap keeps insertion order, and CFVRegExPattern concatenates the values in that
		// order, so the put order is the order the text must appear in the line.
		LinkedHashMap<String, String> descriptor;
		
		// basic type, with signed and packed dimension
		// single name, with unpacked dimension
		descriptor = new LinkedHashMap<String, String>();
		// Trace of this first pattern on "logic unsigned [7:0] data [3:0] = 0; // c": id1=logic,
		// and id2 backs off from "unsigned" so that signed=unsigned. The rest gives
		// packed_dimension=[7:0], names=data, unpacked_dimension=[3:0], eq="= 0" and comment="//
		// c".
		descriptor.put("id1", "(?<id1>\\w+)");
		descriptor.put("id2", "(?:[ ]+(?<id2>\\w+))?");
		descriptor.put("id3", "(?:[ ]+(?<id3>\\w+))?");
		// There is no trailing '?', so the signed word is mandatory here and in the next two
		// patterns. A declaration without signed or unsigned can match only the scoped patterns
		// further down.
		descriptor.put("signed", "(?:[ ]+(?<signed>"+signedWords+"))");
		descriptor.put("packed_dimension", "(?:[ ]*(?<packed_dimension>"+dimensionsPattern+"))");
		descriptor.put("OWS5", "[ ]*");
		descriptor.put("names", "(?<names>"+"\\w+"+")");
		descriptor.put("OWS6", "[ ]*");
		descriptor.put("unpacked_dimension", "(?:[ ]*(?<unpacked_dimension>"+dimensionsPattern+"))");
		descriptor.put("OWS7", "[ ]*");
		// Captures from '=' up to, but not including, any "//", leaving the line comment for the
		// comment group; because SEMI is mandatory, the greedy capture backs off so the final ';'
		// stays out.
		descriptor.put("eq", "(?<eq>=(?:(?!//).)*)?");
		// The semicolon is mandatory in every pattern built here, so a line without one matches
		// none of them.
		descriptor.put("SEMI", "(?:[;][ ]*)");
		descriptor.put("comment", "(?<comment>"+lineCommentPattern+")?");
		patterns.add(new CFVRegExPattern(descriptor, ""));
		
		// basic type, with signed and packed dimension
		// list of names, indexed
		descriptor = new LinkedHashMap<String, String>();
		descriptor.put("id1", "(?<id1>\\w+)");
		descriptor.put("id2", "(?:[ ]+(?<id2>\\w+))?");
		descriptor.put("id3", "(?:[ ]+(?<id3>\\w+))?");
		descriptor.put("signed", "(?:[ ]+(?<signed>"+signedWords+"))");
		descriptor.put("packed_dimension", "(?:[ ]*(?<packed_dimension>"+dimensionsPattern+"))");
		descriptor.put("OWS5", "[ ]*");
		// In the list variant, the dimensions after each name stay inside names, e.g. "a[1:0], b",
		// so no unpacked_dimension group is added.
		descriptor.put("names", "(?<names>"+identListPattern+")");
		descriptor.put("OWS6", "[ ]*");
		descriptor.put("eq", "(?<eq>=(?:(?!//).)*)?");
		descriptor.put("SEMI", "(?:[;][ ]*)");
		descriptor.put("comment", "(?<comment>"+lineCommentPattern+")?");
		patterns.add(new CFVRegExPattern(descriptor, ""));
		
		// basic type, with signed, without packed dimension
		// list of names, indexed
		descriptor = new LinkedHashMap<String, String>();
		descriptor.put("id1", "(?<id1>\\w+)");
		descriptor.put("id2", "(?:[ ]+(?<id2>\\w+))?");
		descriptor.put("id3", "(?:[ ]+(?<id3>\\w+))?");
		descriptor.put("signed", "(?:[ ]+(?<signed>"+signedWords+"))");
		// Without a packed dimension, the names need at least one leading space to separate them
		// from the signed word.
		descriptor.put("names", "(?:[ ]+(?<names>"+identListPattern+"))");
		descriptor.put("OWS6", "[ ]*");
		descriptor.put("eq", "(?<eq>=(?:(?!//).)*)?");
		descriptor.put("SEMI", "(?:[;][ ]*)");
		descriptor.put("comment", "(?<comment>"+lineCommentPattern+")?");
		patterns.add(new CFVRegExPattern(descriptor, ""));
		
		// scoped type, with packed dimension
		// single name, with unpacked dimension
		descriptor = new LinkedHashMap<String, String>();
		// In the scoped variant, id1 captures only the first word: for "pkg::word_t", id1 is "pkg"
		// and "::word_t" is matched outside the group; id2 and id3 work the same way.
		descriptor.put("id1", "(?<id1>\\w+)(?:::\\w+)*");
		descriptor.put("id2", "(?:[ ]+(?<id2>\\w+))?(?:::\\w+)*");
		descriptor.put("id3", "(?:[ ]+(?<id3>\\w+))?(?:::\\w+)*");
		descriptor.put("packed_dimension", "(?:[ ]*(?<packed_dimension>"+dimensionsPattern+"))");
		descriptor.put("OWS5", "[ ]*");
		descriptor.put("names", "(?<names>"+"\\w+"+")");
		descriptor.put("OWS6", "[ ]*");
		descriptor.put("unpacked_dimension", "(?:[ ]*(?<unpacked_dimension>"+dimensionsPattern+"))");
		descriptor.put("OWS7", "[ ]*");
		descriptor.put("eq", "(?<eq>=(?:(?!//).)*)?");
		descriptor.put("SEMI", "(?:[;][ ]*)");
		descriptor.put("comment", "(?<comment>"+lineCommentPattern+")?");
		patterns.add(new CFVRegExPattern(descriptor, ""));
		
		// scoped type, with packed dimension
		// list of names, indexed
		descriptor = new LinkedHashMap<String, String>();
		descriptor.put("id1", "(?<id1>\\w+)(?:::\\w+)*");
		descriptor.put("id2", "(?:[ ]+(?<id2>\\w+))?(?:::\\w+)*");
		descriptor.put("id3", "(?:[ ]+(?<id3>\\w+))?(?:::\\w+)*");
		descriptor.put("packed_dimension", "(?:[ ]*(?<packed_dimension>"+dimensionsPattern+"))");
		descriptor.put("OWS5", "[ ]*");
		descriptor.put("names", "(?<names>"+identListPattern+")");
		descriptor.put("OWS6", "[ ]*");
		descriptor.put("eq", "(?<eq>=(?:(?!//).)*)?");
		descriptor.put("SEMI", "(?:[;][ ]*)");
		descriptor.put("comment", "(?<comment>"+lineCommentPattern+")?");
		patterns.add(new CFVRegExPattern(descriptor, ""));
		
		// scoped type, without packed dimension
		// single name, with unpacked dimension
		descriptor = new LinkedHashMap<String, String>();
		descriptor.put("id1", "(?<id1>\\w+)(?:::\\w+)*");
		descriptor.put("id2", "(?:[ ]+(?<id2>\\w+))?(?:::\\w+)*");
		descriptor.put("id3", "(?:[ ]+(?<id3>\\w+))?(?:::\\w+)*");
		descriptor.put("names", "(?:[ ]+(?<names>"+"\\w+"+"))");
		descriptor.put("OWS5", "[ ]*");
		descriptor.put("unpacked_dimension", "(?:[ ]*(?<unpacked_dimension>"+dimensionsPattern+"))");
		descriptor.put("OWS6", "[ ]*");
		descriptor.put("eq", "(?<eq>=(?:(?!//).)*)?");
		descriptor.put("SEMI", "(?:[;][ ]*)");
		descriptor.put("comment", "(?<comment>"+lineCommentPattern+")?");
		patterns.add(new CFVRegExPattern(descriptor, ""));
		
		// scoped type, without packed dimension
		// list of names, indexed
		descriptor = new LinkedHashMap<String, String>();
		descriptor.put("id1", "(?<id1>\\w+)(?:::\\w+)*");
		descriptor.put("id2", "(?:[ ]+(?<id2>\\w+))?(?:::\\w+)*");
		descriptor.put("id3", "(?:[ ]+(?<id3>\\w+))?(?:::\\w+)*");
		descriptor.put("names", "(?:[ ]+(?<names>"+identListPattern+"))");
		descriptor.put("OWS6", "[ ]*");
		descriptor.put("eq", "(?<eq>=(?:(?!//).)*)?");
		descriptor.put("SEMI", "(?:[;][ ]*)");
		descriptor.put("comment", "(?<comment>"+lineCommentPattern+")?");
		patterns.add(new CFVRegExPattern(descriptor, ""));
	}
	
	protected void buildIdsPatterns() {
		// These are the same declaration shapes as buildNamePatterns, but the whole type prefix is
		// captured as one ids group. Inside it only id1 is named, and id1 is not listed in keys.
		keys = new ArrayList<String>();
		keys.add("ids");
		keys.add("names");
		keys.add("eq");
		keys.add("comment");
		
		patterns = new ArrayList<CFVRegExPattern>();
		LinkedHashMap<String, String> descriptor;
		
		// basic type, with signed and packed dimension
		// single name, indexed
		descriptor = new LinkedHashMap<String, String>();
		descriptor.put("ids", "(?<ids>"+
				"(?<id1>\\w+)(?:[ ]+(?:\\w+))?(?:[ ]+(?:\\w+))?"+
				"(?:[ ]+(?:"+signedWords+"))"+
				"(?:[ ]*(?:"+dimensionsPattern+"))"+
				")");
		descriptor.put("OWS5", "[ ]*");
		descriptor.put("names", "(?<names>"+indexedIdentPattern+")");
		descriptor.put("OWS6", "[ ]*");
		descriptor.put("eq", "(?<eq>=(?:(?!//).)*)?");
		descriptor.put("SEMI", "(?:[;][ ]*)");
		descriptor.put("comment", "(?<comment>"+lineCommentPattern+")?");
		patterns.add(new CFVRegExPattern(descriptor, ""));
		
		// basic type, with signed and packed dimension
		// list of names, indexed
		descriptor = new LinkedHashMap<String, String>();
		// Example: "int unsigned [7:0] a, b;" fails the previous pattern because its names allow
		// one identifier, and matches here with ids="int unsigned [7:0]" and names="a, b".
		descriptor.put("ids", "(?<ids>"+
				"(?<id1>\\w+)(?:[ ]+(?:\\w+))?(?:[ ]+(?:\\w+))?"+
				"(?:[ ]+(?:"+signedWords+"))"+
				"(?:[ ]*(?:"+dimensionsPattern+"))"+
				")");
		descriptor.put("OWS5", "[ ]*");
		descriptor.put("names", "(?<names>"+identListPattern+")");
		descriptor.put("OWS6", "[ ]*");
		descriptor.put("eq", "(?<eq>=(?:(?!//).)*)?");
		descriptor.put("SEMI", "(?:[;][ ]*)");
		descriptor.put("comment", "(?<comment>"+lineCommentPattern+")?");
		patterns.add(new CFVRegExPattern(descriptor, ""));
		
		// basic type, with signed, without packed dimension
		// list of names, indexed
		descriptor = new LinkedHashMap<String, String>();
		descriptor.put("ids", "(?<ids>"+
				"(?<id1>\\w+)(?:[ ]+(?:\\w+))?(?:[ ]+(?:\\w+))?"+
				"(?:[ ]+(?:"+signedWords+"))"+
				")");
		descriptor.put("names", "(?:[ ]+(?<names>"+identListPattern+"))");
		descriptor.put("OWS6", "[ ]*");
		descriptor.put("eq", "(?<eq>=(?:(?!//).)*)?");
		descriptor.put("SEMI", "(?:[;][ ]*)");
		descriptor.put("comment", "(?<comment>"+lineCommentPattern+")?");
		patterns.add(new CFVRegExPattern(descriptor, ""));
		
		// scoped type, with packed dimension
		// single name, indexed
		descriptor = new LinkedHashMap<String, String>();
		// The scoped forms drop the signed word, and each of up to three words may carry
		// "::"-separated suffixes.
		descriptor.put("ids", "(?<ids>"+
				"(?<id1>\\w+)(?:::\\w+)*(?:[ ]+(?:\\w+)(?:::\\w+)*)?(?:[ ]+(?:\\w+)(?:::\\w+)*)?"+
				"(?:[ ]*(?:"+dimensionsPattern+"))"+
				")");
		descriptor.put("OWS5", "[ ]*");
		descriptor.put("names", "(?<names>"+indexedIdentPattern+")");
		descriptor.put("OWS6", "[ ]*");
		descriptor.put("eq", "(?<eq>=(?:(?!//).)*)?");
		descriptor.put("SEMI", "(?:[;][ ]*)");
		descriptor.put("comment", "(?<comment>"+lineCommentPattern+")?");
		patterns.add(new CFVRegExPattern(descriptor, ""));
		
		// scoped type, with packed dimension
		// list of names, indexed
		descriptor = new LinkedHashMap<String, String>();
		descriptor.put("ids", "(?<ids>"+
				"(?<id1>\\w+)(?:::\\w+)*(?:[ ]+(?:\\w+)(?:::\\w+)*)?(?:[ ]+(?:\\w+)(?:::\\w+)*)?"+
				"(?:[ ]*(?:"+dimensionsPattern+"))"+
				")");
		descriptor.put("OWS5", "[ ]*");
		descriptor.put("names", "(?<names>"+identListPattern+")");
		descriptor.put("OWS6", "[ ]*");
		descriptor.put("eq", "(?<eq>=(?:(?!//).)*)?");
		descriptor.put("SEMI", "(?:[;][ ]*)");
		descriptor.put("comment", "(?<comment>"+lineCommentPattern+")?");
		patterns.add(new CFVRegExPattern(descriptor, ""));
		
		// scoped type, without packed dimension
		// single name, indexed
		descriptor = new LinkedHashMap<String, String>();
		descriptor.put("ids", "(?<ids>"+
				"(?<id1>\\w+)(?:::\\w+)*(?:[ ]+(?:\\w+)(?:::\\w+)*)?(?:[ ]+(?:\\w+)(?:::\\w+)*)?"+
				")");
		descriptor.put("names", "(?:[ ]+(?<names>"+indexedIdentPattern+"))");
		descriptor.put("OWS5", "[ ]*");
		descriptor.put("eq", "(?<eq>=(?:(?!//).)*)?");
		descriptor.put("SEMI", "(?:[;][ ]*)");
		descriptor.put("comment", "(?<comment>"+lineCommentPattern+")?");
		patterns.add(new CFVRegExPattern(descriptor, ""));
		
		// scoped type, without packed dimension
		// list of names, indexed
		descriptor = new LinkedHashMap<String, String>();
		descriptor.put("ids", "(?<ids>"+
				"(?<id1>\\w+)(?:::\\w+)*(?:[ ]+(?:\\w+)(?:::\\w+)*)?(?:[ ]+(?:\\w+)(?:::\\w+)*)?"+
				")");
		descriptor.put("names", "(?:[ ]+(?<names>"+identListPattern+"))");
		descriptor.put("OWS6", "[ ]*");
		descriptor.put("eq", "(?<eq>=(?:(?!//).)*)?");
		descriptor.put("SEMI", "(?:[;][ ]*)");
		descriptor.put("comment", "(?<comment>"+lineCommentPattern+")?");
		patterns.add(new CFVRegExPattern(descriptor, ""));
	}
}
