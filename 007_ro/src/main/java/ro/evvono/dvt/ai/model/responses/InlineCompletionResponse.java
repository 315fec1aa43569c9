package ro.evvono.dvt.ai.model.responses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Code proposals for the cursor position.
 */
public class InlineCompletionResponse {

	@SerializedName("proposals")
	public List<String> proposals;

	/**
	 * An absent proposals field leaves the list null rather than empty.
	 */
	public InlineCompletionResponse() {
	}

}
