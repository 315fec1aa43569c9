package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

/**
 * Filled by Gson from the request; a missing offset reads as 0 and a missing content as null.
 */
public class AdditionalArgumentsCompletionRequestParams {

    @SerializedName("content")
    private String content;

    @SerializedName("offset")
    private int offset;

    public String getContent() {
        return content;
    }

    public int getOffset() {
        return offset;
    }
}
