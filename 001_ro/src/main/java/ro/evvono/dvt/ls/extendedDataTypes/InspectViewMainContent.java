/*
 * Tagged wrapper holding either editor content or SVG content, with a type string that names which
 * side is filled. Each constructor sets the tag and the payload together, "editor" with the left
 * side or "svg" with the right, and there are no setters, so the tag and the filled side always
 * agree. JSON conversion goes through InspectViewMainContentAdapter via @JsonAdapter.
 */
package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import org.eclipse.lsp4j.jsonrpc.messages.Either;

/**
 * Custom class used for deserialization of the contents in the Inspect View.
 *
 */
@JsonAdapter(InspectViewMainContentAdapter.class)
public class InspectViewMainContent {

    @SerializedName("__type")
    private String contentType;

    @SerializedName("value")
    private Either<InspectViewEditorContent, InspectViewSVGContent> content;

    public InspectViewMainContent(InspectViewEditorContent content) {
        super();
        this.contentType = "editor";
        this.content = Either.forLeft(content);
    }

    public InspectViewMainContent(InspectViewSVGContent content) {
        super();
        this.contentType = "svg";
        this.content = Either.forRight(content);
    }

    public String getContentType() {
        return contentType;
    }

    public Either<InspectViewEditorContent, InspectViewSVGContent> getContent() {
        return content;
    }


}
