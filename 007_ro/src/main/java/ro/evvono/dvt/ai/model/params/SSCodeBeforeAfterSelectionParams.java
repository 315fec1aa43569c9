package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

/**
 * How many lines before or after the editor selection are wanted.
 */
public class SSCodeBeforeAfterSelectionParams {

	/**
	 * A primitive, so it is always serialized; zero goes out as 0, never left out.
	 */
	@SerializedName("maxNumberOfLines")
	public int maxNumberOfLines;

	public SSCodeBeforeAfterSelectionParams(int maxNumberOfLines) {
		this.maxNumberOfLines = maxNumberOfLines;
	}

	public int getMaxNumberOfLines() {
		return maxNumberOfLines;
	}

}
