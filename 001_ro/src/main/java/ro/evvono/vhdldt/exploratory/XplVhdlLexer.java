package ro.evvono.vhdldt.exploratory;

import java.io.Reader;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IFile;

import antlr.CharBuffer;
import antlr.CharScanner;
import antlr.CharStreamException;
import antlr.Token;
import antlr.TokenStreamException;

import ro.evvono.vhdldt.ui.preferences.PrefConst;

/**
 * Splits a VHDL file into the tokens an exploration runs its commands on, each with the line,
 * column and offset where it stands in the file. Comments and white space are skipped. Basic
 * identifiers are of type {@link #BASIC_IDENTIFIER}, extended identifiers (\name\) of type
 * {@link #EXTENDED_IDENTIFIER}, every other token (reserved words, literals, delimiters) of type
 * {@link #OTHER}.
 */
public class XplVhdlLexer extends CharScanner implements XplVhdlLexerTokenTypes {

	/**
	 * Name the odd constants as they stand; the token types behind them come from
	 * XplVhdlLexerTokenTypes.
	 */
	public static final int BASIC_IDENTIFIER = tokenType239;

	public static final int EXTENDED_IDENTIFIER = tokenType241;

	public static final int OTHER = tokenType4;

	/**
	 * Lookups lowercase the token text first, so only lowercase entries in the default keyword
	 * list can ever match.
	 */
	private static final Set<String> RESERVED_WORDS = new HashSet<>(Arrays.asList(PrefConst.DEFAULT_KEYWORDS.split(";")));

	private final IFile file;

	/** Type of the last token, to tell an attribute tick from a character literal */
	private int lastType = Token.EOF_TYPE;

	private String lastText = "";

	public XplVhdlLexer(Reader reader, IFile file) {
		super(new CharBuffer(reader));
		this.file = file;
		// Line and column count from 1, and newline() below advances the line.
		setLine(1);
		setColumn(1);
	}

	public IFile getFile() {
		return file;
	}

	@Override
	public Token nextToken() throws TokenStreamException {
		try {
			return next();
		} catch (CharStreamException e) {
			throw new TokenStreamException(e.getMessage());
		}
	}

	/**
	 * The next token whose type is one of types, or the next token when types is null; the end of
	 * the file is a token of type EOF.
	 */
	public Token readToken(Set<Integer> types) {
		try {
			Token token = next();
			// scan keeps returning an EOF token once the input is used up, so a non-null types set
			// needs Token.EOF_TYPE in it for the loop to end.
			while (types != null && !types.contains(token.getType())) {
				token = next();
			}
			return token;
		} catch (CharStreamException e) {
			// The checked stream error becomes unchecked here, while nextToken wraps it as a
			// TokenStreamException.
			throw new IllegalStateException(e);
		}
	}

	private Token next() throws CharStreamException {
		Token token = scan();
		// Every scanned token is recorded, including ones readToken skips, so the tick rule sees
		// the true previous token.
		lastType = token.getType();
		lastText = token.getText();
		return token;
	}

	private Token scan() throws CharStreamException {
		for (;;) {
			char c = LA(1);
			if (c == '\n') {
				consume();
				newline();
			} else if (Character.isWhitespace(c)) {
				consume();
			} else if (c == '-' && LA(2) == '-') {
				// Stops before the '\n' so the newline branch still counts the line.
				while (LA(1) != '\n' && LA(1) != EOF_CHAR) {
					consume();
				}
			} else if (c == '/' && LA(2) == '*') {
				consume();
				consume();
				while (LA(1) != EOF_CHAR && !(LA(1) == '*' && LA(2) == '/')) {
					// Newlines inside a block comment are counted so positions after it stay
					// right.
					if (LA(1) == '\n') {
						consume();
						newline();
					} else {
						consume();
					}
				}
				// An unclosed block comment runs to the end of the file.
				if (LA(1) != EOF_CHAR) {
					consume();
					consume();
				}
			} else {
				break;
			}
		}
		resetText();
		char c = LA(1);
		if (c == EOF_CHAR) {
			return token(Token.EOF_TYPE);
		}
		if (Character.isLetter(c)) {
			while (Character.isLetterOrDigit(LA(1)) || LA(1) == '_') {
				consume();
			}
			// Any name of one or two characters directly followed by a quote is read as a bit
			// string prefix, so x"0F" gives one OTHER token of 5 characters.
			if (LA(1) == '"' && getText().length() <= 2) {
				// bit string literal: x"0F"
				delimited('"');
				return token(OTHER);
			}
			return token(RESERVED_WORDS.contains(getText().toLowerCase()) ? OTHER : BASIC_IDENTIFIER);
		}
		if (c == '\\') {
			delimited('\\');
			return token(EXTENDED_IDENTIFIER);
		}
		if (c == '"') {
			delimited('"');
			return token(OTHER);
		}
		if (Character.isDigit(c)) {
			// Taking '#' and '.' keeps based and real literals whole, so 16#FF# or 1.5 is one
			// token.
			while (Character.isLetterOrDigit(LA(1)) || LA(1) == '_' || LA(1) == '#' || LA(1) == '.') {
				consume();
			}
			return token(OTHER);
		}
		if (c == '\'') {
			// after a name or a closing bracket a tick starts an attribute, as in clk'event;
			// otherwise a character literal, as in '0'
			boolean tick = lastType == BASIC_IDENTIFIER || lastType == EXTENDED_IDENTIFIER || lastText.equals(")");
			consume();
			// The tick is already consumed, so LA(2) is the closing tick; '0' gives one token of 3
			// characters, and otherwise the tick alone is the token.
			if (!tick && LA(2) == '\'') {
				consume();
				consume();
			}
			return token(OTHER);
		}
		// Any other character is a token by itself, so "<=" gives two tokens.
		consume();
		return token(OTHER);
	}

	/** Reads from the opening delimiter to the closing one on the same line */
	private void delimited(char delimiter) throws CharStreamException {
		consume();
		// Stops at a line end without consuming it, so an unclosed string or identifier ends there
		// and the newline is still counted.
		while (LA(1) != delimiter && LA(1) != '\n' && LA(1) != EOF_CHAR) {
			consume();
		}
		if (LA(1) == delimiter) {
			consume();
		}
	}

	private Token token(int type) {
		Token token = makeToken(type);
		token.setText(getText());
		return token;
	}
}
