package ro.evvono.dvt.buildconfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import antlr.CommonToken;
import antlr.Token;
import antlr.TokenStream;
import antlr.TokenStreamException;
import antlr.TokenStreamIOException;

/**
 * Scans a SystemVerilog file for the names auto-config sorts by: imported package names
 * ({@code VLOG_TOKEN_05}), package declarations ({@code VLOG_TOKEN_24}), included file names
 * ({@code VLOG_TOKEN_06}), defined macros ({@code VLOG_TOKEN_04}), used macros
 * ({@code VLOG_TOKEN_07}) and the macros of {@code `ifdef}, {@code `ifndef} and {@code `elsif}
 * ({@code VLOG_TOKEN_23}). Comments, string literals and all other text give no token; the end
 * of the input gives {@link Token#EOF_TYPE}.
 */
public class AutoConfigVlogLexer implements TokenStream, AutoConfigVlogLexerTokenTypes {

	private final Reader reader;
	/**
	 * -1 already means end of input from Reader.read, so -2 marks that no character is held.
	 */
	private int peeked = -2;
	private int line = 1;

	/** Names of an import statement still to be returned, one per package */
	private boolean inImport;

	public AutoConfigVlogLexer(InputStream in) {
		this.reader = new InputStreamReader(in, StandardCharsets.UTF_8);
	}

	private int peek() throws IOException {
		if (peeked == -2) {
			peeked = reader.read();
		}
		return peeked;
	}

	private int read() throws IOException {
		int c = peek();
		peeked = -2;
		// Lines are counted on read, not on peek, so a newline peeked many times counts once.
		if (c == '\n') {
			line++;
		}
		return c;
	}

	private static boolean isIdentStart(int c) {
		return c == '_' || Character.isLetter(c);
	}

	private static boolean isIdentPart(int c) {
		// '$' may continue an identifier but never start one.
		return c == '_' || c == '$' || Character.isLetterOrDigit(c);
	}

	private String readIdentifier() throws IOException {
		StringBuilder sb = new StringBuilder();
		while (isIdentPart(peek())) {
			sb.append((char) read());
		}
		return sb.toString();
	}

	private void skipBlanks() throws IOException {
		while (true) {
			int c = peek();
			if (c == ' ' || c == '\t' || c == '\r' || c == '\n' || c == '\f') {
				read();
			} else if (c == '/') {
				read();
				// A '/' that starts no comment is already consumed; scanning resumes at the
				// character after it.
				if (!skipComment()) {
					return;
				}
			} else {
				return;
			}
		}
	}

	/** Called after a '/': skips a comment and answers whether there was one. */
	private boolean skipComment() throws IOException {
		int c = peek();
		if (c == '/') {
			// The newline is read too, so the line count stays right.
			while (c != -1 && c != '\n') {
				c = read();
			}
			return true;
		}
		if (c == '*') {
			read();
			int prev = 0;
			while ((c = read()) != -1) {
				if (prev == '*' && c == '/') {
					break;
				}
				prev = c;
			}
			return true;
		}
		return false;
	}

	private void skipString() throws IOException {
		int c;
		while ((c = read()) != -1 && c != '"' && c != '\n') {
			// The escaped character is skipped so \" does not end the string; an unclosed string
			// ends at the newline.
			if (c == '\\') {
				read();
			}
		}
	}

	private Token token(int type, String text) {
		CommonToken t = new CommonToken(type, text);
		t.setLine(line);
		return t;
	}

	@Override
	public Token nextToken() throws TokenStreamException {
		try {
			while (true) {
				skipBlanks();
				int c = peek();
				if (c == -1) {
					return token(Token.EOF_TYPE, "");
				}
				// Inside an import, a name followed by ':' is a package; every other character is
				// dropped until ';' ends the statement.
				if (inImport) {
					// import p1::*, p2::name; gives p1 and p2
					if (isIdentStart(c)) {
						String name = readIdentifier();
						skipBlanks();
						if (peek() == ':') {
							skipImportItem();
							return token(VLOG_TOKEN_05, name);
						}
						continue;
					}
					read();
					if (c == ';') {
						inImport = false;
					}
					continue;
				}
				if (c == '"') {
					read();
					skipString();
					continue;
				}
				if (c == '`') {
					read();
					String directive = readIdentifier();
					Token t = directiveToken(directive);
					if (t != null) {
						return t;
					}
					continue;
				}
				if (isIdentStart(c)) {
					String word = readIdentifier();
					if ("import".equals(word)) {
						skipBlanks();
						// The DPI import is not a package import, so inImport stays false.
						if (peek() == '"') {
							// import "DPI-C" ...
							continue;
						}
						inImport = true;
					} else if ("package".equals(word)) {
						skipBlanks();
						if (isIdentStart(peek())) {
							String name = readIdentifier();
							// A lifetime keyword such as automatic comes before the name; the
							// identifier after it is the package.
							if (!"automatic".equals(name) && !"static".equals(name)) {
								return token(VLOG_TOKEN_24, name);
							}
							skipBlanks();
							if (isIdentStart(peek())) {
								return token(VLOG_TOKEN_24, readIdentifier());
							}
						}
					}
					continue;
				}
				read();
			}
		} catch (IOException e) {
			throw new TokenStreamIOException(e);
		}
	}

	/** Skips the "::item" part of an import item, up to the next ',' or ';' (left unread). */
	private void skipImportItem() throws IOException {
		int c;
		while ((c = peek()) != -1 && c != ',' && c != ';') {
			read();
		}
		// The ',' is eaten but ';' is left, so nextToken sees it and leaves import mode.
		if (c == ',') {
			read();
		}
	}

	private Token directiveToken(String directive) throws IOException {
		// A backquote with no name after it gives no token.
		if (directive.isEmpty()) {
			return null;
		}
		switch (directive) {
		case "include": {
			skipBlanks();
			int open = peek();
			if (open != '"' && open != '<') {
				return null;
			}
			read();
			int close = open == '"' ? '"' : '>';
			StringBuilder sb = new StringBuilder();
			int c;
			// Stopping at a newline keeps an unclosed name from swallowing later lines; the token
			// is still given.
			while ((c = peek()) != -1 && c != close && c != '\n') {
				sb.append((char) read());
			}
			if (c == close) {
				read();
			}
			return token(VLOG_TOKEN_06, sb.toString());
		}
		case "define": {
			// Only spaces and tabs: the macro name must be on the same line, and comments are not
			// skipped.
			skipSpaces();
			return isIdentStart(peek()) ? token(VLOG_TOKEN_04, readIdentifier()) : null;
		}
		case "ifdef":
		case "ifndef":
		case "elsif": {
			skipSpaces();
			return isIdentStart(peek()) ? token(VLOG_TOKEN_23, readIdentifier()) : null;
		}
		default:
			// Every other directive, `endif and `timescale included, comes back as a used macro.
			return token(VLOG_TOKEN_07, directive);
		}
	}

	private void skipSpaces() throws IOException {
		while (peek() == ' ' || peek() == '\t') {
			read();
		}
	}
}
