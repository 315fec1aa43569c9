/*
 * Describes a check with a title, a description, an array of parameter descriptions, and example
 * text split into allowed and not-allowed. Gson serializes all five under those names.
 * VerissimoFailureExplainArgs embeds it next to the failure itself.
 */
package ro.evvono.dvt.ai.model;

import com.google.gson.annotations.SerializedName;

public class VerissimoCheckInfo {

    @SerializedName("title")
    private String title;

    @SerializedName("description")
    private String description;

    /**
     * An array, not a list. The getter returns this same array, so edits made through it change
     * this object.
     */
    @SerializedName("parametersInfo")
    private VerissimoParameterInfo[] parametersInfo;

    /**
     * Each group of examples is kept as one string, not as a list.
     */
    @SerializedName("allowedExamples")
    private String allowedExamples;

    @SerializedName("notAllowedExamples")
    private String notAllowedExamples;

    /**
     * Leaves every field null, for callers that fill it through the setters.
     */
    public VerissimoCheckInfo() {

    }

    public VerissimoCheckInfo(String title, String description, VerissimoParameterInfo[] parametersInfo,
            String allowedExamples, String notAllowedExamples) {

        this.title = title;
        this.description = description;
        this.parametersInfo = parametersInfo;
        this.allowedExamples = allowedExamples;
        this.notAllowedExamples = notAllowedExamples;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return this.title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return this.description;
    }

    public void setParametersInfo(VerissimoParameterInfo[] parametersInfo) {
        this.parametersInfo = parametersInfo;
    }

    public VerissimoParameterInfo[] getParametersInfo() {
        return this.parametersInfo;
    }

    public void setAllowedExamples(String allowedExamples) {
        this.allowedExamples = allowedExamples;
    }

    public String getAllowedExamples() {
        return this.allowedExamples;
    }

    public void setNotAllowedExamples(String notAllowedExamples) {
        this.notAllowedExamples = notAllowedExamples;
    }

    public String getNotAllowedExamples() {
        return this.notAllowedExamples;
    }
}
