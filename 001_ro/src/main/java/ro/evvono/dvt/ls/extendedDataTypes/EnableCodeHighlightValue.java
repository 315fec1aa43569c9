package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

/**
 * Every flag absent from the JSON reads as false.
 */
public class EnableCodeHighlightValue {

    @SerializedName("preprocessedCodeEnabled")
    private boolean preprocessedCodeEnabled;

    @SerializedName("generatedCodeEnabled")
    private boolean generatedCodeEnabled;

    @SerializedName("elaboration")
    private boolean elaboration;

    @SerializedName("inactiveCode")
    private boolean inactiveCode;

    @SerializedName("syntactic")
    private boolean syntactic;

    @SerializedName("semantic")
    private boolean semantic;

    public boolean isPreprocessedCodeEnabled() {
        return preprocessedCodeEnabled;
    }

    public boolean isGeneratedCodeEnabled() {
        return generatedCodeEnabled;
    }

    public boolean isElaboration() {
        return elaboration;
    }

    public boolean isInactiveCode() {
        return inactiveCode;
    }

    public boolean isSyntactic() {
        return syntactic;
    }

    public boolean isSemantic() {
        return semantic;
    }
}
