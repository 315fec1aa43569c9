// Stands in for the served antlr 2.7.7 class antlr.RecognitionException, with the members the code
// calls that the served build lacks: the character offset and length of the text in error
// (getOffset, getLength). It shadows the jar's class, so it keeps every member that the jar's own
// classes (its subclasses, the tool's parsers, TreeParser) use of it.
package antlr;

/**
 * A syntax error: the message, the file, line and column, and the character range in error when
 * the thrower knows it (offset -1 and length 0 when it does not).
 */
public class RecognitionException extends ANTLRException {
	public String fileName;
	public int line;
	public int column;

	/** Character offset of the text in error in its input, -1 when not known */
	private int offset = -1;

	/** Number of characters in error, 0 when not known */
	private int length;

	public RecognitionException() {
		this("parsing error", null, -1, -1);
	}

	public RecognitionException(String s) {
		this(s, null, -1, -1);
	}

	/** Without a column */
	public RecognitionException(String s, String fileName, int line) {
		this(s, fileName, line, -1);
	}

	public RecognitionException(String s, String fileName, int line, int column) {
		super(s);
		this.fileName = fileName;
		this.line = line;
		this.column = column;
	}

	/** With the character range in error */
	public RecognitionException(String s, String fileName, int line, int column, int offset, int length) {
		this(s, fileName, line, column);
		setRange(offset, length);
	}

	public String getFilename() {
		return fileName;
	}

	public int getLine() {
		return line;
	}

	public int getColumn() {
		return column;
	}

	/** Character offset of the text in error, -1 when not known */
	public int getOffset() {
		return offset;
	}

	/** Number of characters in error, 0 when not known */
	public int getLength() {
		return length;
	}

	/** Records the character range in error */
	public void setRange(int offset, int length) {
		this.offset = offset;
		this.length = length;
	}

	/** The message, as getMessage gives it */
	public String getErrorMessage() {
		return getMessage();
	}

	public String toString() {
		return FileLineFormatter.getFormatter().getFormatString(fileName, line, column) + getMessage();
	}
}
