package ro.evvono.dvt.ui.editor.formatter.util;

/**
 * Whitespace helpers of the formatter; indents are counted in columns.
 */
public class CFUtilsCommon {

	/**
	 * Protected, so only subclasses and classes of this package can create it.
	 */
	protected CFUtilsCommon() {
	}

	/**
	 * @return count spaces, an empty string for a count below one
	 */
	public String getSpaces(int count) {
		StringBuilder sb = new StringBuilder();
		// A count of zero or below runs no iteration and gives the empty string; getSpaces(3)
		// gives three spaces.
		for (int i = 0; i < count; i++) {
			sb.append(' ');
		}
		return sb.toString();
	}

	/**
	 * @return the whitespace that fills the given number of columns
	 */
	public String getWhitespace(int columns) {
		return getSpaces(columns);
	}

	/**
	 * @return the text that indents a line to the given column
	 */
	public String getIndentString(int column) {
		return getSpaces(column);
	}
}
