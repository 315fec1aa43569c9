package ro.evvono.dvt.ui.editor.formatter.util;

/**
 * Splits a string in lines.
 * 
 * Handles \r, \n, \r\n properly.
 * 
 * To keep positions very basic, the class keeps the position of the end of the each line,
 * before the line delimiter.
 */
public class CFNLSplitter {

	/** current text position of end of current line */
	private int lineEndOffset;
	/** next text position */
	private int endOffset;
	/** text to parse. */
	private CharSequence text;

	/** line delimiter. */
	private String lineDelimiter;

	public CFNLSplitter(CharSequence text) {
		super();

		this.text = text;

		this.endOffset = 0;
		this.lineEndOffset = 0;

	}

	/**
	 * Advances one line from the next offset. Returns false when no delimiter remains, so a last
	 * line without a delimiter is never reported. For "a\r\nb", lineEndOffset is 1 and the next
	 * offset is 3.
	 */
	public boolean findNextLine() {
		if (text == null) {
			return false;
		}

		char ch;
		int n = text.length();

		for (int i = endOffset; i < n; i++) {
			ch = text.charAt(i);

			if (ch == '\r') {
				this.lineEndOffset = i;
				this.endOffset = i + 1;

				// A \r followed by \n counts as one delimiter, so \r\n does not yield an empty
				// line in between.
				if ((i < n - 1) && (text.charAt(i + 1) == '\n')) {
					this.lineDelimiter = "\r\n";
					this.endOffset++;

					i++;

				} else {
					this.lineDelimiter = "\r";
				}

				return true;

			} else if (ch == '\n') {
				this.lineEndOffset = i;
				this.endOffset = i + 1;
				this.lineDelimiter = "\n";
				return true;
			}

		}

		return false;

	}

	public int getNextOffset() {
		return endOffset;
	}

	public int getLineEndOffset() {
		return lineEndOffset;
	}

	public String getLineDelimiter() {
		return lineDelimiter;
	}

}
