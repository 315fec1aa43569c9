package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

/**
 * Language of a documentation library; the client sends the lower-case name.
 */
public enum SpecadorLanguageKind {
	/**
	 * The annotation sets the JSON value. Keep it equal to the constructor argument so getLanguage
	 * matches what is sent.
	 */
	@SerializedName("vlog")
	VLOG("vlog"),
	@SerializedName("vhdl")
	VHDL("vhdl"),
	@SerializedName("misc")
	MISC("misc");

	private final String language;

	SpecadorLanguageKind(String language) {
		this.language = language;
	}

	public String getLanguage() {
		return language;
	}
}
