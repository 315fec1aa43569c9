package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

/**
 * When neither next nor previous is sent, both read as false.
 */
public class DiagramQuickSearchParams {

    @SerializedName("id")
    private int id;

    @SerializedName("searchText")
    private String searchText;

    @SerializedName("next")
    private boolean next;

    @SerializedName("previous")
    private boolean previous;

    public int getId() {
        return id;
    }

    public String getSearchText() {
        return searchText;
    }

    public boolean getNext() {
        return next;
    }

    public boolean getPrevious() {
        return previous;
    }
}
