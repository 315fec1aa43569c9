package ro.evvono.dvt.logviewer.query.parsing;

import java.io.Reader;
import java.util.Hashtable;

import antlr.ANTLRHashString;
import antlr.CharBuffer;
import antlr.CharScanner;
import antlr.CharStreamException;
import antlr.CharStreamIOException;
import antlr.InputBuffer;
import antlr.LexerSharedInputState;
import antlr.NoViableAltForCharException;
import antlr.RecognitionException;
import antlr.Token;
import antlr.TokenStream;
import antlr.TokenStreamException;
import antlr.TokenStreamIOException;
import antlr.TokenStreamRecognitionException;

/**
 * Lexer of the log viewer queries, e.g. <code>severity=UVM_ERROR && (id!="a b" || time>=100) sort_by time hide id</code>:
 * the commands "hide" and "sort_by", parentheses, "&&" and "||", the comparison operators
 * =, !=, <=, >=, < and >, commas, double-quoted strings (kept with their quotes) and words.
 * White space separates tokens and is skipped.
 */
public class LogViewerQueryLexer extends CharScanner implements LogViewerQueryLexerTokenTypes, TokenStream {

	public LogViewerQueryLexer(Reader in) {
		this(new CharBuffer(in));
	}

	public LogViewerQueryLexer(InputBuffer ib) {
		this(new LexerSharedInputState(ib));
	}

	public LogViewerQueryLexer(LexerSharedInputState state) {
		super(state);
		// Literals are case sensitive: "Hide" or "SORT_BY" stays a WORD.
		caseSensitiveLiterals = true;
		setCaseSensitive(true);
		literals = new Hashtable();
		literals.put(new ANTLRHashString("hide", this), Integer.valueOf(HIDE));
		literals.put(new ANTLRHashString("sort_by", this), Integer.valueOf(SORTBY));
	}

	public Token nextToken() throws TokenStreamException {
		try {
			// White space is consumed before resetText, so it never enters a token's text.
			while (Character.isWhitespace(LA(1))) {
				consume();
			}
			resetText();
			char c = LA(1);
			int type;
			switch (c) {
			case EOF_CHAR:
				return makeToken(Token.EOF_TYPE);
			case '(':
				consume();
				type = LPAREN;
				break;
			case ')':
				consume();
				type = RPAREN;
				break;
			case ',':
				consume();
				type = COMMA;
				break;
			case '=':
				consume();
				type = EQ;
				break;
			case '<':
				consume();
				type = LT;
				// Longest match: "<=" is one LE token, not LT followed by EQ.
				if (LA(1) == '=') {
					consume();
					type = LE;
				}
				break;
			case '>':
				consume();
				type = GT;
				if (LA(1) == '=') {
					consume();
					type = GE;
				}
				break;
			case '"':
				type = mSTRING();
				break;
			default:
				// Two-character operators are tried before words; a lone '!', '&' or '|' starts a
				// word instead.
				if (isPair('!', '=')) {
					match("!=");
					type = NE;
				} else if (isPair('&', '&')) {
					match("&&");
					type = AND;
				} else if (isPair('|', '|')) {
					match("||");
					type = OR;
				} else {
					type = mWORD();
				}
			}
			Token token = makeToken(type);
			// The scanned text becomes the token text, so strings keep their quotes.
			token.setText(getText());
			return token;
		} catch (RecognitionException e) {
			throw new TokenStreamRecognitionException(e);
		} catch (CharStreamException e) {
			// I/O failures keep their cause; other stream errors pass on only the message.
			if (e instanceof CharStreamIOException) {
				throw new TokenStreamIOException(((CharStreamIOException) e).io);
			}
			throw new TokenStreamException(e.getMessage());
		}
	}

	private boolean isPair(char first, char second) throws CharStreamException {
		return LA(1) == first && LA(2) == second;
	}

	/**
	 * A string runs from a double quote to the next one; an unclosed string is an error.
	 */
	private int mSTRING() throws RecognitionException, CharStreamException {
		match('"');
		// There are no escapes: the string ends at the next quote, so it cannot hold one.
		while (LA(1) != '"') {
			if (LA(1) == EOF_CHAR) {
				throw new NoViableAltForCharException(LA(1), getFilename(), getLine(), getColumn());
			}
			consume();
		}
		match('"');
		return STRING;
	}

	/**
	 * A word runs up to white space, a parenthesis, a comma, a quote, an operator, "&&" or "||";
	 * "hide" and "sort_by" are the commands.
	 */
	private int mWORD() throws RecognitionException, CharStreamException {
		int start = text.length();
		while (!endsWord()) {
			consume();
		}
		// A word must take at least one character; otherwise an error is raised rather than an
		// empty token.
		if (text.length() == start) {
			throw new NoViableAltForCharException(LA(1), getFilename(), getLine(), getColumn());
		}
		// "hide" and "sort_by" become HIDE and SORTBY; any other word stays WORD.
		return testLiteralsTable(WORD);
	}

	private boolean endsWord() throws CharStreamException {
		char c = LA(1);
		if (c == EOF_CHAR || Character.isWhitespace(c)) {
			return true;
		}
		switch (c) {
		case '(':
		case ')':
		case ',':
		case '=':
		case '<':
		case '>':
		case '"':
			return true;
		default:
			// A single '!', '&' or '|' does not end a word: "a!b" is one word, "a!=b" three
			// tokens.
			return isPair('!', '=') || isPair('&', '&') || isPair('|', '|');
		}
	}
}
