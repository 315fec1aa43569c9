// Stands in for the served antlr 2.7.7 class antlr.CharScanner, with the member the code calls that
// the served build lacks: getOffset(), the character offset of the scanner in its input. The tokens
// it makes carry the offset of their first character (Token.setOffset), which the code reads back
// with getOffset() on tokens and AST nodes. It shadows the jar's class, so it keeps every member that
// the jar's own classes (ANTLRHashString, MismatchedCharException, the debugging scanner, the tool's
// lexers) use of it.
package antlr;

import java.util.Hashtable;

import antlr.collections.impl.BitSet;

/**
 * Base of the lexers: character look-ahead and matching, the text of the token being read, line,
 * column and character offset, the literals table and the making of tokens.
 */
public abstract class CharScanner implements TokenStream {
	static final char NO_CHAR = 0;

	public static final char EOF_CHAR = (char) -1;

	/** Text of the token being read */
	protected ANTLRStringBuffer text;

	/** Whether consumed characters go into the token text */
	protected boolean saveConsumedInput = true;

	/** The class of the tokens made */
	protected Class tokenObjectClass;

	protected boolean caseSensitive = true;

	protected boolean caseSensitiveLiterals = true;

	/** Text of the keywords to their token types */
	protected Hashtable literals;

	protected int tabsize = 8;

	/** The token made by the last rule */
	protected Token _returnToken = null;

	/** Reused to look the token text up in the literals table */
	protected ANTLRHashString hashString;

	protected LexerSharedInputState inputState;

	protected boolean commitToPath = false;

	/** Nesting of rules while tracing */
	protected int traceDepth = 0;

	/** Characters consumed outside of guessing: the offset of the next character */
	private int offset;

	/** The offset where the token being read starts */
	private int tokenStartOffset;

	public CharScanner() {
		text = new ANTLRStringBuffer();
		hashString = new ANTLRHashString(this);
		setTokenObjectClass("antlr.CommonToken");
	}

	public CharScanner(InputBuffer cb) {
		this();
		inputState = new LexerSharedInputState(cb);
	}

	public CharScanner(LexerSharedInputState sharedState) {
		this();
		inputState = sharedState;
	}

	public void append(char c) {
		if (saveConsumedInput) {
			text.append(c);
		}
	}

	public void append(String s) {
		if (saveConsumedInput) {
			text.append(s);
		}
	}

	public void commit() {
		inputState.input.commit();
	}

	/**
	 * Moves on by one character. Outside of guessing the character goes into the token text and
	 * the column and offset advance.
	 */
	public void consume() throws CharStreamException {
		if (inputState.guessing == 0) {
			char c = LA(1);
			append(caseSensitive ? c : inputState.input.LA(1));
			if (c == '\t') {
				tab();
			} else {
				inputState.column++;
			}
			// Unlike antlr 2.7.7, consume also counts the offset. Like the column, it stays put
			// while guessing.
			offset++;
		}
		inputState.input.consume();
	}

	/** Consumes characters up to c or the end of input */
	public void consumeUntil(int c) throws CharStreamException {
		while (LA(1) != EOF_CHAR && LA(1) != c) {
			consume();
		}
	}

	/** Consumes characters up to one of the set or the end of input */
	public void consumeUntil(BitSet set) throws CharStreamException {
		while (LA(1) != EOF_CHAR && !set.member(LA(1))) {
			consume();
		}
	}

	public boolean getCaseSensitive() {
		return caseSensitive;
	}

	public final boolean getCaseSensitiveLiterals() {
		return caseSensitiveLiterals;
	}

	public int getColumn() {
		return inputState.column;
	}

	public void setColumn(int c) {
		inputState.column = c;
	}

	public boolean getCommitToPath() {
		return commitToPath;
	}

	public String getFilename() {
		return inputState.filename;
	}

	public InputBuffer getInputBuffer() {
		return inputState.input;
	}

	public LexerSharedInputState getInputState() {
		return inputState;
	}

	public void setInputState(LexerSharedInputState state) {
		inputState = state;
	}

	public int getLine() {
		return inputState.line;
	}

	/** The character offset in the input of the next character to read */
	public int getOffset() {
		return offset;
	}

	/** Text of the token being read */
	public String getText() {
		return text.toString();
	}

	public Token getTokenObject() {
		return _returnToken;
	}

	/** The i-th character of look-ahead, lower-cased when not case sensitive */
	public char LA(int i) throws CharStreamException {
		char c = inputState.input.LA(i);
		return caseSensitive ? c : toLower(c);
	}

	/**
	 * Makes a token of the given type that starts where the token being read started: its line,
	 * column and character offset.
	 */
	protected Token makeToken(int t) {
		try {
			Token tok = (Token) tokenObjectClass.newInstance();
			tok.setType(t);
			tok.setColumn(inputState.tokenStartColumn);
			tok.setLine(inputState.tokenStartLine);
			// antlr 2.7.7 sets only the type, line and column here; this stub also gives the token
			// the offset that resetText took.
			tok.setOffset(tokenStartOffset);
			return tok;
		} catch (InstantiationException ie) {
			panic("can't instantiate token: " + tokenObjectClass);
		} catch (IllegalAccessException iae) {
			panic("Token class is not accessible" + tokenObjectClass);
		}
		return Token.badToken;
	}

	public int mark() {
		return inputState.input.mark();
	}

	public void match(char c) throws MismatchedCharException, CharStreamException {
		if (LA(1) != c) {
			throw withRange(new MismatchedCharException(LA(1), c, false, this));
		}
		consume();
	}

	public void match(BitSet b) throws MismatchedCharException, CharStreamException {
		if (!b.member(LA(1))) {
			throw withRange(new MismatchedCharException(LA(1), b, false, this));
		}
		consume();
	}

	public void match(String s) throws MismatchedCharException, CharStreamException {
		for (int i = 0; i < s.length(); i++) {
			if (LA(1) != s.charAt(i)) {
				throw withRange(new MismatchedCharException(LA(1), s.charAt(i), false, this));
			}
			consume();
		}
	}

	public void matchNot(char c) throws MismatchedCharException, CharStreamException {
		if (LA(1) == c) {
			throw withRange(new MismatchedCharException(LA(1), c, true, this));
		}
		consume();
	}

	public void matchRange(char c1, char c2) throws MismatchedCharException, CharStreamException {
		if (LA(1) < c1 || LA(1) > c2) {
			throw withRange(new MismatchedCharException(LA(1), c1, c2, false, this));
		}
		consume();
	}

	/** The error covers the character in error, at the scanner's offset */
	private MismatchedCharException withRange(MismatchedCharException e) {
		// antlr 2.7.7 throws these errors without a range. While guessing, the offset does not
		// move, so the range then points where guessing began.
		e.setRange(offset, 1);
		return e;
	}

	/** Counts a line; the column starts again at 1 */
	public void newline() {
		inputState.line++;
		inputState.column = 1;
	}

	/** Moves the column to the next tab stop */
	public void tab() {
		int c = getColumn();
		setColumn(((c - 1) / tabsize + 1) * tabsize + 1);
	}

	public void setTabSize(int size) {
		tabsize = size;
	}

	public int getTabSize() {
		return tabsize;
	}

	public void panic() {
		System.err.println("CharScanner: panic");
		Utils.error("");
	}

	public void panic(String s) {
		System.err.println("CharScanner; panic: " + s);
		Utils.error(s);
	}

	public void reportError(RecognitionException ex) {
		System.err.println(ex);
	}

	public void reportError(String s) {
		System.err.println(getFilename() == null ? "error: " + s : getFilename() + ": error: " + s);
	}

	public void reportWarning(String s) {
		System.err.println(getFilename() == null ? "warning: " + s : getFilename() + ": warning: " + s);
	}

	/** Starts the text of a new token here: its line, column and offset */
	public void resetText() {
		text.setLength(0);
		inputState.tokenStartColumn = inputState.column;
		inputState.tokenStartLine = inputState.line;
		// antlr 2.7.7 resets only the text, line and column here.
		tokenStartOffset = offset;
	}

	public void rewind(int pos) {
		inputState.input.rewind(pos);
	}

	public void setCaseSensitive(boolean t) {
		caseSensitive = t;
	}

	public void setCommitToPath(boolean commit) {
		commitToPath = commit;
	}

	public void setFilename(String f) {
		inputState.filename = f;
	}

	public void setLine(int line) {
		inputState.line = line;
	}

	public void setText(String s) {
		resetText();
		text.append(s);
	}

	public void setTokenObjectClass(String cl) {
		try {
			tokenObjectClass = Utils.loadClass(cl);
		} catch (ClassNotFoundException ce) {
			panic("ClassNotFoundException: " + cl);
		}
	}

	/** The keyword type of the token text, or ttype when the text is no keyword */
	public int testLiteralsTable(int ttype) {
		hashString.setBuffer(text.getBuffer(), text.length());
		Integer literalsIndex = (Integer) literals.get(hashString);
		return literalsIndex != null ? literalsIndex.intValue() : ttype;
	}

	/** The keyword type of someText, or ttype when it is no keyword */
	public int testLiteralsTable(String someText, int ttype) {
		Integer literalsIndex = (Integer) literals.get(new ANTLRHashString(someText, this));
		return literalsIndex != null ? literalsIndex.intValue() : ttype;
	}

	public char toLower(char c) {
		return Character.toLowerCase(c);
	}

	public void traceIndent() {
		for (int i = 0; i < traceDepth; i++) {
			System.out.print(" ");
		}
	}

	public void traceIn(String rname) throws CharStreamException {
		traceDepth++;
		traceIndent();
		System.out.println("> lexer " + rname + "; c==" + LA(1));
	}

	public void traceOut(String rname) throws CharStreamException {
		traceIndent();
		System.out.println("< lexer " + rname + "; c==" + LA(1));
		traceDepth--;
	}

	/** Called at the end of input; does nothing unless a lexer overrides it */
	public void uponEOF() throws TokenStreamException, CharStreamException {
	}
}
