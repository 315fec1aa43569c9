package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

import ro.evvono.dvt.ai.model.DependenciesExpansionStrategy;

/**
 * Dependencies of a symbol named by a query, with the same expansion limits as for the selected
 * element.
 */
public class SSDependenciesOfSymbolParams {

	/**
	 * Only this field differs from SSDependenciesOfSelectedParams; the other four keep the same
	 * JSON names and meanings.
	 */
	@SerializedName("symbolName")
	public String symbolName;

	@SerializedName("expansionStrategy")
	public DependenciesExpansionStrategy expansionStrategy;

	@SerializedName("wrappingCharCount")
	public int wrappingCharCount;

	@SerializedName("separatorCharCount")
	public int separatorCharCount;

	@SerializedName("charCountLimit")
	public int charCountLimit;

	public SSDependenciesOfSymbolParams(String symbolName, DependenciesExpansionStrategy expansionStrategy, int wrappingCharCount, int separatorCharCount, int charCountLimit) {
		this.symbolName = symbolName;
		this.expansionStrategy = expansionStrategy;
		this.wrappingCharCount = wrappingCharCount;
		this.separatorCharCount = separatorCharCount;
		this.charCountLimit = charCountLimit;
	}

}
