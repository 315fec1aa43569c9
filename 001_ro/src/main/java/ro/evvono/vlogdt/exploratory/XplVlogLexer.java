/*
 * Reads characters through the CharScanner lookahead and hands out tokens one at a time, either
 * all of them through nextToken or only chosen types through nextFilteredToken. Both go through
 * readToken, which skips blanks and comments and then classifies the next token by its first
 * character. The token text is what has been consumed since resetText. Line numbers stay right
 * only because newline is called for every '\n' consumed, including those inside block comments.
 */
package ro.evvono.vlogdt.exploratory;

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

import ro.evvono.vlogdt.ui.preferences.PrefConst;

/**
 * Splits a SystemVerilog file into the tokens an exploration runs its commands on, each with the
 * line, column and offset where it stands in the file. Comments and white space are skipped; the
 * text is not preprocessed, so a macro reference is one token where it is written. Names (simple,
 * escaped, system and macro names) are of type {@link #NAME}, every other token (keywords,
 * numbers, strings, operators) of type {@link #OTHER}.
 */
public class XplVlogLexer extends CharScanner implements XplVlogLexerTokenTypes {

	/** Names: the tokens a reference can be found for. */
	public static final int NAME = tokenType466;

	public static final int OTHER = tokenType4;

	/**
	 * The preference keyword lists are joined and split at ';'. A name found in this set is
	 * returned as OTHER, so keywords are never NAME tokens.
	 */
	private static final Set<String> KEYWORDS = new HashSet<>(
			Arrays.asList((PrefConst.systemKeywordList + PrefConst.appendedSystemKeywords).split(";")));

	private final IFile file;

	public XplVlogLexer(Reader reader, IFile file) {
		super(new CharBuffer(reader));
		this.file = file;
		setLine(1);
		setColumn(1);
	}

	public IFile getFile() {
		return file;
	}

	@Override
	public Token nextToken() throws TokenStreamException {
		try {
			return readToken();
		} catch (CharStreamException e) {
			// A character read failure becomes the checked TokenStreamException here, while
			// nextFilteredToken wraps the same failure in an unchecked exception.
			throw new TokenStreamException(e.getMessage());
		}
	}

	/**
	 * The next token whose type is one of types, or the next token when types is null; the end of
	 * the file is a token of type EOF.
	 */
	public Token nextFilteredToken(Set<Integer> types) {
		try {
			Token token = readToken();
			// Tokens of other types are dropped, not buffered. EOF is always returned even when
			// its type is not in types, so a loop over this method ends.
			while (types != null && token.getType() != Token.EOF_TYPE && !types.contains(token.getType())) {
				token = readToken();
			}
			return token;
		} catch (CharStreamException e) {
			throw new IllegalStateException(e);
		}
	}

	private Token readToken() throws CharStreamException {
		for (;;) {
			char c = LA(1);
			if (c == '\n') {
				consume();
				newline();
			} else if (Character.isWhitespace(c)) {
				consume();
			} else if (c == '/' && LA(2) == '/') {
				// A line comment stops before its '\n', so the next pass of the loop consumes that
				// character and counts the line.
				while (LA(1) != '\n' && LA(1) != EOF_CHAR) {
					consume();
				}
			} else if (c == '/' && LA(2) == '*') {
				consume();
				consume();
				while (LA(1) != EOF_CHAR && !(LA(1) == '*' && LA(2) == '/')) {
					if (LA(1) == '\n') {
						consume();
						newline();
					} else {
						consume();
					}
				}
				// An unclosed block comment simply ends at the end of the file.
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
		// A '$' or '`' followed by a name start begins a system or macro name, and the token text
		// keeps that first character, as in $x or `x.
		if (isNameStart(c) || ((c == '$' || c == '`') && isNameStart(LA(2)))) {
			consume();
			while (isNamePart(LA(1))) {
				consume();
			}
			return token(KEYWORDS.contains(getText()) ? OTHER : NAME);
		}
		if (c == '\\') {
			// escaped name: up to the next white space
			while (LA(1) != EOF_CHAR && !Character.isWhitespace(LA(1))) {
				consume();
			}
			return token(NAME);
		}
		if (c == '"') {
			consume();
			// A string ends at the closing quote, a line end or the end of the file. A backslash
			// also consumes the next character, so an escaped quote does not end the string.
			while (LA(1) != '"' && LA(1) != '\n' && LA(1) != EOF_CHAR) {
				if (LA(1) == '\\') {
					consume();
				}
				consume();
			}
			if (LA(1) == '"') {
				consume();
			}
			return token(OTHER);
		}
		// A leading digit or tick starts a number or based literal, which goes on over letters,
		// digits, '_', '$', ticks, dots and '?'.
		if (Character.isDigit(c) || c == '\'') {
			consume();
			while (isNamePart(LA(1)) || LA(1) == '\'' || LA(1) == '.' || LA(1) == '?') {
				consume();
			}
			return token(OTHER);
		}
		// Any other character is a one-character OTHER token, so an operator made of several
		// characters comes out as several tokens.
		consume();
		return token(OTHER);
	}

	private Token token(int type) {
		Token token = makeToken(type);
		token.setText(getText());
		return token;
	}

	private static boolean isNameStart(char c) {
		return Character.isLetter(c) || c == '_';
	}

	private static boolean isNamePart(char c) {
		return Character.isLetterOrDigit(c) || c == '_' || c == '$';
	}
}
