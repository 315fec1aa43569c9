/*
 * Holds one segment of a split comment. Its kind is fixed at construction. The formatter replaces
 * the content with converted output and sets the source text for text segments only; the setters
 * are protected to limit who may change them.
 */
package ro.evvono.dvt.comment.formatter;

/**
 * wrapper for comments that need other processing along simple text processing, such as diagrams.
 */
public class CommentWrapper {
	
	public enum CommentElement {
		TEXT,
		WAVEDROM,
		CUSTOM_DIAGRAM;
	}

	private CommentElement element;
	
	private String content;
	
	/**
	 * This stays null for diagram segments, because the formatter records source text only for
	 * TEXT wrappers.
	 */
	private String sourceText;

	public CommentWrapper(CommentElement element, String content) {
		this.element = element;
		this.content = content;
	}

	public CommentElement getElement() {
		return element;
	}
	
	public String getContent() {
		return content;
	}
	
	protected void setContent(String content) {
		this.content = content;
	}
	
	public String getSourceText() {
		return sourceText;
	}
	
	protected void setSourceText(String sourceText) {
		this.sourceText = sourceText;
	}


	private CommentElement kind;
	private String text;
	private String extra;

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
