package ro.evvono.dvt.buildconfig;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import antlr.CharBuffer;
import antlr.CharScanner;
import antlr.CharStreamException;
import antlr.Token;
import antlr.TokenStreamException;
import antlr.TokenStreamIOException;

/**
 * Splits a build configuration into words separated by whitespace. Double quotes group text with
 * spaces into one word (the quotes stay in the word). "//" and "#" start a comment that runs to the
 * end of the line, "/*" one that runs to the closing "*&#47;"; comments come as tokens of type
 * {@link #COMMENT}, words as {@link #WORD}. A backslash at the end of a line joins the next line.
 */
public class BuildConfigLexer extends CharScanner implements BuildConfigLexerTokenTypes {

	/**
	 * Aliases so callers can name the two kinds of token this lexer returns.
	 */
	public static final int COMMENT = TOKEN_4;
	public static final int WORD = TOKEN_5;

	/**
	 * Input buffer whose marks can also be dropped without going back to them.
	 */
	public static class BuildConfigInputBuffer extends CharBuffer {
		public BuildConfigInputBuffer(Reader reader) {
			super(reader);
		}

		/**
		 * Drops the mark; reading goes on from where it is.
		 */
		public void release(int mark) {
			commit();
		}
	}

	private IBuildConfigLexerListener listener;
	private boolean svrMode;
	private boolean stopped;
	/** offset of the next character to read */
	private int offset;

	public BuildConfigLexer(InputStream in) {
		this(new InputStreamReader(in, StandardCharsets.UTF_8));
	}

	public BuildConfigLexer(Reader in) {
		super(new BuildConfigInputBuffer(in));
		setCaseSensitive(true);
	}

	@Override
	public BuildConfigInputBuffer getInputBuffer() {
		return (BuildConfigInputBuffer) super.getInputBuffer();
	}

	public void setListener(IBuildConfigLexerListener listener) {
		this.listener = listener;
	}

	/**
	 * In SVR mode (.svr and .psf files) ';' also starts a comment.
	 */
	public void setSvrMode(boolean svrMode) {
		this.svrMode = svrMode;
	}

	/**
	 * Every line is read; none is skipped.
	 */
	public boolean isSkippedLine() {
		return false;
	}

	/**
	 * Ends the input early: the next token is the end of the file.
	 */
	public void stop() {
		stopped = true;
	}

	public boolean isStopped() {
		return stopped;
	}

	private void next() throws CharStreamException {
		char c = LA(1);
		consume();
		offset++;
		if (c == '\n')
			newline();
	}

	@Override
	public Token nextToken() throws TokenStreamException {
		try {
			// Once stopped, every call answers end of file.
			if (stopped)
				return makeToken(Token.EOF_TYPE, "", getLine(), getColumn());
			skipBlanks();
			int line = getLine();
			int column = getColumn();
			char c = LA(1);
			if (c == EOF_CHAR)
				return makeToken(Token.EOF_TYPE, "", line, column);
			StringBuilder text = new StringBuilder();
			// Comments are only recognized at the start of a token, so a#b stays one word.
			if ((c == '/' && LA(2) == '/') || c == '#' || (svrMode && c == ';')) {
				// The newline is left for skipBlanks to consume.
				while (LA(1) != '\n' && LA(1) != EOF_CHAR) {
					text.append(LA(1));
					next();
				}
				return makeToken(COMMENT, text.toString(), line, column);
			}
			if (c == '/' && LA(2) == '*') {
				while (LA(1) != EOF_CHAR && !(LA(1) == '*' && LA(2) == '/')) {
					text.append(LA(1));
					next();
				}
				// An unclosed block comment is reported and still returned with all text up to end
				// of input.
				if (LA(1) == EOF_CHAR) {
					if (listener != null)
						listener.reportError("Unterminated comment", line);
				} else {
					text.append("*/");
					next();
					next();
				}
				return makeToken(COMMENT, text.toString(), line, column);
			}
			boolean quoted = false;
			// Inside quotes blanks are kept; a newline there ends the word with an error and is
			// left unread.
			while (LA(1) != EOF_CHAR && (quoted || !isBlank(LA(1)))) {
				char ch = LA(1);
				if (ch == '"')
					quoted = !quoted;
				else if (ch == '\n' && quoted) {
					if (listener != null)
						listener.reportError("Missing closing quote", line);
					break;
				}
				text.append(ch);
				next();
			}
			return makeToken(WORD, text.toString(), line, column);
		} catch (CharStreamException e) {
			if (e instanceof antlr.CharStreamIOException)
				throw new TokenStreamIOException(((antlr.CharStreamIOException) e).io);
			throw new TokenStreamException(e.getMessage());
		}
	}

	private static boolean isBlank(char c) {
		return c == ' ' || c == '\t' || c == '\n' || c == '\r' || c == '\f';
	}

	/**
	 * Skips whitespace and line continuations (a backslash right before the end of a line).
	 */
	private void skipBlanks() throws CharStreamException {
		while (true) {
			char c = LA(1);
			if (isBlank(c)) {
				next();
			} else if (c == '\\' && (LA(2) == '\n' || (LA(2) == '\r' && LA(3) == '\n'))) {
				next();
			} else {
				return;
			}
		}
	}

	private Token makeToken(int type, String text, int line, int column) {
		BuildConfigToken token = new BuildConfigToken();
		token.setType(type);
		token.setText(text);
		token.setLine(line);
		token.setColumn(column);
		// the token keeps the offset of its end
		token.setOffset(offset);
		token.setFilename(getFilename());
		return token;
	}

	@Override
	public void reportError(String s) {
		if (listener != null)
			listener.reportError(s, getLine());
	}
}
