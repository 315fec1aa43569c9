package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

public class TransferResourceResponse {

    /**
     * Reads false when the key is absent, so a missing flag counts as failure.
     */
    @SerializedName("success")
    private boolean success;

    @SerializedName("filePath")
    private String filePath;

    @SerializedName("content")
    private String content;

    public boolean isSuccess() {
        return success;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getContent() {
        return content;
    }
}
