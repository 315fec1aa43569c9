package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

/**
 * The selection is given as two int offsets into the document named by uri. The three flags are
 * independent booleans, each false unless set.
 */
public class ExpandMacroParams {

    @SerializedName("uri")
    private String uri;

    @SerializedName("selectionStart")
    private int selectionStart;

    @SerializedName("selectionEnd")
    private int selectionEnd;

    @SerializedName("allLevels")
    private boolean allLevels;

    @SerializedName("inline")
    private boolean inline;

    @SerializedName("expandAll")
    private boolean expandAll;

    public ExpandMacroParams(String uri, int selectionStart, int selectionEnd, boolean allLevels, boolean inline, boolean expandAll) {
        this.uri = uri;
        this.selectionStart = selectionStart;
        this.selectionEnd = selectionEnd;
        this.allLevels = allLevels;
        this.inline = inline;
        this.expandAll = expandAll;
    }

    public String getUri() {
        return uri;
    }

    public int getSelectionStart() {
        return selectionStart;
    }

    public int getSelectionEnd() {
        return selectionEnd;
    }

    public boolean isAllLevels() {
        return allLevels;
    }

    public boolean isInline() {
        return inline;
    }

    public boolean isExpandAll() {
        return expandAll;
    }
}
