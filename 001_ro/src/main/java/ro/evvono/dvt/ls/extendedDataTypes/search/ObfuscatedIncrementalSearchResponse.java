package ro.evvono.dvt.ls.extendedDataTypes.search;

import com.google.gson.annotations.SerializedName;

/**
 * Write-only reply; the two counts are stored as given, with nothing here relating one to the
 * other.
 */
public class ObfuscatedIncrementalSearchResponse {

    @SerializedName("firstFileName")
    private String firstFileName;

    @SerializedName("totalCount")
    private int totalCount;

    @SerializedName("actualCount")
    private int actualCount;

    public ObfuscatedIncrementalSearchResponse(String firstFileName, int totalCount, int actualCount) {
        this.firstFileName = firstFileName;
        this.totalCount = totalCount;
        this.actualCount = actualCount;
    }
}
