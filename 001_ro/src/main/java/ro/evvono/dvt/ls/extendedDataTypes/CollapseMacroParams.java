package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

/**
 * Constructed for sending and read back with getters. The offset is a plain int; collapseAll is
 * false unless set.
 */
public class CollapseMacroParams {

    @SerializedName("uri")
    private String uri;

    @SerializedName("offset")
    private int offset;

    @SerializedName("collapseAll")
    private boolean collapseAll;

    public CollapseMacroParams(String uri, int offset, boolean collapseAll) {
        this.uri = uri;
        this.offset = offset;
        this.collapseAll = collapseAll;
    }

    public String getUri() {
        return uri;
    }

    public int getOffset() {
        return offset;
    }

    public boolean isCollapseAll() {
        return collapseAll;
    }
}
