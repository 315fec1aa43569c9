package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.eclipse.lsp4j.TextDocumentIdentifier;

/**
 * Custom class used to respond to the show annotations request from the client side and contain all the annotations from a specific file.
 *
 */
public class ShowAnnotationsResponse {

    @SerializedName("annotations")
    private List<AnnotationsParams> annotations;

    @SerializedName("document")
    private TextDocumentIdentifier document;

    /**
     * Stores the annotations list and document identifier by reference, without copying or
     * validating them.
     */
    public ShowAnnotationsResponse(List<AnnotationsParams> annotations, TextDocumentIdentifier document) {
        this.annotations = annotations;
        this.document = document;
    }

    public List<AnnotationsParams> getAnnotations() {
        return annotations;
    }

    public TextDocumentIdentifier getDocument() {
        return document;
    }

}
