/*
 * Carries new filter text for a file and a flag that asks only for validation, mapped by Gson to
 * the keys filePath, filterText and validateOnly.
 */
package ro.evvono.dvt.logviewer.webview.messages;

import com.google.gson.annotations.SerializedName;

public class LogViewerHandleFilterChangeParams {

    @SerializedName("filePath")
    private final String filePath;
    @SerializedName("filterText")
    private final String filterText;
    /**
     * The getter for this flag is named validateOnly() rather than taking an is prefix; as a
     * primitive boolean it cannot be null.
     */
    @SerializedName("validateOnly")
    private final boolean validateOnly;

    public LogViewerHandleFilterChangeParams(String filePath, String filterText, boolean validateOnly) {
        this.filePath = filePath;
        this.filterText = filterText;
        this.validateOnly = validateOnly;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFilterText() {
        return filterText;
    }

    public boolean validateOnly() {
        return validateOnly;
    }
}
