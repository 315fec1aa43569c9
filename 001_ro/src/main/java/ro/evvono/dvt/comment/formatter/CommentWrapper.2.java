package ro.evvono.dvt.comment.formatter;

/**
 * One section of a comment, its kind fixed at construction and its text replaced as formatting
 * proceeds.
 */
public class CommentWrapper {

	/**
	 * Supported types of elements in a comment.
	 */
	public enum CommentElement {
		/**
		 * Plain text.
		 */
		TEXT,

		/**
		 * WaveDrom diagram.
		 */
		WAVEDROM,

		/**
		 * DVT diagram.
		 */
		CUSTOM_DIAGRAM
	}

	private CommentElement kind;
	private String text;
	/**
	 * Holds the normalized source text of a TEXT section before conversion; stays null for diagram
	 * sections.
	 */
	private String extra;

	public CommentWrapper(CommentElement kind, String text) {
		this.kind = kind;
		this.text = text;
	}

	public CommentElement getKind() {
		return kind;
	}

	public String getText() {
		return text;
	}

	protected void setText(String text) {
		this.text = text;
	}

	public String getExtra() {
		return extra;
	}

	protected void setExtra(String extra) {
		this.extra = extra;
	}

}
