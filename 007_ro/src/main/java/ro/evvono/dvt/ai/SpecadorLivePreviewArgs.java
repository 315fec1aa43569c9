/*
 * Holds the arguments of a Specador live preview request as public fields, which Gson maps to the
 * JSON keys given by the annotations. The constructors fill different subsets: the element and
 * file only, those plus an existing comment, or those plus a user prompt and description. Gson
 * leaves unset fields null and omits them from output by default.
 */
package ro.evvono.dvt.ai;

import com.google.gson.annotations.SerializedName;

/**
 * Arguments of a Specador live preview request, serialized to JSON with Gson.
 */
public class SpecadorLivePreviewArgs {
    @SerializedName("elementKind")
    public String elementKind;
    @SerializedName("elementName")
    public String elementName;
    @SerializedName("filename")
    public String filename;
    @SerializedName("existingComment")
    public String existingComment;
    @SerializedName("userPrompt")
    public String userPrompt;
    @SerializedName("userDescription")
    public String userDescription;

    public SpecadorLivePreviewArgs(String elementKind, String elementName, String filename) {
        this.elementKind = elementKind;
        this.elementName = elementName;
        this.filename = filename;
    }

    public SpecadorLivePreviewArgs(String elementKind, String elementName, String filename,
                                   String existingComment) {
        this(elementKind, elementName, filename);
        this.existingComment = existingComment;
    }

    /**
     * Sets the fields directly instead of chaining, so existingComment stays null.
     */
    public SpecadorLivePreviewArgs(String elementKind, String elementName, String filename,
                                   String prompt, String description) {
        this.elementKind = elementKind;
        this.elementName = elementName;
        this.filename = filename;
        this.userPrompt = prompt;
        this.userDescription = description;
    }

    /**
     * No-argument form for Gson deserialization or for setting fields one by one.
     */
    public SpecadorLivePreviewArgs() {
    }
}
