package ro.evvono.dvt.diagrams.mermaid;

import ro.evvono.dvt.diagrams.javascript.JavascriptDiagramPayload;

/**
 * A Mermaid description taken from a comment.
 */
public class MermaidPayload implements JavascriptDiagramPayload {

	private final String content;

	public MermaidPayload(String content) {
		this.content = content;
	}

	@Override
	public String getContent() {
		return content;
	}

	@Override
	public boolean isValid() {
		// Null or whitespace-only content is invalid, so isSuccess is false for a blank block.
		return content != null && !content.trim().isEmpty();
	}
}
