package ro.evvono.pssdt.parser;

import antlr.Token;
import antlr.TokenStreamException;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.parser.Comment;
import ro.evvono.pssdt.model.reflection.RfProject;

/**
 * PSS lexer. Blanks and line breaks separate tokens; "//" line comments and "/* ... *&#47;" block
 * comments go to {@link PSSUtil#addComment(Comment)} and are not seen by the parser. Keywords are
 * the LITERAL_ token types of {@link PSSLexerTokenTypes}, named by their text, and the quoted names
 * of the vocabulary that have no LITERAL_ name (float32, float64). A name starting with
 * a backslash runs to the next blank (ESCAPED_ID). A plain decimal number is an UNSIGNED_NUMBER; a
 * number with a base (0x.., 0b.., 0o.., or a size and 'b/'o/'d/'h) is a NUMBER_FORMAT. Strings keep
 * their quotes: "..." is a DOUBLE_QUOTED_STRING and """...""" a TRIPLE_DOUBLE_QUOTED_STRING; a {{ in a
 * triple-quoted string ends its token there, the tokens of the expression follow, and the }} after
 * them starts the next TRIPLE_DOUBLE_QUOTED_STRING (to the next {{ or the closing quotes). A line
 * whose first non-blank character is '#' is a preprocessor directive: it comes as one PREPROCESSOR
 * token, which the lexer stack skips. After the end of input every call gives an end token.
 */
public class PSSLexer implements PSSLexerTokenTypes {

	/** Keyword text to token type, taken from the LITERAL_ names of the vocabulary. */
	private static final Map<String, Integer> KEYWORD_TYPES = new HashMap<>();
	static {
		// Only public fields are seen. Each LITERAL_ name without its prefix is a keyword:
		// LITERAL_action gives "action". A field that cannot be read is logged and skipped.
		for (Field field : PSSLexerTokenTypes.class.getFields()) {
			if (field.getName().startsWith("LITERAL_")) {
				try {
					KEYWORD_TYPES.put(field.getName().substring("LITERAL_".length()), field.getInt(null));
				} catch (IllegalAccessException e) {
					DVTLogger.INSTANCE.logError(e);
				}
			}
		}
		// the keywords without a LITERAL_ name (float32, float64): their quoted names in the vocabulary
		for (int type = 0; type < PSSParser._tokenNames.length; type++) {
			String name = PSSParser._tokenNames[type];
			if (name.startsWith("\"")) {
				// The quotes are stripped from names such as "\"float32\"". putIfAbsent keeps the
				// LITERAL_ entry when a keyword has both.
				KEYWORD_TYPES.putIfAbsent(name.substring(1, name.length() - 1), type);
			}
		}
	}

	/** Operators, longest first, so that the first match is the longest one. */
	private static final String[] OPERATORS = { "::*", "<<=", ">>=", "...", "::", ":=", ":/", "<<", "..",
			"**", "+=", "-=", "*=", "/=", "%=", "&=", "|=", "^=", "==", "!=", "&&", "||", "<=", ">=", "->", ",", ";",
			"(", ")", "[", "]", "{", "}", "=", "+", "-", "&", "|", "^", "~", "!", ":", "?", "<", ">", "*", "/", "%",
			"." };

	/**
	 * This array is index-aligned with OPERATORS, so an operator and its type must be added at the
	 * same position. There is no ">>": two '>' come as separate tokens, and the parser joins
	 * adjacent ones into a shift.
	 */
	private static final int[] OPERATOR_TYPES = { COLON_COLON_STAR, SL_EQUAL, SR_EQUAL, DOT_DOT_DOT, COLON_COLON,
			COLON_EQUAL, COLON_SLASH, SL, DOT_DOT, STAR_STAR, PLUS_EQUAL, MINUS_EQUAL, STAR_EQUAL, DIV_EQUAL, MOD_EQUAL,
			AND_EQUAL, OR_EQUAL, XOR_EQUAL, EQUAL_EQUAL, NOT_EQUAL, LAND, LOR, LE, GE, IMPLY, COMMA, SEMI, LPAREN,
			RPAREN, LBRACK, RBRACK, LCURLY, RCURLY, EQUAL, PLUS, MINUS, BAND, BOR, BXOR, BNOT, LNOT, COLON, QUESTION,
			LT, GT, STAR, DIV, MOD, DOT };

	/** Set by the compiler before the first token is read. */
	public PSSUtil util;
	/** The stack the parser reads from; this lexer is at its bottom. */
	public PSSLexerStack lS;
	public PSSCompiler compiler;
	public String libraryName;
	/** The file instance the tokens are marked with; the current one of util when not set. */
	public PSSFileInstance fileInstance;

	private final char[] buf;
	private int pos;
	/** Current line, 1-based, and the offset where it starts. */
	private int line = 1;
	private int lineStart;
	/** True until the current line has given a token. */
	private boolean lineWithoutToken = true;
	/** True inside the {{ expression }} of a triple-quoted string: its }} goes on with the string. */
	private boolean expansion;

	private RfProject project;
	private ParserPath parserPath;
	private boolean incremental;
	private Token eofToken;

	public PSSLexer(Reader reader) throws IOException {
		StringBuilder sb = new StringBuilder();
		char[] chunk = new char[8192];
		int n;
		// The whole input is read into memory before the first token. A read returning 0 or -1
		// ends the loop.
		while ((n = reader.read(chunk)) > 0) {
			sb.append(chunk, 0, n);
		}
		buf = sb.toString().toCharArray();
	}

	/**
	 * Gives the lexer the project and file it reads.
	 */
	public void setFilename(RfProject project, ParserPath parserPath, boolean incremental) {
		this.project = project;
		this.parserPath = parserPath;
		this.incremental = incremental;
	}

	/** The line the lexer has reached; after the last token, the number of lines read. */
	public int getLine() {
		return line;
	}

	/**
	 * The next token for the parser.
	 */
	public Token nextTokenCustom() throws TokenStreamException {
		// After the end of input, the same end token is given again on every call.
		if (eofToken != null) {
			return eofToken;
		}
		skipBlanksAndComments();
		int start = pos;
		if (atEnd()) {
			eofToken = make(EOF, "EOF", start);
			return eofToken;
		}
		// Only the first token of a line notifies util, and only there does a '#' start a
		// directive. A '#' later in the line becomes INVALID_CHAR.
		if (lineWithoutToken) {
			lineWithoutToken = false;
			if (util != null && currentInstance() != null) {
				util.nextTokenLine(line, false);
			}
			if (buf[pos] == '#') {
				while (!atEnd() && buf[pos] != '\n' && buf[pos] != '\r') {
					pos++;
				}
				return make(PREPROCESSOR, text(start), start);
			}
		}
		char c = buf[pos];
		// Character.isLetter accepts any Unicode letter, so names are not limited to ASCII.
		if (Character.isLetter(c) || c == '_') {
			while (!atEnd() && (Character.isLetterOrDigit(buf[pos]) || buf[pos] == '_')) {
				pos++;
			}
			String word = text(start);
			Integer keyword = KEYWORD_TYPES.get(word);
			return make(keyword != null ? keyword : ID, word, start);
		}
		if (c == '\\') {
			pos++;
			// The token text keeps the backslash and ends only at whitespace, so "\a+b c" gives
			// the single name "\a+b".
			while (!atEnd() && !Character.isWhitespace(buf[pos])) {
				pos++;
			}
			return make(ESCAPED_ID, text(start), start);
		}
		// A quote followed by a base letter, as in 'hFF, starts an unsized number.
		if (Character.isDigit(c) || (c == '\'' && isBaseLetter(peek(1)))) {
			return number(start);
		}
		// Outside an expansion, "}}" lexes as two RCURLY tokens.
		if (c == '"' || (expansion && lookingAt("}}"))) {
			return string(start);
		}
		// The first operator that matches wins, so the longest-first order picks "<<=" over "<<"
		// and "<".
		for (int i = 0; i < OPERATORS.length; i++) {
			String op = OPERATORS[i];
			if (lookingAt(op)) {
				pos += op.length();
				return make(OPERATOR_TYPES[i], op, start);
			}
		}
		pos++;
		return make(INVALID_CHAR, text(start), start);
	}

	private Token number(int start) {
		boolean based = false;
		// After a 0x, 0b or 0o prefix, the digits are whatever letters, digits and underscores
		// follow; they are not checked here.
		if (buf[pos] == '0' && (peek(1) == 'x' || peek(1) == 'X' || peek(1) == 'b' || peek(1) == 'B'
				|| peek(1) == 'o' || peek(1) == 'O')) {
			pos += 2;
			based = true;
		} else {
			while (!atEnd() && (Character.isDigit(buf[pos]) || buf[pos] == '_')) {
				pos++;
			}
			// After the size, both 'b and 'sb start the based part, so 4'sb1010 is one
			// NUMBER_FORMAT. A plain 1_000 stays an UNSIGNED_NUMBER.
			if (!atEnd() && buf[pos] == '\'' && (isBaseLetter(peek(1))
					|| ((peek(1) == 's' || peek(1) == 'S') && isBaseLetter(peek(2))))) {
				pos += (peek(1) == 's' || peek(1) == 'S') ? 3 : 2;
				based = true;
			}
		}
		if (based) {
			while (!atEnd() && (Character.isLetterOrDigit(buf[pos]) || buf[pos] == '_')) {
				pos++;
			}
		}
		return make(based ? NUMBER_FORMAT : UNSIGNED_NUMBER, text(start), start);
	}

	private Token string(int start) {
		int startLine = line;
		int startLineOffset = lineStart;
		// the }} of an expansion goes on with its string (a string within the expression does not)
		boolean resume = expansion && lookingAt("}}");
		// A resumed string runs in triple mode, so it ends at the closing quotes or at the next
		// {{.
		boolean triple = resume || lookingAt("\"\"\"");
		pos += resume ? 2 : triple ? 3 : 1;
		// Only resuming clears the flag; a plain "..." inside the expression leaves it set.
		expansion &= !resume;
		while (!atEnd()) {
			char c = buf[pos];
			// A backslash escapes the next character, so \" does not end the string.
			if (c == '\\' && pos + 1 < buf.length) {
				pos += 2;
			} else if (triple ? lookingAt("\"\"\"") : c == '"') {
				pos += triple ? 3 : 1;
				break;
			} else if (triple && lookingAt("{{")) {
				pos += 2;
				expansion = true;
				break;
			} else if (c == '\n' || c == '\r') {
				if (!triple) {
					// a plain string ends at the line end; the parser finds it unterminated
					break;
				}
				skipLineBreak();
			} else {
				pos++;
			}
		}
		Token t = make(triple ? TRIPLE_DOUBLE_QUOTED_STRING : DOUBLE_QUOTED_STRING, text(start), start);
		// The line and column are those of the opening quote. make used the line reached at the
		// end, which differs when a triple-quoted string spans lines.
		t.setLine(startLine);
		t.setColumn(start - startLineOffset + 1);
		return t;
	}

	private void skipBlanksAndComments() {
		while (!atEnd()) {
			char c = buf[pos];
			if (c == '\n' || c == '\r') {
				skipLineBreak();
			} else if (c == ' ' || c == '\t' || c == '\f') {
				pos++;
			} else if (c == '/' && peek(1) == '/') {
				int start = pos;
				while (!atEnd() && buf[pos] != '\n' && buf[pos] != '\r') {
					pos++;
				}
				// The comment text leaves out the leading //.
				comment(Comment.CommentStyle.SL_KIND, line, line, new String(buf, start + 2, pos - start - 2));
			} else if (c == '/' && peek(1) == '*') {
				blockComment();
			} else {
				return;
			}
		}
	}

	private void blockComment() {
		int start = pos;
		int firstLine = line;
		pos += 2;
		while (!atEnd() && !(buf[pos] == '*' && peek(1) == '/')) {
			if (buf[pos] == '\n' || buf[pos] == '\r') {
				skipLineBreak();
			} else {
				pos++;
			}
		}
		// an unterminated comment reaches to the end of the file
		int end = atEnd() ? pos : pos + 2;
		pos = end;
		comment(Comment.CommentStyle.ML_KIND, firstLine, line, new String(buf, start + 2, Math.max(0, end - start - 4)));
	}

	private void comment(Comment.CommentStyle style, int first, int last, String text) {
		if (util == null || currentInstance() == null) {
			return;
		}
		util.addComment(new Comment(style, first, last, text, lS, 0));
	}

	private void skipLineBreak() {
		// CR LF counts as one line break, and so does a lone CR.
		if (buf[pos] == '\r' && peek(1) == '\n') {
			pos++;
		}
		pos++;
		line++;
		lineStart = pos;
		lineWithoutToken = true;
		if (util != null && currentInstance() != null) {
			util.newLine(line);
		}
	}

	private PSSFileInstance currentInstance() {
		if (fileInstance != null) {
			// A fileInstance that is set takes precedence over util's current one.
			return fileInstance;
		}
		return util != null ? util.getCurrentFileInstance() : null;
	}

	private Token make(int type, String text, int startOffset) {
		DVTCustomToken t = new DVTCustomToken(type, text);
		t.setLine(line);
		// Columns are 1-based.
		t.setColumn(startOffset - lineStart + 1);
		t.setOffset(startOffset);
		t.setFileInstance(currentInstance());
		return t;
	}

	private String text(int start) {
		return new String(buf, start, pos - start);
	}

	private boolean lookingAt(String s) {
		if (pos + s.length() > buf.length) {
			return false;
		}
		for (int i = 0; i < s.length(); i++) {
			if (buf[pos + i] != s.charAt(i)) {
				return false;
			}
		}
		return true;
	}

	private static boolean isBaseLetter(char c) {
		return "bBoOdDhH".indexOf(c) >= 0;
	}

	private char peek(int ahead) {
		int p = pos + ahead;
		return p < buf.length ? buf[p] : (char) -1;
	}

	private boolean atEnd() {
		return pos >= buf.length;
	}
}
