package ro.evvono.dvt.ls.extendedDataTypes.search;

import com.google.gson.annotations.SerializedName;

/**
 * Read from the client only; each absent flag reads as false and an absent search text as null.
 */
public class SearchInput {

    @SerializedName("searchText")
    private String searchText;

    @SerializedName("caseSensitive")
    private boolean caseSensitive;

    @SerializedName("regex")
    private boolean regex;

    @SerializedName("wholeWord")
    private boolean wholeWord;

    public String getSearchText() {
        return searchText;
    }

    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    public boolean isRegex() {
        return regex;
    }

    public boolean isWholeWord() {
        return wholeWord;
    }
}
