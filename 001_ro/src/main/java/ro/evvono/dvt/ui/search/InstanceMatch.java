package ro.evvono.dvt.ui.search;

import ro.evvono.dvt.model.reflection.ParserPath;

/**
 * An instance of a searched design element: where it stands and the type name written there.
 */
public class InstanceMatch {

	private final ParserPath parserPath;
	/**
	 * For an escaped name the written form is one character longer than text: text "bus" is
	 * written "\bus", four characters, so a span taken from text length must add one.
	 */
	private final int startOffset;
	private final int endOffset;
	/**
	 * Both lines are -1 when unknown; check before using them as line indexes.
	 */
	private final int startLine;
	private final int endLine;
	private final String text;
	private final boolean escaped;

	/**
	 * @param startLine -1 when not known
	 * @param endLine   -1 when not known
	 * @param escaped   whether the name is an escaped identifier, written with one more character
	 *                  (the leading backslash) than the text
	 */
	public InstanceMatch(ParserPath parserPath, int startOffset, int endOffset, int startLine, int endLine, String text,
			boolean escaped) {
		this.parserPath = parserPath;
		this.startOffset = startOffset;
		this.endOffset = endOffset;
		this.startLine = startLine;
		this.endLine = endLine;
		this.text = text;
		this.escaped = escaped;
	}

	public ParserPath getParserPath() {
		return parserPath;
	}

	public int getStartOffset() {
		return startOffset;
	}

	public int getEndOffset() {
		return endOffset;
	}

	public int getStartLine() {
		return startLine;
	}

	public int getEndLine() {
		return endLine;
	}

	public String getText() {
		return text;
	}

	public boolean isEscaped() {
		return escaped;
	}
}
