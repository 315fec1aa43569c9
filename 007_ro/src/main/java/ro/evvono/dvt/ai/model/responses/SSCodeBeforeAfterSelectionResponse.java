package ro.evvono.dvt.ai.model.responses;

import com.google.gson.annotations.SerializedName;

import ro.evvono.dvt.ai.model.CodeSnippet;

/**
 * Code before or after the editor selection.
 */
public class SSCodeBeforeAfterSelectionResponse {

	@SerializedName("codeSnippet")
	public CodeSnippet codeSnippet;

	/**
	 * The snippet is kept as passed; a null one is left out of the JSON.
	 */
	public SSCodeBeforeAfterSelectionResponse(CodeSnippet codeSnippet) {
		this.codeSnippet = codeSnippet;
	}

}
