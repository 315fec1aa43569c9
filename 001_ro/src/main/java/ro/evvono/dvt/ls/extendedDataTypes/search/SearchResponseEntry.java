package ro.evvono.dvt.ls.extendedDataTypes.search;

import com.google.gson.annotations.SerializedName;

import ro.evvono.dvt.ui.search.RWKind;

/**
 * Fields are fixed at construction except type, which has a setter. line, character and length are
 * stored as given, with no base or range check here.
 */
public class SearchResponseEntry {

    @SerializedName("filePath")
    private String filePath;

    @SerializedName("line")
    private int line;

    @SerializedName("character")
    private int character;

    @SerializedName("length")
    private int length;

    @SerializedName("rwKind")
    private RWKind rwKind;

    @SerializedName("hit")
    private boolean hit;

    @SerializedName("type")
    private SearchResponseType type;

    @SerializedName("lineText")
    private String lineText;

    public SearchResponseEntry(String filePath, int line, int character, int length, RWKind rwKind, boolean hit, SearchResponseType type, String lineText) {
        this.filePath = filePath;
        this.line = line;
        this.character = character;
        this.length = length;
        this.rwKind = rwKind;
        this.hit = hit;
        this.type = type;
        this.lineText = lineText;
    }

    public String getFilePath() {
        return filePath;
    }

    public boolean isHit() {
        return hit;
    }

    /**
     * Lets an entry built with one type be given another before it is serialized.
     */
    public void setType(SearchResponseType type) {
        this.type = type;
    }
}
