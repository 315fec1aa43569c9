package ro.evvono.dvt.ai.model.responses;

import com.google.gson.annotations.SerializedName;

/**
 * Comment syntax of the active editor's language.
 */
public class GetActiveEditorInfoResponse {

	@SerializedName("singleLineComment")
	public String singleLineComment;

	@SerializedName("blockComment")
	public String blockComment;

	/**
	 * Either argument may be null; Gson then leaves that field out of the JSON.
	 */
	public GetActiveEditorInfoResponse(String singleLineComment, String blockComment) {
		this.singleLineComment = singleLineComment;
		this.blockComment = blockComment;
	}

}
