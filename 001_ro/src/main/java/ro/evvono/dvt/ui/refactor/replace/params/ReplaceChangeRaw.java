package ro.evvono.dvt.ui.refactor.replace.params;

/**
 * One replacement in a file: the lines startLine to endLine (1-based, both included) become the new
 * text. An end line before the start line replaces nothing: the text is inserted before the start
 * line.
 */
public class ReplaceChangeRaw {

	private final int startLine;
	private final int endLine;
	private final String newText;

	/**
	 * No check here; when applied, lines outside the file are clamped into it.
	 */
	public ReplaceChangeRaw(int startLine, int endLine, String newText) {
		this.startLine = startLine;
		this.endLine = endLine;
		this.newText = newText;
	}

	public int getStartLine() {
		return startLine;
	}

	public int getEndLine() {
		return endLine;
	}

	public String getNewText() {
		return newText;
	}
}
