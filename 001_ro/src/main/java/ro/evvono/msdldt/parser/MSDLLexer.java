/*
 * Turns a whole source text, read into memory up front, into the token stream that an ANTLR-style
 * parser pulls with readToken. Each readToken call drains a queue of pending tokens and refills it
 * through scan, which looks at the next character and hands off to one small reader per token
 * kind. The readers share the cursor (pos, line, lineStart), the bracket depth, the stack of block
 * indents and the stack of open interpolations, so they must run one at a time on the same
 * position. Comments, blank lines and first tokens on a line are reported through util when it is
 * set.
 */
package ro.evvono.msdldt.parser;

import antlr.Token;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.parser.Comment;
import ro.evvono.msdldt.model.reflection.RfProject;

/**
 * M-SDL lexer. The language is laid out by indentation: the lexer ends each logical line with an
 * EOL token (71), opens a deeper indented block with INDENT (72) and closes it with DEDENT (73)
 * followed by the EOL that ends the statement owning the block. Line breaks inside (), [] and {}
 * and after a trailing backslash do not end the line; blank and comment-only lines are not seen by
 * the parser. Comments are "#" to the end of the line and nesting "/* ... *&#47;" blocks; they go
 * to {@link MSDLUtil#handleComment(Comment)}. A string with interpolations "a $(x) b" comes as
 * STRING_PART (74) tokens, each followed by the tokens of its expression, and a closing
 * STRING_END (75); a plain string is a single STRING_END. "import" gives IMPORT (153) and the rest
 * of its line a FILE_PATH (154) whose text is the resolved path of the imported file, or
 * "[file not found]". A code section from "$e_code" to "$end" gives one E_CODE token (70).
 */
public class MSDLLexer implements MSDLLexerTokenTypes {

	/** Keyword texts of the token types 4 to 67, in type order. */
	private static final String[] KEYWORDS = { "actor", "and", "buckets", "call", "cover", "def",
			"default", "disable", "do", "else", "emit", "exp", "empty", "external", "extend", "event",
			"every", "false", "first_of", "for", "if", "ignore", "import", "in", "items", "is", "keep",
			"list", "match", "mix", "modifier", "multi_match", "name", "not", "null", "of", "on",
			"one_of", "or", "override", "parallel", "pass", "range", "repeat", "record", "sample",
			"scenario", "serial", "set", "soft", "struct", "text", "title", "then", "type", "trace",
			"true", "try", "undefined", "unit", "until", "wait", "weighted", "with" };

	/**
	 * Maps each keyword text to its token type by list position, e.g. "actor" to 4 and "and" to 5;
	 * word() looks a name up here and falls back to ID.
	 */
	private static final Map<String, Integer> KEYWORD_TYPES = new HashMap<>();
	static {
		for (int i = 0; i < KEYWORDS.length; i++) {
			KEYWORD_TYPES.put(KEYWORDS[i], 4 + i);
		}
	}

	/** The words that open and close a code section (token names 68 and 69 of the parser). */
	private static final String E_CODE_START = "$e_code";
	private static final String E_CODE_END = "$end";

	private static final int EOF = 1;
	private static final int E_CODE = 70;
	private static final int EOL = 71;
	private static final int INDENT = 72;
	private static final int DEDENT = 73;
	private static final int STRING_PART = 74;
	private static final int STRING_END = 75;
	private static final int INVALID_CHARS = 105;
	private static final int COMMA = 113;
	private static final int SEMI = 114;
	private static final int LPAREN = 115;
	private static final int RPAREN = 116;
	private static final int LBRACK = 117;
	private static final int RBRACK = 118;
	private static final int LCURLY = 119;
	private static final int RCURLY = 120;
	private static final int EQUAL = 121;
	private static final int PLUS = 122;
	private static final int MINUS = 123;
	private static final int BAND = 124;
	private static final int BOR = 125;
	private static final int BXOR = 126;
	private static final int BNOT = 127;
	private static final int LNOT = 128;
	private static final int COLON = 129;
	private static final int QUESTION = 130;
	private static final int LT = 131;
	private static final int GT = 132;
	private static final int LE = 133;
	private static final int GE = 134;
	private static final int STAR = 135;
	private static final int DIV = 136;
	private static final int MOD = 137;
	private static final int EQUAL_EQUAL = 138;
	private static final int NOT_EQUAL = 139;
	private static final int DOT = 140;
	private static final int DOT_DOT = 141;
	private static final int AT = 142;
	private static final int IMPLY = 143;
	private static final int ID = 144;
	private static final int NUMBER = 152;
	private static final int IMPORT = 153;
	private static final int FILE_PATH = 154;

	/** Set by the compiler before the first token is read. */
	public MSDLUtil util;

	/**
	 * The whole input; every reader indexes it through pos and never goes back before a token's
	 * start.
	 */
	private final char[] buf;
	private int pos;
	/** Current line, 1-based, and the offset where it starts. */
	private int line = 1;
	/**
	 * Offset of the first character of the current line; make() subtracts it from a token's offset
	 * to get a 1-based column.
	 */
	private int lineStart;

	private RfProject project;
	private ParserPath parserPath;

	/** Indentation widths of the open blocks; the bottom one is 0. */
	private final Deque<Integer> indents = new ArrayDeque<>();
	/** Tokens made but not yet handed out (layout tokens come in runs). */
	private final Deque<Token> pending = new ArrayDeque<>();
	/** Nesting of (), [] and {}; inside them line breaks are not seen. */
	private int depth;
	/** For each open string interpolation, the bracket depth at its "$(". */
	private final Deque<Integer> interpolations = new ArrayDeque<>();
	/** True once the current logical line has a token, so its end gives an EOL. */
	private boolean lineHasToken;
	/** True at the start of a physical line whose indentation is not yet measured. */
	private boolean atLineStart = true;
	/**
	 * Once true, scan is never called again and readToken keeps returning eofToken.
	 */
	private boolean eofSeen;
	private Token eofToken;

	public MSDLLexer(Reader reader) throws IOException {
		StringBuilder sb = new StringBuilder();
		char[] chunk = new char[8192];
		int n;
		// Reads until the reader reports no more characters, so construction blocks until the
		// whole stream is consumed.
		while ((n = reader.read(chunk)) > 0) {
			sb.append(chunk, 0, n);
		}
		buf = sb.toString().toCharArray();
		// The base indent of 0 is never popped: finish() and measureIndent both stop while one
		// entry is left.
		indents.push(0);
	}

	/**
	 * Gives the lexer the project and file it reads, so that imports resolve against the file's
	 * folder.
	 */
	public void setup(RfProject project, ParserPath parserPath, boolean fullMode) {
		this.project = project;
		this.parserPath = parserPath;
	}

	/** The line the lexer has reached; after the last token, the number of lines read. */
	public int getLine() {
		return line;
	}

	/**
	 * The next token; after the end of input every call gives an end token (type 1).
	 */
	public Token readToken() {
		// A scan may make no token at all (a comment, a blank line, a continuation), so it loops
		// until something is queued or input has ended.
		while (pending.isEmpty()) {
			if (eofSeen) {
				return eofToken;
			}
			scan();
		}
		return pending.poll();
	}

	private char peek(int ahead) {
		int p = pos + ahead;
		return p < buf.length ? buf[p] : (char) -1;
	}

	private boolean atEnd() {
		return pos >= buf.length;
	}

	private void newLine() {
		line++;
		lineStart = pos;
	}

	private Token make(int type, String text, int startLine, int startOffset, int startLineOffset) {
		DVTCustomToken t = new DVTCustomToken(type, text);
		t.setLine(startLine);
		// Column example: a token at offset 10 on a line starting at offset 6 gets column 5.
		// Multi-line tokens pass the line and line offset saved at their start, so they are placed
		// where they begin.
		t.setColumn(startOffset - startLineOffset + 1);
		t.setOffset(startOffset);
		if (util != null) {
			t.setFileInstance(util.getCurrentInstance());
		}
		return t;
	}

	private void emit(int type, String text, int startOffset) {
		pending.add(make(type, text, line, startOffset, lineStart));
	}

	/** Makes the tokens that come next: at least one, unless only layout was read. */
	private void scan() {
		// Inside brackets a new physical line is a continuation, so its indentation is not
		// measured.
		if (atLineStart && depth == 0) {
			atLineStart = false;
			// When layout tokens were made, they go out before the first real token of the line;
			// the next scan finds atLineStart false and goes on from the measured position.
			if (measureIndent()) {
				return;
			}
		}
		skipBlanks();
		if (atEnd()) {
			finish();
			return;
		}
		char c = buf[pos];
		if (c == '\n' || c == '\r') {
			endPhysicalLine();
			return;
		}
		if (c == '#') {
			lineComment();
			return;
		}
		if (c == '/' && peek(1) == '*') {
			blockComment();
			return;
		}
		// The backslash and the line break are both consumed without an EOL, and atLineStart stays
		// false, so the next line's indentation is ignored.
		if (c == '\\' && (peek(1) == '\n' || peek(1) == '\r')) {
			// an explicit line continuation
			pos++;
			skipLineBreak();
			return;
		}
		// Must run before the token reader, so that a line holding any token, even an invalid one,
		// ends with an EOL.
		noteToken();
		int start = pos;
		if (c == '"') {
			string(start);
		} else if (startsWith(E_CODE_START)) {
			codeSection(start);
		} else if (Character.isLetter(c) || c == '_') {
			word(start);
		} else if (Character.isDigit(c)) {
			number(start);
		} else {
			operator(start, c);
		}
	}

	/**
	 * Measures the indentation of a new physical line and makes the INDENT or DEDENT tokens it
	 * calls for. Blank and comment-only lines leave the blocks as they are.
	 * 
	 * @return true if layout tokens were made
	 */
	private boolean measureIndent() {
		int width = 0;
		int p = pos;
		while (p < buf.length && (buf[p] == ' ' || buf[p] == '\t' || buf[p] == '\f')) {
			// Tabs move to the next multiple of 8: width 3 then a tab gives 8, width 8 then a tab
			// gives 16. Spaces and form feeds count 1.
			width = buf[p] == '\t' ? (width / 8 + 1) * 8 : width + 1;
			p++;
		}
		// Blank and comment-only lines return before pos moves; skipBlanks and the comment readers
		// then consume them, and no EOL follows because the line has no token.
		if (p >= buf.length || buf[p] == '\n' || buf[p] == '\r' || buf[p] == '#'
				|| (buf[p] == '/' && p + 1 < buf.length && buf[p + 1] == '*')) {
			// Only fully blank lines are reported here; comment-only lines are not.
			if (util != null && (p >= buf.length || buf[p] == '\n' || buf[p] == '\r')) {
				util.onNewLine(line);
			}
			return false;
		}
		pos = p;
		int top = indents.peek();
		if (width > top) {
			indents.push(width);
			emit(INDENT, "INDENT", pos);
			return true;
		}
		boolean made = false;
		// Example: with blocks [0, 4, 8] and width 4, only the 8 block closes, giving one DEDENT
		// and EOL. Each closed block gets its own pair, so the parser ends one statement per
		// block.
		while (width < indents.peek()) {
			indents.pop();
			emit(DEDENT, "DEDENT", pos);
			emit(EOL, "EOL", pos);
			made = true;
		}
		// Example: blocks [0, 4] and width 2 pop the 4 block and then push 2, giving DEDENT, EOL,
		// INDENT.
		if (width > indents.peek()) {
			// The line is indented to a width no open block has: it opens one, which the parser
			// reports where no block may start.
			indents.push(width);
			emit(INDENT, "INDENT", pos);
			made = true;
		}
		return made;
	}

	private void skipBlanks() {
		while (!atEnd() && (buf[pos] == ' ' || buf[pos] == '\t' || buf[pos] == '\f')) {
			pos++;
		}
	}

	private void skipLineBreak() {
		// Handles "\r\n", a lone "\r" and a lone "\n" as one line break each, so line counts match
		// on every line-ending style.
		if (buf[pos] == '\r') {
			pos++;
			if (!atEnd() && buf[pos] == '\n') {
				pos++;
			}
		} else {
			pos++;
		}
		newLine();
	}

	private void noteToken() {
		if (!lineHasToken && util != null) {
			util.onNextToken(line, false);
		}
		lineHasToken = true;
	}

	private void endPhysicalLine() {
		int at = pos;
		// Inside brackets, or on a line with no token yet, the break makes no EOL.
		if (depth == 0 && lineHasToken) {
			emit(EOL, "EOL", at);
			lineHasToken = false;
		}
		skipLineBreak();
		if (depth == 0) {
			atLineStart = true;
		}
	}

	/** At the end of input: the last EOL, the closing of every open block, then the end token. */
	private void finish() {
		if (lineHasToken) {
			emit(EOL, "EOL", pos);
			lineHasToken = false;
		}
		// Closes every block still open at the end of input with a DEDENT and EOL each, so the
		// parser always sees balanced blocks.
		while (indents.size() > 1) {
			indents.pop();
			emit(DEDENT, "DEDENT", pos);
			emit(EOL, "EOL", pos);
		}
		// The end token is kept so that every later readToken call returns this same object.
		eofToken = make(EOF, "EOF", line, pos, lineStart);
		pending.add(eofToken);
		eofSeen = true;
	}

	private void lineComment() {
		int start = pos;
		while (!atEnd() && buf[pos] != '\n' && buf[pos] != '\r') {
			pos++;
		}
		// The text handed on leaves out the "#" and the line break.
		comment(Comment.CommentStyle.SL_KIND, line, line, new String(buf, start + 1, pos - start - 1));
	}

	private void blockComment() {
		int start = pos;
		int firstLine = line;
		int nesting = 0;
		while (!atEnd()) {
			if (buf[pos] == '/' && peek(1) == '*') {
				nesting++;
				pos += 2;
			} else if (buf[pos] == '*' && peek(1) == '/') {
				nesting--;
				pos += 2;
				if (nesting == 0) {
					break;
				}
			} else if (buf[pos] == '\n' || buf[pos] == '\r') {
				skipLineBreak();
			} else {
				pos++;
			}
		}
		if (nesting != 0) {
			// an unterminated comment reaches to the end of the file; the parser sees a token no
			// rule takes
			pending.add(make(INVALID_CHARS, new String(buf, start, 2), firstLine, start, start));
			return;
		}
		comment(Comment.CommentStyle.ML_KIND, firstLine, line, new String(buf, start + 2, pos - start - 4));
	}

	private void comment(Comment.CommentStyle style, int first, int last, String text) {
		// Without a current file instance the comment is dropped, so comments read before the
		// compiler sets one up are not recorded.
		if (util == null || util.getCurrentInstance() == null) {
			return;
		}
		try {
			util.handleComment(new Comment(style, first, last, text, null, 0));
			if (parserPath != null) {
				util.scanTasks(text, text, first, 0, first, parserPath);
			}
		} catch (RuntimeException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Reads string text from pos up to its closing quote (STRING_END) or up to an interpolation
	 * "$(" (STRING_PART). An opening quote at pos is part of the text.
	 */
	private void string(int start) {
		// Saved before reading, since escaped line breaks can move line and lineStart while the
		// string is read.
		int startLine = line;
		int startLineOffset = lineStart;
		pos++;
		while (!atEnd()) {
			char c = buf[pos];
			// A backslash consumes the next character whatever it is, so \" does not close the
			// string and an escaped line break continues it.
			if (c == '\\' && pos + 1 < buf.length) {
				pos++;
				if (buf[pos] == '\n' || buf[pos] == '\r') {
					skipLineBreak();
				} else {
					pos++;
				}
				continue;
			}
			if (c == '"') {
				pos++;
				pending.add(make(STRING_END, new String(buf, start, pos - start), startLine, start, startLineOffset));
				return;
			}
			if (c == '$' && peek(1) == '(') {
				pos += 2;
				// Records the bracket depth outside the "$(" and raises depth, so line breaks
				// inside the interpolation give no EOL and the matching ")" can be told from inner
				// ones.
				interpolations.push(depth);
				depth++;
				pending.add(make(STRING_PART, new String(buf, start, pos - start), startLine, start, startLineOffset));
				return;
			}
			if (c == '\n' || c == '\r') {
				break;
			}
			pos++;
		}
		// a string left open at the end of its line
		pending.add(make(INVALID_CHARS, new String(buf, start, pos - start), startLine, start, startLineOffset));
	}

	private boolean startsWith(String text) {
		if (pos + text.length() > buf.length) {
			return false;
		}
		for (int i = 0; i < text.length(); i++) {
			if (buf[pos + i] != text.charAt(i)) {
				return false;
			}
		}
		return true;
	}

	private void codeSection(int start) {
		int startLine = line;
		int startLineOffset = lineStart;
		pos += E_CODE_START.length();
		// "$end" is matched anywhere after the start, including inside a longer word, and the
		// token text runs from "$e_code" through "$end".
		while (!atEnd() && !startsWith(E_CODE_END)) {
			if (buf[pos] == '\n' || buf[pos] == '\r') {
				skipLineBreak();
			} else {
				pos++;
			}
		}
		// With no "$end" the rest of the input is consumed and only the start marker is reported,
		// so the next scan reaches the end of input.
		if (atEnd()) {
			pending.add(make(INVALID_CHARS, E_CODE_START, startLine, start, startLineOffset));
			return;
		}
		pos += E_CODE_END.length();
		pending.add(make(E_CODE, new String(buf, start, pos - start), startLine, start, startLineOffset));
	}

	private void word(int start) {
		while (!atEnd() && (Character.isLetterOrDigit(buf[pos]) || buf[pos] == '_')) {
			pos++;
		}
		String text = new String(buf, start, pos - start);
		Integer type = KEYWORD_TYPES.get(text);
		// Checked before the keyword type, so "import" always gives IMPORT and then a path token
		// from the same line.
		if ("import".equals(text)) {
			emit(IMPORT, text, start);
			importPath();
			return;
		}
		emit(type != null ? type : ID, text, start);
	}

	/** The rest of an import line: the path of the file to import. */
	private void importPath() {
		skipBlanks();
		int start = pos;
		// Stops before "#" so that a trailing comment is still read as a comment by the next scan.
		while (!atEnd() && buf[pos] != '\n' && buf[pos] != '\r' && buf[pos] != '#') {
			pos++;
		}
		String raw = new String(buf, start, pos - start).trim();
		// Example: an import of "lib/a.msdl" in quotes resolves the text lib/a.msdl; a lone quote
		// stays as it is.
		if (raw.length() >= 2 && raw.startsWith("\"") && raw.endsWith("\"")) {
			raw = raw.substring(1, raw.length() - 1);
		}
		emit(FILE_PATH, resolveImport(raw), start);
	}

	private String resolveImport(String name) {
		if (name.isEmpty()) {
			return MSDLUtil.FILE_NOT_FOUND;
		}
		try {
			if (util != null && project != null) {
				name = util.replaceSystemVariables(name);
			}
			File file = new File(name);
			// A relative name is taken against the folder of the file being read, not the working
			// directory.
			if (!file.isAbsolute() && parserPath != null) {
				File dir = new File(parserPath.path).getParentFile();
				file = new File(dir, name);
			}
			if (file.isFile()) {
				// Returns the canonical path, so the same file imported by different relative
				// names gives the same text.
				return file.getCanonicalPath();
			}
		} catch (IOException | RuntimeException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return MSDLUtil.FILE_NOT_FOUND;
	}

	private void number(int start) {
		// "0x" needs a hex digit after it; "0xg" lexes as NUMBER "0" followed by a name.
		if (buf[pos] == '0' && (peek(1) == 'x' || peek(1) == 'X') && isHexDigit(peek(2))) {
			pos += 2;
			while (!atEnd() && (isHexDigit(buf[pos]) || buf[pos] == '_')) {
				pos++;
			}
			emit(NUMBER, new String(buf, start, pos - start), start);
			return;
		}
		digits();
		// The dot is taken only before a digit, so "1..5" gives NUMBER "1", DOT_DOT, NUMBER "5"
		// and "1.5" one NUMBER.
		if (!atEnd() && buf[pos] == '.' && Character.isDigit(peek(1))) {
			pos++;
			digits();
		}
		// Example: "2e3" and "2e-3" are one NUMBER; in "5em" no digit follows the "e", so pos goes
		// back and "em" is read as a name.
		if (!atEnd() && (buf[pos] == 'e' || buf[pos] == 'E')) {
			int save = pos;
			pos++;
			if (!atEnd() && (buf[pos] == '+' || buf[pos] == '-')) {
				pos++;
			}
			if (!atEnd() && Character.isDigit(buf[pos])) {
				digits();
			} else {
				// not an exponent: the letters start a unit name
				pos = save;
			}
		}
		emit(NUMBER, new String(buf, start, pos - start), start);
	}

	private void digits() {
		// Underscores are taken anywhere in a digit run, so "1_000" is one NUMBER.
		while (!atEnd() && (Character.isDigit(buf[pos]) || buf[pos] == '_')) {
			pos++;
		}
	}

	private static boolean isHexDigit(char c) {
		return Character.digit(c, 16) >= 0;
	}

	private void operator(int start, char c) {
		char n = peek(1);
		int type;
		int len = 1;
		switch (c) {
		case ',': type = COMMA; break;
		case ';': type = SEMI; break;
		case '(': type = LPAREN; depth++; break;
		case ')':
			// Matches only the ")" whose depth equals the one saved at "$(". In "a $(f(x)) b", the
			// first ")" closes the call and the second reads on as a STRING_END whose text starts
			// with ")".
			if (!interpolations.isEmpty() && interpolations.peek() == depth - 1) {
				// the end of an interpolation: the string goes on
				interpolations.pop();
				depth--;
				string(start);
				return;
			}
			type = RPAREN;
			// An unmatched closer leaves depth at 0 rather than negative, so line breaks after it
			// still end lines.
			depth = Math.max(0, depth - 1);
			break;
		case '[': type = LBRACK; depth++; break;
		case ']': type = RBRACK; depth = Math.max(0, depth - 1); break;
		case '{': type = LCURLY; depth++; break;
		case '}': type = RCURLY; depth = Math.max(0, depth - 1); break;
		case '=':
			if (n == '=') {
				type = EQUAL_EQUAL; len = 2;
			} else if (n == '>') {
				type = IMPLY; len = 2;
			} else {
				type = EQUAL;
			}
			break;
		case '+': type = PLUS; break;
		case '-': type = MINUS; break;
		case '&': type = BAND; break;
		case '|': type = BOR; break;
		case '^': type = BXOR; break;
		case '~': type = BNOT; break;
		case '!':
			if (n == '=') {
				type = NOT_EQUAL; len = 2;
			} else {
				type = LNOT;
			}
			break;
		case ':': type = COLON; break;
		case '?': type = QUESTION; break;
		case '<':
			if (n == '=') {
				type = LE; len = 2;
			} else {
				type = LT;
			}
			break;
		case '>':
			if (n == '=') {
				type = GE; len = 2;
			} else {
				type = GT;
			}
			break;
		case '*': type = STAR; break;
		case '/': type = DIV; break;
		case '%': type = MOD; break;
		case '.':
			if (n == '.') {
				type = DOT_DOT; len = 2;
			} else {
				type = DOT;
			}
			break;
		case '@': type = AT; break;
		default:
			// a run of characters no token starts with
			while (!atEnd() && !isTokenStart(buf[pos])) {
				pos++;
			}
			// Characters that cannot begin any token are grouped into one invalid token; if the
			// first one is itself a token start, such as a lone "$", the text is that one
			// character.
			emit(INVALID_CHARS, new String(buf, start, Math.max(1, pos - start)), start);
			// Makes sure pos always advances, so the same character cannot produce invalid tokens
			// forever.
			if (pos == start) {
				pos++;
			}
			return;
		}
		pos += len;
		emit(type, new String(buf, start, len), start);
	}

	private static boolean isTokenStart(char c) {
		// Both letters and digits count under Character's Unicode rules, the same ones word() and
		// number() use.
		return Character.isLetterOrDigit(c) || Character.isWhitespace(c) || c == '_' || c == '"' || c == '#'
				|| ",;()[]{}=+-&|^~!:?<>*/%.@$".indexOf(c) >= 0;
	}
}
