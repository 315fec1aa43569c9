package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;
import java.util.List;
import org.eclipse.lsp4j.ShowDocumentParams;

/**
 * The list passed in is kept, not copied, and its getter hands out that same list. showDocument
 * may be replaced after construction, for instance to null when nothing should open.
 */
public class AfterCodeActionParams {

    @SerializedName("showDocument")
    private ShowDocumentParams showDocument;

    @SerializedName("filesToBuild")
    private List<String> filesToBuild;

    public AfterCodeActionParams(ShowDocumentParams showDocument, List<String> filesToBuild) {
        this.showDocument = showDocument;
        this.filesToBuild = filesToBuild;
    }

    public ShowDocumentParams getShowDocument() {
        return showDocument;
    }

    public void setShowDocument(ShowDocumentParams showDocument) {
        this.showDocument = showDocument;
    }

    public List<String> getFilesToBuild() {
        return filesToBuild;
    }
}
