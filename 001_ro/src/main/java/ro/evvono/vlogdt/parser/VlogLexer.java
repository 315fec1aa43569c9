package ro.evvono.vlogdt.parser;

import antlr.CharBuffer;
import antlr.CharScanner;
import antlr.Token;
import antlr.TokenStreamException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.StringReplace;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.MD5InputStream;
import ro.evvono.dvt.utils.parser.Comment;
import ro.evvono.vlogdt.model.reflection.RfProject;

/**
 * SystemVerilog lexer with its preprocessor. One lexer reads one file or one macro expansion; the
 * lexers of a parse run stand on a {@link VlogLexersStack}: an `include pushes a lexer for the
 * included file and a macro reference pushes a lexer for its expansion, and each lexer pops itself
 * at its end of input. The preprocessor keeps the defines in {@link VlogUtil} (`define, `undef),
 * skips the inactive branches of `ifdef, `ifndef, `elsif and `else, and hands `timescale,
 * `default_nettype and `resetall on to the stack as directive tokens.
 */
public class VlogLexer extends CharScanner implements VlogLexerTokenTypes
{
	/**
	 * Column where the lexer starts reading; a reader that resumes in the middle of a line sets
	 * it.
	 */
	public static final class Position
	{
		/**
		 * load reads this once, and the first line starts at this column; every later line starts
		 * at column 1.
		 */
		public int column;
	}

	/** Keywords of the table without a constant: the digit-ended ones, at the gaps of the table. */
	private static final Map<String, Integer> EXTRA_KEYWORDS = new HashMap<>();

	/** Keyword text to token type, read from the LITERAL_ constants of the token types. */
	private static final Map<String, Integer> KEYWORDS = new HashMap<>();

	/** Words of the table that are keywords only in Verilog-AMS. */
	private static final Set<String> AMS_KEYWORDS = new HashSet<>();

	/** Time units that make a number a time literal. */
	private static final Set<String> TIME_UNITS = new HashSet<>();

	/** Directives that are read and dropped together with the rest of their line. */
	private static final Set<String> LINE_DIRECTIVES = new HashSet<>();

	/** Directives that stand alone and are dropped. */
	private static final Set<String> BARE_DIRECTIVES = new HashSet<>();

	static {
		String[][] extras = { { "bufif0", "44" }, { "bufif1", "45" }, { "highz0", "113" }, { "highz1", "114" },
				{ "notif0", "158" }, { "notif1", "159" }, { "pull0", "175" }, { "pull1", "176" },
				{ "rtranif0", "198" }, { "rtranif1", "199" }, { "strong0", "215" }, { "strong1", "216" },
				{ "supply0", "219" }, { "supply1", "220" }, { "tranif0", "230" }, { "tranif1", "231" },
				{ "tri0", "233" }, { "tri1", "234" }, { "unique0", "243" }, { "weak0", "255" }, { "weak1", "256" } };
		for (String[] extra : extras) {
			EXTRA_KEYWORDS.put(extra[0], Integer.valueOf(extra[1]));
		}
		for (Field field : VlogLexerTokenTypes.class.getFields()) {
			if (!field.getName().startsWith("LITERAL_") || !Modifier.isStatic(field.getModifiers())) {
				continue;
			}
			try {
				int value = field.getInt(null);
				String word = field.getName().substring("LITERAL_".length());
				// PSL words (vunit and after) and the trailing-underscore PSL forms stay identifiers
				if (value >= LITERAL_vunit || word.endsWith("_")) {
					// This relies on the token type order: every LITERAL_ constant from vunit on
					// is a PSL word. The AMS range below likewise relies on the AMS words being
					// numbered contiguously from endconnectmodule to zi_zp.
					continue;
				}
				// covergroup option names and the sample method are plain identifiers in the
				// source text
				if (word.equals("option") || word.equals("type_option") || word.equals("sample")) {
					continue;
				}
				KEYWORDS.put(word, value);
				if (value >= LITERAL_endconnectmodule && value <= LITERAL_zi_zp) {
					AMS_KEYWORDS.add(word);
				}
			} catch (IllegalAccessException e) {
				DVTLogger.INSTANCE.logError(e);
			}
		}
		// This runs after the loop, so a table entry replaces any reflected value for the same
		// word.
		KEYWORDS.putAll(EXTRA_KEYWORDS);
		Collections.addAll(TIME_UNITS, "s", "ms", "us", "ns", "ps", "fs", "step");
		Collections.addAll(LINE_DIRECTIVES, "line", "pragma", "begin_keywords", "default_decay_time",
				"default_trireg_strength", "delay_mode_distributed", "delay_mode_path", "delay_mode_unit",
				"delay_mode_zero", "unconnected_drive", "uselib", "protect", "endprotect");
		Collections.addAll(BARE_DIRECTIVES, "celldefine", "endcelldefine", "nounconnected_drive", "end_keywords",
				"undefineall", "suppress_faults", "nosuppress_faults", "enable_portfaults", "disable_portfaults",
				"accelerate", "noaccelerate", "expand_vectornets", "noexpand_vectornets", "remove_gatenames",
				"noremove_gatenames", "remove_netnames", "noremove_netnames");
	}

	/* ----- state read and set by VlogSVlog and VlogLexersStack ----- */

	public Reader reader;

	public InputStream inputStream;

	/** true when the text comes from the preprocessed stream of the file */
	public boolean preprocessed;

	/** true in the build modes */
	public boolean fullBuild;

	public VlogUtil util;

	public VlogLexersStack lexersStack;

	public boolean parsing;

	public final Position position = new Position();

	public IBuildConfigParserConstants.LanguageSyntax languageSyntax;

	public int fileIndex;

	/** number of includes between the top file and this lexer */
	public int includeDepth;

	/** {@link VlogLexersStack#KIND_FILE} or {@link VlogLexersStack#KIND_DEFINE} */
	protected int kind = VlogLexersStack.KIND_FILE;

	/** name of the expanded macro for a macro lexer */
	protected String macroName;

	/** true when this lexer reads a file, posting the start and end of that file */
	protected boolean startsFile;

	protected ParserPath parserPath;

	/** raised by the stack each time this lexer is pushed */
	protected int includeCount;

	/** `ifdef, `ifndef blocks open at the current point */
	protected int openConditionals;

	protected String lastConditionalName = "";

	protected String conditionalFile;

	protected int conditionalLine;

	/** reparse chain of the macros that enclose this expansion */
	protected ReparseInfo.ReparseElement[] reparseElements = new ReparseInfo.ReparseElement[0];

	/** for a macro lexer: the macro, its arguments, the file and line of the reference */
	protected VlogMacroInfo reparseMacro;

	protected String[] reparseArgs;

	protected String[] reparseRawArgs;

	protected ParserPath reparsePath;

	protected int reparseLine;

	private RfProject project;

	private int mode;

	private boolean splitInvocation;

	private boolean parserMode;

	private boolean warningMode;

	/* ----- scanner state ----- */

	private char[] buf;

	private int pos;

	private int line = 1;

	private int lineStart;

	private int startOffset;

	/** for a macro lexer: where the reference stands in the file, given to all its tokens */
	private int fixedLine = -1;

	private int fixedColumn;

	private int fixedOffset;

	private boolean lineHasToken;

	private boolean lineHasComment;

	private boolean eofReached;

	private boolean sentFileStart;

	/**
	 * One entry for each open `ifdef/`ifndef: whether its current branch is read, whether one of
	 * its branches was taken already, and whether the enclosing text is read.
	 */
	private final Deque<boolean[]> conditionals = new ArrayDeque<>();

	public VlogLexer(Reader in)
	{
		super(new CharBuffer(in));
		this.reader = in;
		setCaseSensitive(true);
	}

	public VlogLexer(InputStream in)
	{
		this(new InputStreamReader(in));
		this.inputStream = in;
	}

	/* ----- settings ----- */

	/**
	 * Names the file read by this lexer. The lexer then reads a file: its start and end are posted
	 * as parsing infos when it is pushed and popped.
	 *
	 * @param parserMode
	 *            true for the first parse of the file, which records its task markers
	 */
	public void setFileName(String path, boolean parserMode)
	{
		setFilename(path);
		this.parserPath = new ParserPath(path);
		this.startsFile = true;
		this.parserMode = parserMode;
		if (languageSyntax == null && util != null) {
			languageSyntax = util.syntaxForFile(path);
		}
	}

	public void setProject(RfProject project)
	{
		this.project = project;
	}

	public RfProject getProject()
	{
		return project;
	}

	public void setMode(int mode)
	{
		this.mode = mode;
	}

	public int getMode()
	{
		return mode;
	}

	public void setSplitInvocation(boolean splitInvocation)
	{
		this.splitInvocation = splitInvocation;
	}

	public boolean isSplitInvocation()
	{
		return splitInvocation;
	}

	@Override
	public void setLine(int line)
	{
		// Keeps the CharScanner line and this lexer's own counter in step, since this class's
		// getLine reads only its own counter.
		super.setLine(line);
		this.line = line;
	}

	/**
	 * Offset in the file of the first character read, for a reader that resumes in the middle of
	 * a file.
	 */
	public void setOffset(int offset)
	{
		this.startOffset = offset;
	}

	@Override
	public int getLine()
	{
		// A macro lexer gives the line of its reference for every token, so the expansion text's
		// own line breaks never show.
		return fixedLine >= 0 ? fixedLine : line;
	}

	public int getOffset()
	{
		// Offsets follow the same rule: inside an expansion every token sits at the reference
		// offset.
		return fixedLine >= 0 ? fixedOffset : startOffset + pos;
	}

	@Override
	public String getFilename()
	{
		if (parserPath != null) {
			return parserPath.path;
		}
		// Never null: a lexer without a file name gives "".
		return super.getFilename() == null ? "" : super.getFilename();
	}

	public IBuildConfigParserConstants.LanguageSyntax getLanguageSyntax()
	{
		if (languageSyntax == null) {
			return VlogUtil.getDefaultSyntax();
		}
		return languageSyntax;
	}

	/**
	 * A lexer in warning mode reports nothing: its problems stand for a text that is read a second
	 * time.
	 */
	public boolean isWarningMode()
	{
		return warningMode;
	}

	public void setWarningMode(boolean warningMode)
	{
		this.warningMode = warningMode;
	}

	/**
	 * @return true when problems found by this lexer come from a nested read and are not reported
	 */
	public boolean getIncludeContext()
	{
		return warningMode;
	}

	/**
	 * A macro lexer is skipped for the reparse bookkeeping: its tokens carry the macro reference
	 * they come from.
	 */
	public boolean isSkipped()
	{
		return kind == VlogLexersStack.KIND_DEFINE;
	}

	/**
	 * A file lexer starts a new reparse chain; a macro lexer continues the chain of the lexer it
	 * is pushed on.
	 */
	public boolean isReparseRoot()
	{
		return kind == VlogLexersStack.KIND_FILE;
	}

	/**
	 * @return the MD5 digest of the file read, or null when the stream does not compute it
	 */
	public byte[] getMd5()
	{
		if (inputStream instanceof MD5InputStream) {
			try {
				return ((MD5InputStream) inputStream).digest2();
			} catch (IOException e) {
				DVTLogger.INSTANCE.logError(e);
			}
		}
		return null;
	}

	/* ----- token stream ----- */

	@Override
	public Token nextToken() throws TokenStreamException
	{
		return nextLexerToken();
	}

	/**
	 * Reads the next token of this lexer. Directives are handled here; a directive that pushes
	 * another lexer (an include or a macro reference) returns a {@link #PREPROCESSOR} token so that
	 * the stack goes on with the pushed lexer. At the end of its input the lexer pops itself from
	 * the stack and returns the end of file.
	 */
	public Token nextLexerToken() throws TokenStreamException
	{
		load();
		// Only included files get the start marker, once and before any text. The top file and
		// macro expansions never get one.
		if (startsFile && includeDepth > 0 && !sentFileStart) {
			// an included file starts with a marker, which gives the model the new file scope
			sentFileStart = true;
			DVTCustomToken start = makeToken(DVT_START_FILEDEF, "", pos);
			start.setLexerSkipped(isSkipped());
			return start;
		}
		while (true) {
			if (pos >= buf.length) {
				return endOfInput();
			}
			char c = buf[pos];
			// Inactive text is checked first because skipInactiveText does its own line counting
			// and returns at the next conditional directive.
			if (!isActive()) {
				skipInactiveText();
				continue;
			}
			if (c == '\n') {
				newLine();
				continue;
			}
			// These two characters are passed over like whitespace, and readMacroString drops them
			// too, so they never reach a token.
			if (Character.isWhitespace(c) || c == '\uFFFE' || c == '\uFFF0') {
				pos++;
				continue;
			}
			if (c == '/' && peek(1) == '/') {
				readLineComment();
				continue;
			}
			if (c == '/' && peek(1) == '*') {
				readBlockComment();
				continue;
			}
			// "(*)" is left to the operators, so @(*) reads as an event control and not as an
			// attribute.
			if (c == '(' && peek(1) == '*' && peek(2) != ')') {
				skipAttribute();
				continue;
			}
			if (c == '`') {
				DVTCustomToken directive = readDirective();
				if (directive != null) {
					return directive;
				}
				continue;
			}
			return readToken();
		}
	}

	/* ----- reading ----- */

	private void load()
	{
		if (buf != null) {
			return;
		}
		StringBuilder text = new StringBuilder();
		try {
			Reader in = reader;
			if (in == null && inputStream != null) {
				in = new InputStreamReader(inputStream);
			}
			if (in != null) {
				char[] chunk = new char[8192];
				int n;
				while ((n = in.read(chunk)) > 0) {
					text.append(chunk, 0, n);
				}
			}
		} catch (IOException e) {
			// A read failure is reported, and lexing goes on with the text read so far.
			reportError("Cannot read file: " + e.getMessage(), line, pos, 0);
		}
		buf = text.toString().toCharArray();
		// Example: with column 4, the character at offset 0 is at column 5, since column() gives
		// pos - lineStart + 1.
		lineStart = -position.column;
	}

	private char peek(int ahead)
	{
		int i = pos + ahead;
		return i < buf.length ? buf[i] : '\0';
	}

	private void newLine()
	{
		// Only a file lexer passes on its empty lines (no token, no comment) as blank lines; macro
		// expansions never add lines.
		if (kind == VlogLexersStack.KIND_FILE && util != null && util.getCurrentInstance() != null
				&& !lineHasToken && !lineHasComment) {
			util.newLine(line);
		}
		pos++;
		line++;
		lineStart = pos;
		lineHasToken = false;
		lineHasComment = false;
	}

	private int column(int at)
	{
		return fixedLine >= 0 ? fixedColumn : at - lineStart + 1;
	}

	private DVTCustomToken makeToken(int type, String text, int start)
	{
		DVTCustomToken t = new DVTCustomToken(type, text);
		if (fixedLine >= 0) {
			t.setLine(fixedLine);
			t.setColumn(fixedColumn);
			t.setOffset(fixedOffset);
			t.setVirtualOffset(start);
		} else {
			t.setLine(lineOf(start));
			t.setColumn(column(start));
			t.setOffset(startOffset + start);
		}
		t.setLanguageSyntax(languageSyntax);
		t.setLexerSkipped(isSkipped());
		return t;
	}

	/**
	 * Line of a position at or after the start of the current line; tokens never span a line
	 * break except strings and block comments, which take the line where they start.
	 */
	private int lineOf(int at)
	{
		return at >= lineStart ? line : line - countBreaks(at, lineStart);
	}

	private int countBreaks(int from, int to)
	{
		int n = 0;
		for (int i = from; i < to && i < buf.length; i++) {
			if (buf[i] == '\n') {
				n++;
			}
		}
		return n;
	}

	private void markToken()
	{
		// The model is told once per line, at that line's first token.
		if (!lineHasToken && kind == VlogLexersStack.KIND_FILE && util != null
				&& util.getCurrentInstance() != null) {
			util.nextTokenLine2(line, false);
		}
		lineHasToken = true;
	}

	private Token endOfInput()
	{
		DVTCustomToken eof = makeToken(Token.EOF_TYPE, "", pos);
		eof.setVirtualOffset(-1);
		// The lexer pops itself only at the first end of input. Later calls return another end of
		// file without touching the stack.
		if (!eofReached) {
			eofReached = true;
			// A last line holding only blanks and no trailing break is still counted as a blank
			// line here.
			if (kind == VlogLexersStack.KIND_FILE && util != null && util.getCurrentInstance() != null
					&& !lineHasToken && !lineHasComment && pos > lineStart) {
				util.newLine(line);
			}
			if (lexersStack != null) {
				lexersStack.popLexer(false);
			}
		}
		return eof;
	}

	private void readLineComment()
	{
		int start = pos;
		while (pos < buf.length && buf[pos] != '\n') {
			pos++;
		}
		String text = new String(buf, start, pos - start);
		// the model keeps the comment's text without its marker
		recordComment(Comment.CommentStyle.SL_KIND, line, line, text.substring(2), lineHasToken);
		scanTaskMarkers(text, line, start);
	}

	private void readBlockComment()
	{
		int start = pos;
		int firstLine = line;
		// Whether a token came before the comment is read before the loop, which resets
		// lineHasToken at each break inside the comment.
		boolean inline = lineHasToken;
		pos += 2;
		while (pos < buf.length && !(buf[pos] == '*' && peek(1) == '/')) {
			if (buf[pos] == '\n') {
				line++;
				lineStart = pos + 1;
				lineHasToken = false;
			}
			pos++;
		}
		if (pos >= buf.length) {
			reportError("Unterminated comment", firstLine, start, 2);
		} else {
			pos += 2;
		}
		String text = new String(buf, start, pos - start);
		recordComment(Comment.CommentStyle.ML_KIND, firstLine, line,
				text.substring(2, text.endsWith("*/") && text.length() >= 4 ? text.length() - 2 : text.length()), inline);
		scanTaskMarkers(text, firstLine, start);
	}

	/**
	 * A comment after a token of its line is inline: the lexer tells it, since the stack's current
	 * line is the parser's, which lags behind this lexer (it runs ahead on its own thread).
	 */
	private void recordComment(Comment.CommentStyle style, int first, int last, String text, boolean inline)
	{
		lineHasComment = true;
		if (kind != VlogLexersStack.KIND_FILE || util == null || util.getCurrentInstance() == null) {
			return;
		}
		try {
			// An inline comment is recorded as ending on its first line.
			Comment comment = new Comment(style, first, inline ? first : last, text, null, 0);
			comment.setIsInline(inline);
			util.addComment(comment);
		} catch (RuntimeException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	private void scanTaskMarkers(String text, int atLine, int at)
	{
		if (!parserMode || kind != VlogLexersStack.KIND_FILE || util == null || parserPath == null) {
			return;
		}
		util.scanTaskMarkers(getFilename(), text, atLine, column(at) - 1, startOffset + at, parserPath);
	}

	/** Skips an attribute instance (* ... *). */
	private void skipAttribute()
	{
		int start = pos;
		int firstLine = line;
		pos += 2;
		while (pos < buf.length && !(buf[pos] == '*' && peek(1) == ')')) {
			if (buf[pos] == '\n') {
				line++;
				lineStart = pos + 1;
			}
			pos++;
		}
		if (pos >= buf.length) {
			reportError("Unterminated attribute", firstLine, start, 2);
		} else {
			pos += 2;
		}
	}

	private DVTCustomToken readToken()
	{
		markToken();
		int start = pos;
		char c = buf[pos];
		if (Character.isLetter(c) || c == '_') {
			// Identifiers may hold '$' after their first character, as isIdentifierPart allows.
			while (pos < buf.length && isIdentifierPart(buf[pos])) {
				pos++;
			}
			String word = new String(buf, start, pos - start);
			return makeToken(keywordType(word), word, start);
		}
		if (c == '\\') {
			pos++;
			// An escaped identifier runs to the next whitespace and keeps its backslash.
			while (pos < buf.length && !Character.isWhitespace(buf[pos])) {
				pos++;
			}
			return makeToken(ESCAPED_ID, new String(buf, start, pos - start), start);
		}
		if (c == '$') {
			pos++;
			if (pos < buf.length && (Character.isLetter(buf[pos]) || buf[pos] == '_')) {
				while (pos < buf.length && isIdentifierPart(buf[pos])) {
					pos++;
				}
				return makeToken(SYSTEM_ID, new String(buf, start, pos - start), start);
			}
			// A '$' not followed by a letter or '_' is a token of its own.
			return makeToken(DOLLAR, "$", start);
		}
		if (c == '"') {
			return readString();
		}
		if (Character.isDigit(c)) {
			return readNumber();
		}
		if (c == '\'') {
			return readTick();
		}
		return readOperator();
	}

	private static boolean isIdentifierPart(char c)
	{
		return Character.isLetterOrDigit(c) || c == '_' || c == '$';
	}

	private int keywordType(String word)
	{
		Integer type = KEYWORDS.get(word);
		if (type == null) {
			return ID;
		}
		// AMS words are identifiers unless AMS is enabled. The syntax set names the words the
		// current syntax leaves unreserved.
		if (AMS_KEYWORDS.contains(word) && (util == null || !util.isAmsEnabled())) {
			return ID;
		}
		if (util != null && util.getSyntaxSet(getLanguageSyntax()).contains(word)) {
			// words this syntax does not reserve
			return ID;
		}
		return type;
	}

	private DVTCustomToken readString()
	{
		int start = pos;
		int firstLine = line;
		pos++;
		while (pos < buf.length && buf[pos] != '"') {
			// A backslash escapes the next character. An escaped line break keeps the string going
			// on the next line and moves the line start.
			if (buf[pos] == '\\' && pos + 1 < buf.length) {
				if (buf[pos + 1] == '\n') {
					line++;
					lineStart = pos + 2;
				}
				pos += 2;
				continue;
			}
			// An unescaped line break ends the string as unterminated, and the break is left for
			// newLine.
			if (buf[pos] == '\n') {
				break;
			}
			pos++;
		}
		if (pos >= buf.length || buf[pos] != '"') {
			reportError("Unterminated string", firstLine, start, pos - start);
		} else {
			pos++;
		}
		DVTCustomToken t = makeToken(STRING, new String(buf, start, pos - start), start);
		// The token takes the line where the string opens; a macro lexer keeps its reference line
		// instead.
		if (fixedLine < 0) {
			t.setLine(firstLine);
		}
		return t;
	}

	private DVTCustomToken readNumber()
	{
		int start = pos;
		readDigits();
		// The dot is taken only before a digit, so in "1.x" the number ends before the dot.
		if (pos < buf.length && buf[pos] == '.' && pos + 1 < buf.length && Character.isDigit(buf[pos + 1])) {
			pos++;
			readDigits();
		}
		if (pos < buf.length && (buf[pos] == 'e' || buf[pos] == 'E')
				&& (Character.isDigit(peek(1)) || ((peek(1) == '+' || peek(1) == '-') && Character.isDigit(peek(2))))) {
			// Skips the 'e' and either the sign or the first exponent digit; for example, "2.5e-3"
			// is one number.
			pos += 2;
			readDigits();
		}
		// time literal: 10ns, 1.5us
		int unitStart = pos;
		// Letters are read greedily, and only a whole time unit counts. "10ns" is one token, while
		// "10nsx" or "8hFF" goes back to the end of the digits.
		while (pos < buf.length && Character.isLetter(buf[pos])) {
			pos++;
		}
		if (pos > unitStart) {
			String unit = new String(buf, unitStart, pos - unitStart);
			if (TIME_UNITS.contains(unit)) {
				return makeToken(NUMBER_TIMEREF, new String(buf, start, pos - start), start);
			}
			pos = unitStart;
		}
		// sized based number: 8'hFF, 4 'b1010
		int save = pos;
		// Blanks may come before the tick, as in "4 'b1010". Without a based value after them,
		// they are given back.
		while (pos < buf.length && (buf[pos] == ' ' || buf[pos] == '\t')) {
			pos++;
		}
		if (pos < buf.length && buf[pos] == '\'' && isBaseAt(pos + 1)) {
			readBasedValue();
			return makeToken(NUMBER, new String(buf, start, pos - start), start);
		}
		pos = save;
		return makeToken(NUMBER, new String(buf, start, pos - start), start);
	}

	private void readDigits()
	{
		while (pos < buf.length && (Character.isDigit(buf[pos]) || buf[pos] == '_')) {
			pos++;
		}
	}

	private boolean isBaseAt(int at)
	{
		int i = at;
		// An optional 's' for signed, then b, o, d or h in either case.
		if (i < buf.length && (buf[i] == 's' || buf[i] == 'S')) {
			i++;
		}
		if (i >= buf.length) {
			return false;
		}
		char b = Character.toLowerCase(buf[i]);
		return b == 'b' || b == 'o' || b == 'd' || b == 'h';
	}

	/** Reads 'b1010, 'sh FF and the like, from the tick on. */
	private void readBasedValue()
	{
		// Skips the tick, the optional 's' and the base letter. Blanks may come before the digits,
		// as in "'h FF". Letters, '_' and '?' are all taken as digits, which covers x, z and hex
		// digits.
		pos++;
		if (buf[pos] == 's' || buf[pos] == 'S') {
			pos++;
		}
		pos++;
		while (pos < buf.length && (buf[pos] == ' ' || buf[pos] == '\t')) {
			pos++;
		}
		while (pos < buf.length && (Character.isLetterOrDigit(buf[pos]) || buf[pos] == '_' || buf[pos] == '?')) {
			pos++;
		}
	}

	private DVTCustomToken readTick()
	{
		int start = pos;
		// A based value without a size, such as 'hFF.
		if (isBaseAt(pos + 1)) {
			readBasedValue();
			return makeToken(NUMBER, new String(buf, start, pos - start), start);
		}
		char next = peek(1);
		// The unsized single-bit values '0, '1, 'x and 'z are numbers only when no identifier
		// character follows. Anything else, as in '{, leaves a lone TICK.
		if ((next == '0' || next == '1' || next == 'x' || next == 'X' || next == 'z' || next == 'Z')
				&& !isIdentifierPart(peek(2))) {
			pos += 2;
			return makeToken(NUMBER, new String(buf, start, pos - start), start);
		}
		pos++;
		return makeToken(TICK, "'", start);
	}

	/** Operators, longest first. */
	private static final String[] OPERATORS = { "<<<=", ">>>=", "*::*", "===", "!==", "==?", "!=?", "=?=", "!?=",
			"<<<", ">>>", "<<=", ">>=", "|->", "|=>", "->>", "<->", "&&&", "#-#", "#=#", "==", "!=", "<=", ">=",
			"&&", "||", "**", "<<", ">>", "++", "--", "+=", "-=", "*=", "/=", "%=", "&=", "|=", "^=", "::", "+:",
			"-:", ":=", ":/", "##", ".*", "->", "=>", "*>", "~&", "~|", "~^", "^~", "@@", ",", ";", ":", "*", "/",
			"%", "+", "-", "&", "|", "^", "~", "!", "<", ">", "(", ")", "[", "]", "{", "}", "@", "=", "?", "#",
			"." };

	/**
	 * This must stay index-aligned with OPERATORS: entry i here is the type of entry i there.
	 */
	private static final int[] OPERATOR_TYPES = { SLL_EQUAL, SRR_EQUAL, STAR_COLON_COLON_STAR, EQUAL_EQUAL,
			NOT_EQUAL_EQUAL, WILD_EQUAL, WILD_NOT_EQUAL, WILD_EQUAL_VCS, WILD_NOT_EQUAL_VCS, SSL, SSR, SL_EQUAL,
			SR_EQUAL, OR_DASH_GT, OR_EQUAL_GT, DASH_GT_GT, EQUIV, AND_AND_AND, POUND_DASH_POUND, POUND_EQ_POUND, EQUAL,
			NOT_EQUAL, LE, GE, LAND, LOR, DOUBLE_STAR, SL, SR, PLUS_PLUS, MINUS_MINUS, PLUS_EQUAL, MINUS_EQUAL,
			STAR_EQUAL, DIV_EQUAL, MOD_EQUAL, AND_EQUAL, OR_EQUAL, XOR_EQUAL, COLON_COLON, PLUS_COLON, DASH_COLON,
			COLON_EQ, COLON_DIV, POUND_POUND, DOT_STAR, DASH_GT, IMPLY, STAR_GT, BNAND, BNOR, BXNOR, BXNOR_1, AT_AT,
			COMMA, SEMI, COLON, STAR, DIV, MOD, PLUS, MINUS, BAND, BOR, BXOR, BNOT, LNOT, LT, GT, LPAREN, RPAREN,
			LBRACK, RBRACK, LCURLY, RCURLY, AT, EQ, QUESTION, POUND, DOT };

	private DVTCustomToken readOperator()
	{
		int start = pos;
		// The first match wins, so a longer operator must come before each of its prefixes ("<<<="
		// before "<<<", "<<" and "<").
		for (int i = 0; i < OPERATORS.length; i++) {
			String op = OPERATORS[i];
			if (matchesAt(op, pos)) {
				pos += op.length();
				return makeToken(OPERATOR_TYPES[i], op, start);
			}
		}
		// An unknown character is consumed alone and becomes INVALID_CHAR, so lexing goes on.
		pos++;
		reportError("Unexpected character '" + buf[start] + "'", line, start, 1);
		return makeToken(INVALID_CHAR, String.valueOf(buf[start]), start);
	}

	private boolean matchesAt(String text, int at)
	{
		if (at + text.length() > buf.length) {
			return false;
		}
		for (int i = 0; i < text.length(); i++) {
			if (buf[at + i] != text.charAt(i)) {
				return false;
			}
		}
		return true;
	}

	/* ----- preprocessor ----- */

	private boolean isActive()
	{
		// Only the innermost block decides, since its entry already accounts for whether the
		// enclosing text is read.
		return conditionals.isEmpty() || conditionals.peek()[0];
	}

	private String readWord()
	{
		int start = pos;
		// An escaped name runs to the next whitespace, as escaped identifiers do.
		if (pos < buf.length && buf[pos] == '\\') {
			while (pos < buf.length && !Character.isWhitespace(buf[pos])) {
				pos++;
			}
			return new String(buf, start, pos - start);
		}
		while (pos < buf.length && isIdentifierPart(buf[pos])) {
			pos++;
		}
		return new String(buf, start, pos - start);
	}

	private void skipBlanks()
	{
		while (pos < buf.length && (buf[pos] == ' ' || buf[pos] == '\t' || buf[pos] == '\r' || buf[pos] == '\f')) {
			pos++;
		}
	}

	/** Rest of the line, without a trailing line comment; the line break is left in place. */
	private String readRestOfLine()
	{
		int start = pos;
		while (pos < buf.length && buf[pos] != '\n' && !(buf[pos] == '/' && peek(1) == '/')) {
			pos++;
		}
		String text = new String(buf, start, pos - start).trim();
		// The line break is left in place so that the main loop runs newLine for this line.
		while (pos < buf.length && buf[pos] != '\n') {
			pos++;
		}
		return text;
	}

	/**
	 * Handles the directive or macro reference at the current backtick.
	 *
	 * @return a token for the parser or the stack, or null when the directive is only read
	 */
	private DVTCustomToken readDirective()
	{
		int start = pos;
		int directiveLine = line;
		pos++;
		String name = readWord();
		// The name is empty when the backtick is followed by a quote, another backtick or any
		// other non-identifier character.
		if (name.isEmpty()) {
			if (pos < buf.length && buf[pos] == '"') {
				// `"...`" of a macro text is a string literal; `\`" stands for an escaped quote
				return readMacroString(start);
			}
			// `` joins the text around it
			pos++;
			return null;
		}
		switch (name) {
		case "define":
			readDefine(start, directiveLine);
			return null;
		case "undef":
			readUndef(start, directiveLine);
			return null;
		case "ifdef":
		case "ifndef":
		case "elsif":
		case "else":
		case "endif":
			readConditional(name, start, directiveLine);
			return null;
		case "include":
			return readInclude(start, directiveLine);
		case "timescale": {
			String spec = readRestOfLine();
			if (util != null && util.getCurrentInstance() != null) {
				util.addTimescale(directiveLine, spec);
			}
			// The spec text goes to the model, and as the token text to the stack.
			return makeToken(TIMESCALE, spec, start);
		}
		case "default_nettype": {
			skipBlanks();
			String netType = readWord();
			readRestOfLine();
			if (util != null && util.getCurrentInstance() != null) {
				util.addDefaultNettype(directiveLine, netType);
			}
			// the stack reads the net type from the third character on
			return makeToken(DEFAULT_NETTYPE, "`:" + netType, start);
		}
		case "resetall":
			if (util != null && util.getCurrentInstance() != null) {
				util.resetTimescale(directiveLine);
			}
			return makeToken(RESETALL, "`resetall", start);
		case "__FILE__":
			markToken();
			// In a macro expansion, these give the including file's name and the reference line,
			// since getFilename and getLine are those of the reference.
			return makeToken(STRING, "\"" + getFilename() + "\"", start);
		case "__LINE__":
			markToken();
			return makeToken(NUMBER, String.valueOf(getLine()), start);
		default:
			break;
		}
		// Names that are no known directive are taken as macro references.
		if (LINE_DIRECTIVES.contains(name)) {
			readRestOfLine();
			return null;
		}
		if (BARE_DIRECTIVES.contains(name)) {
			return null;
		}
		return expandMacro(name, start, directiveLine);
	}

	/** The string of a macro text, from its opening `" to the closing `". */
	private DVTCustomToken readMacroString(int start)
	{
		markToken();
		StringBuilder text = new StringBuilder("\"");
		pos++;
		while (pos < buf.length && !(buf[pos] == '`' && peek(1) == '"')) {
			// The sequence `\`" becomes an escaped quote inside the literal.
			if (buf[pos] == '`' && peek(1) == '\\' && peek(2) == '`' && peek(3) == '"') {
				text.append("\\\"");
				pos += 4;
				continue;
			}
			// A line break ends the string as unterminated.
			if (buf[pos] == '\n') {
				break;
			}
			if (buf[pos] != '\uFFFE' && buf[pos] != '\uFFF0') {
				text.append(buf[pos]);
			}
			pos++;
		}
		if (pos < buf.length && buf[pos] == '`') {
			pos += 2;
		} else {
			reportError("Unterminated `\" string", line, start, pos - start);
		}
		return makeToken(STRING, text.append('"').toString(), start);
	}

	private void readDefine(int start, int directiveLine)
	{
		skipBlanks();
		int nameAt = pos;
		String name = readWord();
		if (name.isEmpty()) {
			reportError("Missing macro name after `define", directiveLine, start, pos - start);
			readRestOfLine();
			return;
		}
		List<VlogMacroParameter> params = null;
		if (pos < buf.length && buf[pos] == '(') {
			params = readMacroParameters(directiveLine);
			if (params == null) {
				return;
			}
		}
		// The body is read even without util, so that the lexer moves past it.
		String body = readMacroBody();
		if (util == null) {
			return;
		}
		List<StringReplace> replaces = splitMacroBody(body);
		VlogMacroText text = new VlogMacroText(params, replaces);
		// Both line infos use an empty range at one offset: the directive start for the first, the
		// end of the macro text for the second.
		LineInfo defLine = new LineInfo(directiveLine, startOffset + start, startOffset + start);
		LineInfo macroLine = new LineInfo(line, startOffset + pos, startOffset + pos);
		try {
			util.defineMacro(name, text, false, defLine, macroLine, column(nameAt), currentReparseInfo(), false, false);
			util.markMacroTextUsed(name, text);
		} catch (VlogException e) {
			report(e.getSeverity(), e.getMessage(), directiveLine, nameAt, name.length());
		}
	}

	/** Reads (a, b = default, ...) after a macro name; null after an error. */
	private List<VlogMacroParameter> readMacroParameters(int directiveLine)
	{
		List<VlogMacroParameter> params = new ArrayList<>();
		pos++;
		while (true) {
			skipMacroBlanks();
			// A parameter list must close on its own line or on a continued one.
			if (pos >= buf.length || buf[pos] == '\n') {
				reportError("Unterminated macro parameter list", directiveLine, pos, 1);
				return null;
			}
			if (buf[pos] == ')') {
				pos++;
				return params;
			}
			String paramName = readWord();
			if (paramName.isEmpty()) {
				reportError("Illegal macro parameter", directiveLine, pos, 1);
				readRestOfLine();
				return null;
			}
			VlogMacroParameter param = new VlogMacroParameter(paramName);
			params.add(param);
			skipMacroBlanks();
			// A default value runs to a top-level ',' or ')'. Example: for "(a, b = f(1,2))", a
			// has no default and b gets "f(1,2)". Quoted text is skipped, so commas inside strings
			// do not split.
			if (pos < buf.length && buf[pos] == '=') {
				pos++;
				int valueStart = pos;
				int depth = 0;
				while (pos < buf.length && buf[pos] != '\n') {
					char c = buf[pos];
					if (depth == 0 && (c == ',' || c == ')')) {
						break;
					}
					if (c == '(' || c == '[' || c == '{') {
						depth++;
					} else if (c == ')' || c == ']' || c == '}') {
						depth--;
					} else if (c == '"') {
						skipQuoted();
						continue;
					}
					pos++;
				}
				param.setValue(new String(buf, valueStart, pos - valueStart).trim());
			}
			skipMacroBlanks();
			if (pos < buf.length && buf[pos] == ',') {
				pos++;
			}
		}
	}

	/** Blanks and line continuations inside a `define line. */
	private void skipMacroBlanks()
	{
		while (pos < buf.length) {
			if (buf[pos] == ' ' || buf[pos] == '\t' || buf[pos] == '\r') {
				pos++;
			} else if (buf[pos] == '\\' && (peek(1) == '\n' || (peek(1) == '\r' && peek(2) == '\n'))) {
				// For a backslash, '\r' and '\n', this moves onto the '\n' and newLine steps over
				// it, so both line endings count as one line.
				pos += peek(1) == '\r' ? 2 : 1;
				newLine();
			} else {
				break;
			}
		}
	}

	private void skipQuoted()
	{
		pos++;
		while (pos < buf.length && buf[pos] != '"' && buf[pos] != '\n') {
			if (buf[pos] == '\\') {
				pos++;
			}
			pos++;
		}
		if (pos < buf.length && buf[pos] == '"') {
			pos++;
		}
	}

	/**
	 * The macro text up to the first line break not escaped by a backslash, with the blanks that
	 * separate it from the macro name (the expansion drops them; a parameter is only replaced
	 * after a character that cannot be part of its name). Line comments end the text; block
	 * comments are dropped.
	 */
	private String readMacroBody()
	{
		StringBuilder body = new StringBuilder();
		while (pos < buf.length) {
			char c = buf[pos];
			if (c == '\n') {
				break;
			}
			if (c == '\\' && (peek(1) == '\n' || (peek(1) == '\r' && peek(2) == '\n'))) {
				pos += peek(1) == '\r' ? 2 : 1;
				// A continued line stays a line break inside the macro text.
				body.append('\n');
				newLine();
				continue;
			}
			if (c == '/' && peek(1) == '/') {
				while (pos < buf.length && buf[pos] != '\n') {
					pos++;
				}
				break;
			}
			if (c == '/' && peek(1) == '*') {
				pos += 2;
				while (pos < buf.length && !(buf[pos] == '*' && peek(1) == '/')) {
					if (buf[pos] == '\n') {
						line++;
						lineStart = pos + 1;
					}
					pos++;
				}
				// A block comment becomes one blank, so the tokens around it stay apart.
				pos = Math.min(buf.length, pos + 2);
				body.append(' ');
				continue;
			}
			if (c == '"') {
				int from = pos;
				skipQuoted();
				body.append(buf, from, pos - from);
				continue;
			}
			body.append(c);
			pos++;
		}
		int end = body.length();
		while (end > 0 && Character.isWhitespace(body.charAt(end - 1))) {
			end--;
		}
		body.setLength(end);
		return body.toString();
	}

	/**
	 * Splits a macro text into the parts where parameters are replaced and the string literals,
	 * where they are not (`" strings are replaced).
	 */
	private List<StringReplace> splitMacroBody(String body)
	{
		List<StringReplace> replaces = new ArrayList<>();
		int partStart = 0;
		int i = 0;
		while (i < body.length()) {
			char c = body.charAt(i);
			// A quote right after a backtick is part of `" and stays in a replaced part.
			if (c == '"' && (i == 0 || body.charAt(i - 1) != '`')) {
				if (i > partStart) {
					replaces.add(util.createStringReplace(body.substring(partStart, i), true));
				}
				int end = i + 1;
				while (end < body.length() && body.charAt(end) != '"') {
					if (body.charAt(end) == '\\') {
						end++;
					}
					end++;
				}
				// An unterminated literal runs to the end of the text.
				end = Math.min(body.length(), end + 1);
				replaces.add(util.createStringReplace(body.substring(i, end), false));
				i = end;
				partStart = i;
				continue;
			}
			i++;
		}
		if (partStart < body.length()) {
			replaces.add(util.createStringReplace(body.substring(partStart), true));
		}
		return replaces;
	}

	private void readUndef(int start, int directiveLine)
	{
		skipBlanks();
		int nameAt = pos;
		String name = readWord();
		readRestOfLine();
		if (name.isEmpty()) {
			reportError("Missing macro name after `undef", directiveLine, start, pos - start);
			return;
		}
		if (util == null) {
			return;
		}
		LineInfo defLine = new LineInfo(directiveLine, startOffset + start, startOffset + start);
		try {
			util.undefineMacro(name, false, defLine, defLine, column(nameAt), currentReparseInfo(), false);
		} catch (VlogException e) {
			report(e.getSeverity(), e.getMessage(), directiveLine, nameAt, name.length());
		}
	}

	private boolean isDefined(String name)
	{
		// These two are always defined, without a lookup.
		if ("__FILE__".equals(name) || "__LINE__".equals(name)) {
			return true;
		}
		return util != null && util.getMacroByName(name, false) != null;
	}

	/**
	 * `ifdef, `ifndef, `elsif, `else and `endif. Each open block keeps whether its current branch
	 * is read, whether a branch was read already and whether the enclosing text is read.
	 */
	private void readConditional(String name, int start, int directiveLine)
	{
		String macro = null;
		if (name.equals("ifdef") || name.equals("ifndef") || name.equals("elsif")) {
			skipBlanks();
			macro = readWord();
			if (macro.isEmpty()) {
				reportError("Missing macro name after `" + name, directiveLine, start, pos - start);
				readRestOfLine();
				return;
			}
		}
		switch (name) {
		case "ifdef":
		case "ifndef": {
			boolean outer = isActive();
			// Example: `ifdef A with A undefined pushes {false, false, true}. A later `elsif B
			// with B defined sets read and taken, and an `else after it finds taken and stays
			// unread. Inside an unread outer block, no branch is ever taken.
			boolean taken = outer && (isDefined(macro) == name.equals("ifdef"));
			conditionals.push(new boolean[] { taken, taken, outer });
			openConditionals++;
			lastConditionalName = macro;
			conditionalFile = getFilename();
			conditionalLine = directiveLine;
			// Skipped ranges are marked only where the enclosing text is read, so nested unread
			// blocks add no marks.
			if (util != null && !taken && outer) {
				util.addPreprocStart(util.getCurrentInstance(), directiveLine, column(start));
			}
			break;
		}
		case "elsif":
		case "else": {
			if (conditionals.isEmpty()) {
				reportError("`" + name + " without `ifdef", directiveLine, start, pos - start);
				return;
			}
			boolean[] block = conditionals.peek();
			boolean wasActive = block[0];
			// `else has no name (macro is null) and is taken when no earlier branch was.
			boolean take = block[2] && !block[1] && (macro == null || isDefined(macro));
			block[0] = take;
			block[1] |= take;
			if (util != null && block[2]) {
				if (wasActive && !take) {
					util.addPreprocStart(util.getCurrentInstance(), directiveLine, column(start));
				} else if (!wasActive && take) {
					util.addPreprocEnd(util.getCurrentInstance(), directiveLine, column(start));
				}
			}
			break;
		}
		default: {
			if (conditionals.isEmpty()) {
				reportError("`endif without `ifdef", directiveLine, start, pos - start);
				return;
			}
			boolean[] block = conditionals.pop();
			openConditionals--;
			if (util != null && block[2] && !block[0]) {
				util.addPreprocEnd(util.getCurrentInstance(), directiveLine, column(start));
			}
			break;
		}
		}
	}

	/**
	 * Skips text in a branch that is not read, up to the next conditional directive. Strings and
	 * comments are passed over so that a backtick inside them is not taken for a directive.
	 */
	private void skipInactiveText()
	{
		// A nested `ifdef met here still pushes a block, with the enclosing text marked unread, so
		// its `endif pairs correctly. The method returns after the first conditional directive so
		// that nextLexerToken checks isActive again.
		while (pos < buf.length) {
			char c = buf[pos];
			if (c == '\n') {
				newLine();
			} else if (c == '/' && peek(1) == '/') {
				while (pos < buf.length && buf[pos] != '\n') {
					pos++;
				}
			} else if (c == '/' && peek(1) == '*') {
				pos += 2;
				while (pos < buf.length && !(buf[pos] == '*' && peek(1) == '/')) {
					if (buf[pos] == '\n') {
						line++;
						lineStart = pos + 1;
					}
					pos++;
				}
				pos = Math.min(buf.length, pos + 2);
			} else if (c == '"') {
				skipQuoted();
			} else if (c == '`') {
				int start = pos;
				int directiveLine = line;
				pos++;
				// Other directives in unread text are passed over by their name only.
				String name = readWord();
				if (name.equals("ifdef") || name.equals("ifndef") || name.equals("elsif") || name.equals("else")
						|| name.equals("endif")) {
					readConditional(name, start, directiveLine);
					return;
				}
			} else {
				pos++;
			}
		}
	}

	/** `include "file" or `include <file>: pushes a lexer that reads the included file. */
	private DVTCustomToken readInclude(int start, int directiveLine)
	{
		skipBlanks();
		String fileName = null;
		if (pos < buf.length && (buf[pos] == '"' || buf[pos] == '<')) {
			char close = buf[pos] == '"' ? '"' : '>';
			int nameStart = ++pos;
			while (pos < buf.length && buf[pos] != close && buf[pos] != '\n') {
				pos++;
			}
			fileName = new String(buf, nameStart, pos - nameStart);
			if (pos < buf.length && buf[pos] == close) {
				pos++;
			}
		} else if (pos < buf.length && buf[pos] == '`') {
			// `include `FILE_NAME_MACRO
			pos++;
			String macro = readWord();
			// The macro form uses the macro's expansion, with one pair of enclosing quotes
			// removed.
			VlogMacroInfo info = util == null ? null : util.getMacroByName(macro, false);
			if (info != null) {
				try {
					fileName = info.getReplacement(util, null, directiveLine, parserPath, null, false, false).trim();
					if (fileName.length() > 1 && fileName.charAt(0) == '"') {
						fileName = fileName.substring(1, fileName.length() - 1);
					}
				} catch (VlogException e) {
					report(e.getSeverity(), e.getMessage(), directiveLine, start, pos - start);
				}
			} else {
				reportError("Undefined macro name: `" + macro, directiveLine, start, pos - start);
			}
		}
		// The reported range ends after the file name, before the rest of the line.
		int end = pos;
		readRestOfLine();
		if (fileName == null || fileName.isEmpty()) {
			reportError("Illegal `include: file name expected", directiveLine, start, end - start);
			return null;
		}
		File file = findIncludedFile(fileName);
		if (file == null) {
			reportError("No such file or directory: " + fileName, directiveLine, start, end - start);
			if (util != null) {
				util.notifyIncludedNotFound(fileName);
			}
			return null;
		}
		if (lexersStack == null) {
			return null;
		}
		String path;
		try {
			// The canonical path is used where possible, so one file reached by different paths
			// gets one name.
			path = file.getCanonicalPath();
		} catch (IOException e) {
			path = file.getAbsolutePath();
		}
		try {
			InputStream stream = new BufferedInputStream(new FileInputStream(path));
			VlogLexer included = new VlogLexer(new InputStreamReader(stream));
			included.inputStream = stream;
			included.util = util;
			included.project = project;
			included.mode = mode;
			included.fullBuild = fullBuild;
			included.parsing = parsing;
			included.splitInvocation = splitInvocation;
			included.warningMode = warningMode;
			included.includeDepth = includeDepth + 1;
			included.lexersStack = lexersStack;
			included.setFileName(path, parserMode);
			// The included file's syntax comes from its name when util gives one; otherwise it is
			// the including lexer's syntax.
			if (included.languageSyntax == null) {
				included.languageSyntax = languageSyntax;
			}
			lexersStack.pushLexer(included);
		} catch (IOException e) {
			reportError("Cannot read file: " + path, directiveLine, start, end - start);
			return null;
		}
		// The PREPROCESSOR token makes the stack go on with the lexer just pushed.
		return makeToken(PREPROCESSOR, "`include", start);
	}

	/**
	 * An included file is looked up beside the including file, then in the include directories
	 * and then beside the top file.
	 */
	private File findIncludedFile(String fileName)
	{
		String name = util != null ? util.crossPlatformPath(fileName) : fileName;
		File direct = new File(name);
		if (direct.isAbsolute()) {
			// An absolute name is looked up only as given.
			return exists(direct) ? direct : null;
		}
		List<String> dirs = new ArrayList<>();
		String own = getFilename();
		if (own != null && !own.isEmpty() && new File(own).getParent() != null) {
			dirs.add(new File(own).getParent());
		}
		if (util != null) {
			dirs.addAll(util.getSearchPaths());
			VlogFileInstance top = util.getTopFileInstance();
			if (top != null && top.getParserPath() != null && top.getParserPath().path != null) {
				String topDir = new File(top.getParserPath().path).getParent();
				if (topDir != null) {
					dirs.add(topDir);
				}
			}
		}
		for (String dir : dirs) {
			File candidate = new File(dir, name);
			if (exists(candidate)) {
				return candidate;
			}
		}
		// Last comes the name taken relative to the working directory.
		return exists(direct) ? direct.getAbsoluteFile() : null;
	}

	private boolean exists(File file)
	{
		return util != null ? util.fileExists(file) && file.isFile() : file.isFile();
	}

	/**
	 * A macro reference: reads its arguments when the macro takes some and pushes a lexer over its
	 * expansion.
	 */
	private DVTCustomToken expandMacro(String name, int start, int directiveLine)
	{
		markToken();
		int refColumn = column(start);
		int refOffset = fixedLine >= 0 ? fixedOffset : startOffset + start;
		VlogMacroInfo info = util == null ? null : util.getMacroIfDefined(name, false, tokenAt(start));
		if (info == null) {
			reportError("Undefined macro name: `" + name, directiveLine, start, pos - start);
			// the arguments of an undefined macro go with it, so that they raise no further errors
			int save = pos;
			int saveLine = line;
			int saveLineStart = lineStart;
			// For an undefined macro, arguments are taken only when '(' follows on the same line;
			// otherwise the position goes back to just after the name.
			skipBlanks();
			if (pos < buf.length && buf[pos] == '(') {
				readMacroArguments(directiveLine);
			} else {
				pos = save;
				line = saveLine;
				lineStart = saveLineStart;
			}
			return null;
		}
		String[] args = null;
		if (info.hasParams()) {
			int save = pos;
			int saveLine = line;
			int saveLineStart = lineStart;
			// A macro with parameters may have its '(' on a later line. Without one, the position
			// and line counters go back, and the arguments are an empty array, not null.
			skipWhitespaceAndNewlines();
			if (pos < buf.length && buf[pos] == '(') {
				String argText = readMacroArguments(directiveLine);
				if (argText == null) {
					return null;
				}
				args = VlogUtil.splitArgs(argText, util.getToolCompat());
			} else {
				pos = save;
				line = saveLine;
				lineStart = saveLineStart;
				args = new String[0];
			}
		}
		String value;
		try {
			value = info.getReplacement(util, args, directiveLine, parserPath != null ? parserPath : reparsePath, null,
					false, false);
		} catch (VlogException e) {
			report(e.getSeverity(), e.getMessage(), directiveLine, start, pos - start);
			return null;
		}
		util.markMacroUsed(name, true);
		VlogFileInstance instance = util.getCurrentInstance();
		if (instance != null && kind == VlogLexersStack.KIND_FILE) {
			util.addMacroRef(instance, directiveLine, refColumn, refOffset, name, args, true);
		}
		if (lexersStack == null) {
			return null;
		}
		VlogLexer expansion = new VlogLexer(new StringReader(value));
		expansion.kind = VlogLexersStack.KIND_DEFINE;
		expansion.macroName = name;
		expansion.util = util;
		expansion.project = project;
		expansion.mode = mode;
		expansion.fullBuild = fullBuild;
		expansion.parsing = parsing;
		expansion.warningMode = warningMode;
		expansion.includeDepth = includeDepth;
		expansion.lexersStack = lexersStack;
		expansion.languageSyntax = getLanguageSyntax();
		// The expansion has no path of its own; reparsePath and the file name carry the file.
		expansion.parserPath = null;
		expansion.setFilename(getFilename());
		// Nested expansions keep the outermost reference position, so every one of their tokens
		// points into the file.
		expansion.fixedLine = fixedLine >= 0 ? fixedLine : directiveLine;
		expansion.fixedColumn = fixedLine >= 0 ? fixedColumn : refColumn;
		expansion.fixedOffset = fixedLine >= 0 ? fixedOffset : refOffset;
		expansion.reparseMacro = info;
		expansion.reparseArgs = args;
		expansion.reparseRawArgs = args;
		expansion.reparsePath = parserPath != null ? parserPath : reparsePath;
		expansion.reparseLine = expansion.fixedLine;
		lexersStack.pushLexer(expansion);
		return makeToken(PREPROCESSOR, "`" + name, start);
	}

	private DVTCustomToken tokenAt(int start)
	{
		return makeToken(ID, new String(buf, start, pos - start), start);
	}

	private void skipWhitespaceAndNewlines()
	{
		while (pos < buf.length && Character.isWhitespace(buf[pos])) {
			if (buf[pos] == '\n') {
				newLine();
			} else {
				pos++;
			}
		}
	}

	/** The text between the parentheses of a macro reference, without them. */
	private String readMacroArguments(int directiveLine)
	{
		// Example: for "(a, (b,c))" the text is "a, (b,c)". Strings are skipped, so parentheses
		// inside them do not count.
		int start = ++pos;
		int depth = 0;
		while (pos < buf.length) {
			char c = buf[pos];
			if (c == '"') {
				skipQuoted();
				continue;
			}
			if (c == '\n') {
				newLine();
				continue;
			}
			if (c == '(' || c == '[' || c == '{') {
				depth++;
			} else if (c == ')' || c == ']' || c == '}') {
				if (depth == 0 && c == ')') {
					String text = new String(buf, start, pos - start);
					pos++;
					return text;
				}
				depth--;
			}
			pos++;
		}
		reportError("Unterminated macro argument list", directiveLine, start, 1);
		return null;
	}

	private ReparseInfo currentReparseInfo()
	{
		return lexersStack == null ? null : lexersStack.getCurrentReparseInfo();
	}

	/* ----- problems ----- */

	private void reportError(String message, int atLine, int at, int length)
	{
		report(VlogUtil.ERROR_PREFIX, message, atLine, at, length);
	}

	/**
	 * @param at
	 *            position in the text of this lexer; the problem is reported at the file offset of
	 *            that position, or at the macro reference for a macro lexer (only a macro lexer's
	 *            problems carry the macro trace)
	 */
	private void report(String severity, String message, int atLine, int at, int length)
	{
		if (util == null) {
			return;
		}
		// A macro lexer's problems go to the reference offset and line, and only they carry the
		// reparse chain.
		int offset = fixedLine >= 0 ? fixedOffset : startOffset + at;
		String prefix = severity == null ? VlogUtil.ERROR_PREFIX : severity;
		int reportLine = fixedLine >= 0 ? fixedLine : atLine;
		if (lexersStack != null) {
			lexersStack.reportProblem(prefix, getFilename(), getLanguageSyntax(), reportLine, offset, length, message,
					includeCount, fixedLine >= 0 ? currentReparseInfo() : null, warningMode, null);
		} else {
			util.reportProblem(prefix, getFilename(), getLanguageSyntax(), reportLine, offset, length, message,
					includeCount, null, warningMode);
		}
	}
}
