package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

/**
 * Recently edited code sections: at most maxNumberOfHotspots, only from open editors when
 * onlyOpenEditors is set, leaving out the active editor when excludeActiveEditor is set.
 */
public class SSEditorsHotspotsParams {

	@SerializedName("maxNumberOfHotspots")
	public int maxNumberOfHotspots;

	/**
	 * Both flags are primitives and always sent; false for onlyOpenEditors does not restrict
	 * hotspots to open editors.
	 */
	@SerializedName("onlyOpenEditors")
	public boolean onlyOpenEditors;

	@SerializedName("excludeActiveEditor")
	public boolean excludeActiveEditor;

	public SSEditorsHotspotsParams(int maxNumberOfHotspots, boolean onlyOpenEditors, boolean excludeActiveEditor) {
		this.maxNumberOfHotspots = maxNumberOfHotspots;
		this.onlyOpenEditors = onlyOpenEditors;
		this.excludeActiveEditor = excludeActiveEditor;
	}

}
