package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

import ro.evvono.dvt.ai.model.SnippetSelectionType;

/**
 * What part of the active editor is taken as the selection; the cursor is marked in it when
 * indicateCursorPosition is set.
 */
public class SSSelectedParams {

	/**
	 * A null selectionType is left out of the JSON, since Gson skips null fields by default.
	 */
	@SerializedName("selectionType")
	public SnippetSelectionType selectionType;

	@SerializedName("indicateCursorPosition")
	public boolean indicateCursorPosition;

	public SSSelectedParams(SnippetSelectionType selectionType, boolean indicateCursorPosition) {
		this.selectionType = selectionType;
		this.indicateCursorPosition = indicateCursorPosition;
	}

}
