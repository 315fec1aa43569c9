/*
 * Bundles a file path, the name of one attribute and a map from names to LogViewerAttributeWrapper
 * values, each under its annotated JSON key.
 */
package ro.evvono.dvt.logviewer.webview.messages;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

import ro.evvono.dvt.logviewer.query.LogViewerAttributeWrapper;

public class LogViewerHandleHyperlinkParams {

    @SerializedName("filePath")
    private final String filePath;
    @SerializedName("attributeName")
    private final String attributeName;
    /**
     * Gson fills this map from a JSON object and converts each member with the wrapper type's own
     * mapping; the constructor stores and the getter returns the same reference, so a caller's
     * later changes show through the getter.
     */
    @SerializedName("attributeValues")
    private final Map<String, LogViewerAttributeWrapper> attributeValues;

    public LogViewerHandleHyperlinkParams(String filePath, String attributeName, Map<String, LogViewerAttributeWrapper> attributeValues) {
        this.filePath = filePath;
        this.attributeName = attributeName;
        this.attributeValues = attributeValues;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getAttributeName() {
        return attributeName;
    }

    public Map<String, LogViewerAttributeWrapper> getAttributeValues() {
        return attributeValues;
    }
}
