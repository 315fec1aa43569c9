package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

public class VerissimoGenerateParams {

    public enum VerissimoGenerationType {
        GENERATE_RULESET_XML, GENERATE_RULESET_DOCUMENTATION
    }

    /**
     * Gson reads this by constant name; any other value in the request leaves the field null, so
     * readers must handle null.
     */
    @SerializedName("generationType")
    private VerissimoGenerationType generationType;

    @SerializedName("ruleset")
    private String ruleset;

    @SerializedName("outputDir")
    private String outputDir;

    public VerissimoGenerationType getGenerationType() {
        return generationType;
    }

    public String getRuleset() {
        return ruleset;
    }

    public String getOutputDir() {
        return outputDir;
    }
}
