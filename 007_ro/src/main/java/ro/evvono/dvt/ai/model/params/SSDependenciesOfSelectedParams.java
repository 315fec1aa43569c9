package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

import ro.evvono.dvt.ai.model.DependenciesExpansionStrategy;
import ro.evvono.dvt.ai.model.SnippetDependenciesOfSelectedType;

/**
 * Dependencies of the element selected in the active editor, expanded by expansionStrategy until
 * charCountLimit characters are used; wrapping and separator counts are what each dependency and
 * each gap between them cost.
 */
public class SSDependenciesOfSelectedParams {

	@SerializedName("selectedType")
	public SnippetDependenciesOfSelectedType selectedType;

	@SerializedName("expansionStrategy")
	public DependenciesExpansionStrategy expansionStrategy;

	@SerializedName("wrappingCharCount")
	public int wrappingCharCount;

	@SerializedName("separatorCharCount")
	public int separatorCharCount;

	/**
	 * Ints are always serialized, so a zero limit goes out as 0 rather than being left out of the
	 * JSON.
	 */
	@SerializedName("charCountLimit")
	public int charCountLimit;

	public SSDependenciesOfSelectedParams(SnippetDependenciesOfSelectedType selectedType, DependenciesExpansionStrategy expansionStrategy, int wrappingCharCount, int separatorCharCount, int charCountLimit) {
		this.selectedType = selectedType;
		this.expansionStrategy = expansionStrategy;
		this.wrappingCharCount = wrappingCharCount;
		this.separatorCharCount = separatorCharCount;
		this.charCountLimit = charCountLimit;
	}

}
