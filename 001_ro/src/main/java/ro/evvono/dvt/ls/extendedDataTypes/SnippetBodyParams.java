package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

public class SnippetBodyParams {

    @SerializedName("label")
    private String label;

    /**
     * Plain text; unlike SpecadorLanguageKind, nothing restricts its values.
     */
    @SerializedName("language")
    private String language;

    public SnippetBodyParams(String label, String language) {
        this.label = label;
        this.language = language;
    }
}
