package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

/**
 * Asks for the design hierarchy (dhContext true) or the verification hierarchy around the
 * active editor, expanded topExpandLevels up and bottomExpandLevels down.
 */
public class SSDHVHContextParams {

	/**
	 * A primitive boolean, so it is always sent: false asks for the verification hierarchy rather
	 * than being omitted.
	 */
	@SerializedName("dhContext")
	public boolean dhContext;

	@SerializedName("topExpandLevels")
	public int topExpandLevels;

	@SerializedName("bottomExpandLevels")
	public int bottomExpandLevels;

	public SSDHVHContextParams(boolean dhContext, int topExpandLevels, int bottomExpandLevels) {
		this.dhContext = dhContext;
		this.topExpandLevels = topExpandLevels;
		this.bottomExpandLevels = bottomExpandLevels;
	}

}
