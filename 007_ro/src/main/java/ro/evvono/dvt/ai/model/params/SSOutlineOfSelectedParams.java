package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

import ro.evvono.dvt.ai.model.SnippetOutlineOfSelectedType;

/**
 * Which element around the editor selection is outlined.
 */
public class SSOutlineOfSelectedParams {

	@SerializedName("selectedType")
	public SnippetOutlineOfSelectedType selectedType;

	public SSOutlineOfSelectedParams(SnippetOutlineOfSelectedType selectedType) {
		this.selectedType = selectedType;
	}

}
