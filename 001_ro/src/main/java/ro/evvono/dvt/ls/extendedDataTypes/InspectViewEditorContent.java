/*
 * Mutable JSON model for text-style inspect view content: the text, a list of line labels, a
 * language id, link ranges, a title and a placeholder flag. The constructor sets all six fields,
 * and each field has a plain getter and setter, so Gson can fill or write it under the keys given
 * by @SerializedName. It is the editor side that InspectViewMainContent wraps.
 */
package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.eclipse.lsp4j.LocationLink;

/**
 * Custom class used for the Inspect View. Represents the model for representing the text format content.
 *
 */
public class InspectViewEditorContent {

    @SerializedName("isPlaceholder")
    private boolean isPlaceholder;

    @SerializedName("text")
    private String text;

    /**
     * Line numbers are kept as strings rather than integers, so each entry is sent exactly as
     * given.
     */
    @SerializedName("lineNumbers")
    private List<String> lineNumbers;

    @SerializedName("language")
    private String language;

    @SerializedName("hyperlinkPositions")
    private List<LocationLink> hyperlinkPositions;

    @SerializedName("title")
    private String title;

    public InspectViewEditorContent(boolean isPlaceholder, String text, List<String> lineNumbers, String language,
                                    List<LocationLink> hyperlinkPositions, String title) {
        super();
        this.isPlaceholder = isPlaceholder;
        this.text = text;
        this.lineNumbers = lineNumbers;
        this.language = language;
        this.hyperlinkPositions = hyperlinkPositions;
        this.title = title;
    }

    /**
     * The getter and setter drop the "is" from the field name, but the JSON key keeps it as
     * isPlaceholder.
     */
    public boolean isPlaceholder() {
        return isPlaceholder;
    }

    public void setPlaceholder(boolean isPlaceholder) {
        this.isPlaceholder = isPlaceholder;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public List<String> getLineNumbers() {
        return lineNumbers;
    }

    public void setLineNumbers(List<String> lineNumbers) {
        this.lineNumbers = lineNumbers;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public List<LocationLink> getHyperlinkPositions() {
        return hyperlinkPositions;
    }

    public void setHyperlinkPositions(List<LocationLink> hyperlinkPositions) {
        this.hyperlinkPositions = hyperlinkPositions;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
