package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

/**
 * Sent to the client as is; the start and end offsets name the text to replace, and cursorPosition
 * is where the cursor goes after insertion.
 */
public class AdditionalArgumentsCompletionProposal {

    @SerializedName("content")
    private String content;

    @SerializedName("label")
    private String label;

    @SerializedName("cursorPosition")
    private int cursorPosition;

    @SerializedName("description")
    private String description;

    @SerializedName("startOffset")
    private int startOffset;

    @SerializedName("endOffset")
    private int endOffset;

    public AdditionalArgumentsCompletionProposal(String content, String label, int cursorPosition, String description, int startOffset, int endOffset) {
        this.content = content;
        this.label = label;
        this.cursorPosition = cursorPosition;
        this.description = description;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
    }
}
