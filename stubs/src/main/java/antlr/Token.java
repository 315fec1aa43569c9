// Stands in for the served antlr 2.7.7 class antlr.Token, with the members the code calls that the
// served build lacks: the token's character offset in its input (getOffset, setOffset), its length
// (getLength) and getVirtualOffset. It shadows the jar's class, so it keeps every member that the
// jar's own classes (CommonToken, CharScanner, the lexers and code generators) use of it.
package antlr;

/**
 * A token: its type, plus the text, position and offset that subclasses keep. This base class
 * keeps only the type and the character offset; line, column and text are kept by CommonToken.
 */
public class Token implements Cloneable {
	public static final int MIN_USER_TYPE = 4;
	public static final int NULL_TREE_LOOKAHEAD = 3;
	public static final int INVALID_TYPE = 0;
	public static final int EOF_TYPE = 1;
	public static final int SKIP = -1;

	/** The token type */
	protected int type = INVALID_TYPE;

	/** The character offset of the token's first character in its input */
	private int offset;

	/** Returned when no token can be had */
	public static Token badToken = new Token(INVALID_TYPE, "<no text>");

	public Token() {
	}

	public Token(int t) {
		type = t;
	}

	public Token(int t, String txt) {
		type = t;
		setText(txt);
	}

	public int getColumn() {
		return 0;
	}

	public int getLine() {
		return 0;
	}

	public String getFilename() {
		return null;
	}

	public void setFilename(String name) {
	}

	public String getText() {
		return "<no text>";
	}

	public void setText(String t) {
	}

	public void setColumn(int c) {
	}

	public void setLine(int l) {
	}

	public int getType() {
		return type;
	}

	public void setType(int t) {
		type = t;
	}

	/** The character offset of the token's first character in its input */
	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	/** The number of characters of the token: the length of its text, 0 without text */
	public int getLength() {
		String text = getText();
		return text == null ? 0 : text.length();
	}

	/**
	 * The offset of the token in the text after macro expansion; -1 here, as a plain token is not
	 * made by expansion. Tokens of the preprocessing lexers keep their own.
	 */
	public int getVirtualOffset() {
		return -1;
	}

	public String toString() {
		return "[\"" + getText() + "\",<" + type + ">]";
	}
}
