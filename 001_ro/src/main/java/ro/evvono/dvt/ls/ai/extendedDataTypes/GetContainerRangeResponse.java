package ro.evvono.dvt.ls.ai.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

/**
 * Gson response giving a file path with its start and end line.
 */
public class GetContainerRangeResponse {

    @SerializedName("path")
    private String path;

    @SerializedName("startLine")
    private int startLine;

    @SerializedName("endLine")
    private int endLine;

    public GetContainerRangeResponse(String path, int startLine, int endLine) {
        this.path = path;
        this.startLine = startLine;
        this.endLine = endLine;
    }
}
