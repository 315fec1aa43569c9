package ro.evvono.dvt.ai.model.responses;

import com.google.gson.annotations.SerializedName;

/**
 * Single-line comment start of the asked language.
 */
public class GetLanguageInfoResponse {

	@SerializedName("singleLineComment")
	public String singleLineComment;

	/**
	 * A null comment start is omitted from the JSON under Gson's default settings.
	 */
	public GetLanguageInfoResponse(String singleLineComment) {
		this.singleLineComment = singleLineComment;
	}

}
