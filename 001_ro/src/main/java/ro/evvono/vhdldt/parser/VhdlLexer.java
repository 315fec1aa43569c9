package ro.evvono.vhdldt.parser;

import antlr.CharScanner;
import antlr.CharStreamException;
import antlr.InputBuffer;
import antlr.CharBuffer;
import antlr.RecognitionException;
import antlr.Token;
import antlr.TokenStream;
import antlr.TokenStreamException;
import antlr.TokenStreamRecognitionException;

import java.io.Reader;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.utils.parser.Comment;
import ro.evvono.vhdldt.model.reflection.RfProject;
import ro.evvono.vhdldt.ui.preferences.PrefConst;

/**
 * VHDL lexer: splits the text of one file into the tokens that {@link VhdlParser} reads through a
 * {@link VhdlLexerStack}. Identifiers and reserved words are one kind of token (reserved words are
 * told apart by the parser from their text, which the lexer gives in lower case for reserved words;
 * other identifiers keep their case, which the model's case-insensitive scopes ignore and its own
 * type names in the predefined files need; extended identifiers keep their backslashes), except for
 * <code>library</code> and <code>use</code>, which get their own types so the lexer stack can mark
 * the lines of library and use clauses. Comments (<code>--</code> to the end of the line, and
 * <code>/* ... *&#47;</code>) go to {@link VhdlUtil} with the lines they span; every new line is
 * reported to it too.
 * <p>
 * Token types are those of {@link VhdlParserTokenTypes} for the end of input, <code>library</code>,
 * <code>use</code> and <code>;</code>, and those of {@link VhdlLexerTokenTypes} for the others.
 * Delimiters with no type of their own there (<code>+ - * ** := '</code>, the VHDL-2008 ones and
 * the braces of PSL verification units) share the type {@link #OTHER_DELIMITER}; the parser reads
 * them by their text.
 */
public class VhdlLexer extends CharScanner implements TokenStream {

	public static final int IDENTIFIER = VhdlLexerTokenTypes.basic_identifier;

	public static final int ABSTRACT_LITERAL = VhdlLexerTokenTypes.abstract_literal;

	public static final int CHARACTER_LITERAL = VhdlLexerTokenTypes.character_literal;

	/** String literals and bit string literals */
	public static final int STRING_LITERAL = VhdlLexerTokenTypes.bit_string_literal;

	public static final int OTHER_DELIMITER = VhdlLexerTokenTypes.key;

	public VhdlUtil util;

	/** The file being read */
	public ParserPath fileInfo;

	private RfProject project;

	/** Type of the last token made, to tell an attribute tick from a character literal */
	private int lastType = VhdlParserTokenTypes.EOF;

	/**
	 * Empty at first, so a tick at the start of the input begins a character literal when it can.
	 */
	private String lastText = "";

	/**
	 * Reserved words are split at ';' from the default keyword list and compared in lower case.
	 */
	private static final Set<String> RESERVED_WORDS = new HashSet<>(Arrays.asList(PrefConst.DEFAULT_KEYWORDS.split(";")));

	public VhdlLexer(Reader in) {
		this(new CharBuffer(in));
	}

	public VhdlLexer(InputBuffer in) {
		super(in);
		// Characters are kept as written; word() lowers reserved words itself.
		setCaseSensitive(true);
		setLine(1);
		setColumn(1);
	}

	/**
	 * The project the file is parsed for and the file itself: tokens and problems carry the file's
	 * name.
	 */
	public void setSource(RfProject project, ParserPath path) {
		this.project = project;
		this.fileInfo = path;
		if (path != null) {
			// Tokens carry the name only when a path is given.
			setFilename(path.toString());
		}
	}

	public RfProject getProject() {
		return project;
	}

	@Override
	public Token nextToken() throws TokenStreamException {
		try {
			Token token = readToken();
			// The type and text of the token just made decide whether a following tick is an
			// attribute tick.
			lastType = token.getType();
			lastText = token.getText();
			return token;
		} catch (RecognitionException e) {
			// The TokenStream interface allows only TokenStreamException, so scanner errors are
			// wrapped.
			throw new TokenStreamRecognitionException(e);
		} catch (CharStreamException e) {
			throw new TokenStreamException(e.getMessage());
		}
	}

	private Token readToken() throws RecognitionException, CharStreamException {
		for (;;) {
			skipBlanks();
			// The text is reset after the blanks, so each token's text starts at its first
			// character.
			resetText();
			char c = LA(1);
			if (c == EOF_CHAR) {
				Token eof = makeToken(VhdlParserTokenTypes.EOF);
				eof.setText("<EOF>");
				return eof;
			}
			// Checked before the delimiters, so "--" is never read as two minus signs.
			if (c == '-' && LA(2) == '-') {
				lineComment();
				continue;
			}
			if (c == '/' && LA(2) == '*') {
				blockComment();
				continue;
			}
			if (Character.isLetter(c)) {
				return word();
			}
			if (Character.isDigit(c)) {
				return number();
			}
			if (c == '\\') {
				// An extended identifier keeps its backslashes; a doubled backslash inside stands
				// for itself.
				return delimited('\\', IDENTIFIER);
			}
			// A string delimited by '%' is read the same way and ends at a '%'.
			if (c == '"' || c == '%') {
				return delimited(c, STRING_LITERAL);
			}
			if (c == '\'') {
				// after a name (not a reserved word, save all as in p.all'length) or a closing bracket
				// it is the tick of an attribute or of a qualified expression, as in clk'event or
				// t'(others => '0'); after a reserved word, as in when '0' or else 'Z', a literal starts
				boolean tick = (lastType == IDENTIFIER && (!RESERVED_WORDS.contains(lastText) || lastText.equals("all")))
						|| lastText.equals(")") || lastText.equals("]");
				// After a reserved word, '0' spans three characters. When the third is not a tick,
				// a lone tick is made instead. A tick at the start of the input, with no token
				// before it, can only begin a literal.
				if (!tick && LA(3) == '\'') {
					consume();
					consume();
					consume();
					return token(CHARACTER_LITERAL);
				}
				consume();
				return token(OTHER_DELIMITER);
			}
			return delimiter();
		}
	}

	private static boolean isWordPart(char c) {
		return Character.isLetterOrDigit(c) || c == '_';
	}

	private void skipBlanks() throws CharStreamException {
		for (;;) {
			char c = LA(1);
			// CR LF counts as one line end, and a lone CR or LF as one too.
			if (c == '\n' || c == '\r') {
				consume();
				if (c == '\r' && LA(1) == '\n') {
					consume();
				}
				lineEnd();
			} else if (c == ' ' || c == '\t' || c == '\f' || c == (char) 0x0B || c == (char) 0xA0) {
				consume();
			} else {
				return;
			}
		}
	}

	/** Moves to the next line and tells the util of the line that ended */
	private void lineEnd() {
		if (util != null && fileInfo != null) {
			// The line that ended is reported before the count moves on.
			util.newLine(fileInfo, getLine());
		}
		newline();
		setColumn(1);
	}

	private Token token(int type) {
		Token token = makeToken(type);
		token.setText(getText());
		token.setFilename(getFilename());
		return token;
	}

	private Token word() throws RecognitionException, CharStreamException {
		while (isWordPart(LA(1))) {
			consume();
		}
		// bit string literals: x"0F", b"0101", o"17", with a width in VHDL-2008: 8x"0F"
		if (LA(1) == '"' && getText().length() <= 2) {
			return delimited('"', STRING_LITERAL);
		}
		Token token = token(IDENTIFIER);
		// Reserved words are given in lower case; other words keep their case.
		String text = getText().toLowerCase();
		token.setText(RESERVED_WORDS.contains(text) ? text : getText());
		if (text.equals("library")) {
			token.setType(VhdlParserTokenTypes.LIBRARY);
		} else if (text.equals("use")) {
			token.setType(VhdlParserTokenTypes.USE);
		}
		return token;
	}

	/** Decimal and based literals, such as 42, 1_000, 3.14, 1.0e-9, 16#FF#, 2#1010_1010# */
	private Token number() throws RecognitionException, CharStreamException {
		digits();
		// ':' stands in for '#', so 16:FF: reads like 16#FF#. The literal must close with the same
		// mark it opened with.
		if (LA(1) == '#' || LA(1) == ':') {
			char mark = LA(1);
			consume();
			// Letters, underscores and a point are taken, as in 16#F.F#; the digits are not
			// checked against the base.
			while (Character.isLetterOrDigit(LA(1)) || LA(1) == '_' || LA(1) == '.') {
				consume();
			}
			if (LA(1) != mark) {
				throw error("unterminated based literal");
			}
			consume();
		} else if (LA(1) == '.' && Character.isDigit(LA(2))) {
			consume();
			digits();
		} else if (LA(1) == '"' ) {
			// a bit string literal with its width, as in 8x"FF"
			return delimited('"', STRING_LITERAL);
		} else if ((LA(1) == 'x' || LA(1) == 'X' || LA(1) == 'b' || LA(1) == 'B' || LA(1) == 'o' || LA(1) == 'O'
				|| LA(1) == 'd' || LA(1) == 'D') && LA(2) == '"') {
			consume();
			return delimited('"', STRING_LITERAL);
		}
		// The exponent follows decimal and based literals alike (16#F#E1). An e without a digit
		// after it is left to the next token.
		if ((LA(1) == 'e' || LA(1) == 'E')
				&& (Character.isDigit(LA(2)) || ((LA(2) == '+' || LA(2) == '-') && Character.isDigit(LA(3))))) {
			consume();
			if (LA(1) == '+' || LA(1) == '-') {
				consume();
			}
			digits();
		}
		return token(ABSTRACT_LITERAL);
	}

	private void digits() throws CharStreamException {
		// Underscores are taken anywhere among the digits.
		while (Character.isDigit(LA(1)) || LA(1) == '_') {
			consume();
		}
	}

	/**
	 * Text between two quote characters on one line; a doubled quote stands for itself, as in
	 * "say ""hi""".
	 */
	private Token delimited(char quote, int type) throws RecognitionException, CharStreamException {
		consume();
		for (;;) {
			char c = LA(1);
			// A literal may not span lines; the error is raised before the line end is consumed.
			if (c == EOF_CHAR || c == '\n' || c == '\r') {
				throw error("unterminated literal");
			}
			consume();
			if (c == quote) {
				if (LA(1) == quote) {
					consume();
				} else {
					return token(type);
				}
			}
		}
	}

	private Token delimiter() throws RecognitionException, CharStreamException {
		char c = LA(1);
		char c2 = LA(2);
		// Two-character delimiters are tried before one-character ones, so <= is never read as <
		// followed by =.
		String two = "" + c + c2;
		int type;
		switch (two) {
		case "=>":
			type = VhdlLexerTokenTypes.LEFTARROW;
			break;
		// <= is both less or equal and signal assignment; the parser tells them apart by position.
		case "<=":
			type = VhdlLexerTokenTypes.LE_OP;
			break;
		case ">=":
			type = VhdlLexerTokenTypes.GE_OP;
			break;
		case "/=":
			type = VhdlLexerTokenTypes.NE_OP;
			break;
		case "<>":
			type = VhdlLexerTokenTypes.BOX;
			break;
		case ":=":
		case "**":
		case "<<":
		case ">>":
		case "??":
		case "?=":
		case "?<":
		case "?>":
		case "?/":
			type = OTHER_DELIMITER;
			break;
		default:
			type = -1;
		}
		if (type != -1) {
			consume();
			consume();
			// the VHDL-2008 matching operators ?/= ?<= ?>=
			if (c == '?' && (c2 == '/' || c2 == '<' || c2 == '>') && LA(1) == '=') {
				consume();
			}
			return token(type);
		}
		switch (c) {
		case ';':
			type = VhdlParserTokenTypes.SEMI;
			break;
		case ':':
			type = VhdlLexerTokenTypes.COLON;
			break;
		case ',':
			type = VhdlLexerTokenTypes.COMMA;
			break;
		case '(':
			type = VhdlLexerTokenTypes.LPAREN;
			break;
		case ')':
			type = VhdlLexerTokenTypes.RPAREN;
			break;
		case '.':
			type = VhdlLexerTokenTypes.DOT;
			break;
		case '&':
			type = VhdlLexerTokenTypes.AMPERSAND;
			break;
		// '!' stands in for '|'.
		case '|':
		case '!':
			type = VhdlLexerTokenTypes.BAR;
			break;
		case '=':
			type = VhdlLexerTokenTypes.EQ_OP;
			break;
		case '<':
			type = VhdlLexerTokenTypes.LT_OP;
			break;
		case '>':
			type = VhdlLexerTokenTypes.GT_OP;
			break;
		case '/':
			type = VhdlLexerTokenTypes.DIV_OP;
			break;
		case '+':
		case '-':
		case '*':
		case '[':
		case ']':
		case '@':
		case '^':
		case '?':
		case '`':
		case '{':
		case '}':
			type = OTHER_DELIMITER;
			break;
		default:
			// The bad character is consumed first, so the stream moves on past it.
			consume();
			throw error("unexpected character '" + c + "'");
		}
		consume();
		return token(type);
	}

	private void lineComment() throws CharStreamException {
		int line = getLine();
		StringBuilder text = new StringBuilder();
		consume();
		consume();
		// The line end is left for skipBlanks, which reports it.
		while (LA(1) != EOF_CHAR && LA(1) != '\n' && LA(1) != '\r') {
			text.append(LA(1));
			consume();
		}
		comment(Comment.CommentStyle.SL_KIND, line, line, text.toString());
	}

	private void blockComment() throws RecognitionException, CharStreamException {
		int line = getLine();
		StringBuilder text = new StringBuilder();
		consume();
		consume();
		for (;;) {
			char c = LA(1);
			if (c == EOF_CHAR) {
				throw error("unterminated comment");
			}
			if (c == '*' && LA(2) == '/') {
				consume();
				consume();
				break;
			}
			text.append(c);
			// A CR LF adds only the CR to the comment text.
			if (c == '\n' || c == '\r') {
				consume();
				if (c == '\r' && LA(1) == '\n') {
					consume();
				}
				// Lines inside a block comment move the line count but are not reported to util.
				newline();
				setColumn(1);
			} else {
				consume();
			}
		}
		comment(Comment.CommentStyle.ML_KIND, line, getLine(), text.toString());
	}

	private void comment(Comment.CommentStyle style, int first, int last, String text) {
		if (util != null && fileInfo != null) {
			// The comment is filed under its first line.
			util.addComment(fileInfo, first, new Comment(style, first, last, text, null, Comment.VHDL));
		}
	}

	private RecognitionException error(String message) {
		RecognitionException e = new RecognitionException(message, getFilename(), getLine(), getColumn());
		// The range covers the one character just consumed.
		e.setRange(getOffset() - 1, 1);
		return e;
	}
}
