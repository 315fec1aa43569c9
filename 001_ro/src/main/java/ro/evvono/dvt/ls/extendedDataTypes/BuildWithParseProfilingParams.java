package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

/**
 * Only read from JSON. Absent numbers read as 0 and absent flags as false, so threshold,
 * lowerLimit and upperLimit of 0 may mean either unset or zero. excludePatterns is one string,
 * null when absent.
 */
public class BuildWithParseProfilingParams {

    @SerializedName("threshold")
    private int threshold;

    @SerializedName("lowerLimit")
    private int lowerLimit;

    @SerializedName("upperLimit")
    private int upperLimit;

    @SerializedName("excludePatterns")
    private String excludePatterns;

    @SerializedName("includeSourceStats")
    private boolean includeSourceStats;

    @SerializedName("includeSecondaryStats")
    private boolean includeSecondaryStats;

    @SerializedName("includeTertiaryStats")
    private boolean includeTertiaryStats;

    public int getThreshold() {
        return threshold;
    }

    public int getLowerLimit() {
        return lowerLimit;
    }

    public int getUpperLimit() {
        return upperLimit;
    }

    public String getExcludePatterns() {
        return excludePatterns;
    }

    public boolean isIncludeSourceStats() {
        return includeSourceStats;
    }

    public boolean isIncludeSecondaryStats() {
        return includeSecondaryStats;
    }

    public boolean isIncludeTertiaryStats() {
        return includeTertiaryStats;
    }
}
