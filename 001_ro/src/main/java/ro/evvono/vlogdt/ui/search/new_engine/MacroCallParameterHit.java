package ro.evvono.vlogdt.ui.search.new_engine;

/**
 * This stores information about a specific search hit inside a macro call parameter
 */
public class MacroCallParameterHit {
	// the text to search
	private String fText;

	// the offset inside the actual document
	private int fOffset;

	/**
	 * The offset is absolute in the document, not relative to the macro call text.
	 */
	public MacroCallParameterHit(String text, int offset) {
		super();
		this.fText = text;
		this.fOffset = offset;
	}

	/**
	 * @return the text
	 */
	public String getText() {
		return fText;
	}

	/**
	 * @return the offset
	 */
	public int getOffset() {
		return fOffset;
	}
}
