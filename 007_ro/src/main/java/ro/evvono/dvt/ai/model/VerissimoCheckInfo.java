/*
 * Gson-mapped description of a check: a title, a description, a parameter info array, and text
 * examples that are allowed and not allowed, each with a getter and setter. The no-argument
 * constructor leaves every field null so the setters can fill them later.
 */
package ro.evvono.dvt.ai.model;

import com.google.gson.annotations.SerializedName;

public class VerissimoCheckInfo {
    @SerializedName("title")
    private String title;

    @SerializedName("description")
    private String description;

    /**
     * The field is serialized under parametersInfo, while the constructor and accessors call it
     * parameters. The accessors pass the array reference in and out, so a caller's changes to its
     * elements show in this object.
     */
    @SerializedName("parametersInfo")
    private VerissimoParameterInfo[] parametersInfo;

    @SerializedName("allowedExamples")
    private String allowedExamples;

    @SerializedName("notAllowedExamples")
    private String notAllowedExamples;

    public VerissimoCheckInfo() { }

    public VerissimoCheckInfo(String title,
                              String description,
                              VerissimoParameterInfo[] parameters,
                              String allowedExamples,
                              String notAllowedExamples) {
        this.title = title;
        this.description = description;
        this.parametersInfo = parameters;
        this.allowedExamples = allowedExamples;
        this.notAllowedExamples = notAllowedExamples;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setParameters(VerissimoParameterInfo[] parameters) {
        this.parametersInfo = parameters;
    }

    public VerissimoParameterInfo[] getParameters() {
        return parametersInfo;
    }

    public void setAllowedExamples(String allowedExamples) {
        this.allowedExamples = allowedExamples;
    }

    public String getAllowedExamples() {
        return allowedExamples;
    }

    public void setNotAllowedExamples(String notAllowedExamples) {
        this.notAllowedExamples = notAllowedExamples;
    }

    public String getNotAllowedExamples() {
        return notAllowedExamples;
    }
}
