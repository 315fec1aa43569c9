/*
 * Gson-mapped request carrying a path separator, a text document position and a diagram ID.
 */
package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

import org.eclipse.lsp4j.TextDocumentPositionParams;

public class DvtPathToSignalParams {

    @SerializedName("pathSeparator")
    private String pathSeparator;

    @SerializedName("textDocumentPositionParams")
    private TextDocumentPositionParams textDocumentPositionParams;

    @SerializedName("diagramID")
    private int diagramID;

    /**
     * With no constructor or setters, these fields are filled only when Gson deserializes a
     * message; otherwise they stay null or 0.
     */
    public String getPathSeparator() {
        return this.pathSeparator;
    }

    public TextDocumentPositionParams getTextDocumentPositionParams() {
        return this.textDocumentPositionParams;
    }

    public int getDiagramID() {
        return diagramID;
    }

}
