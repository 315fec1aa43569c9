package ro.evvono.dvt.diagrams.wavedrom;

import ro.evvono.dvt.diagrams.javascript.JavascriptDiagramPayload;

/**
 * A WaveDrom description (or its rendering) taken from a comment or a description file.
 */
public class WavedromPayload implements JavascriptDiagramPayload {

	private final String content;

	public WavedromPayload(String content) {
		this.content = content;
	}

	@Override
	public String getContent() {
		return content;
	}

	@Override
	public boolean isValid() {
		// Null, empty or whitespace-only content is invalid.
		return content != null && !content.trim().isEmpty();
	}
}
