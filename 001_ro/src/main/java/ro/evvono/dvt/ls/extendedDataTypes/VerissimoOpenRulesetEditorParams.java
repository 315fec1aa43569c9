package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

/**
 * Read from the request only; either path is null when the client leaves it out.
 */
public class VerissimoOpenRulesetEditorParams {

    @SerializedName("customRulesetPath")
    private String customRulesetPath;

    @SerializedName("outputDir")
    private String outputDir;

    public String getCustomRulesetPath() {
        return customRulesetPath;
    }

    public String getOutputDir() {
        return outputDir;
    }
}
