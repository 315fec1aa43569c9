package ro.evvono.dvt.ai.model.responses;

import com.google.gson.annotations.SerializedName;

public class ReadFileResponse {

    @SerializedName("content")
    public String content;

    // the full file path of the file that was read
    @SerializedName("fullPath")
    public String fullPath;

    /**
     * No-argument constructor leaving both fields null.
     */
    public ReadFileResponse() {
    }

    public ReadFileResponse(String content, String fullPath) {
        this.content = content;
        this.fullPath = fullPath;
    }

}
