package ro.evvono.dvt.ls.ai.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

/**
 * Gson payload of a location and a LaTeX file path, sent under the fields' own names.
 */
public class GenerateLivePreviewParams {

    @SerializedName("whitelistedLocation")
    private String whitelistedLocation;

    @SerializedName("latexFilePath")
    private String latexFilePath;

    public GenerateLivePreviewParams(String whitelistedLocation, String latexFilePath) {
        this.whitelistedLocation = whitelistedLocation;
        this.latexFilePath = latexFilePath;
    }
}
