package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

/**
 * Filled only by Gson from the request; there is no constructor or setter.
 */
public class VerissimoCodeActionOnCheckParams {

    @SerializedName("checkName")
    private String checkName;

    @SerializedName("ruleName")
    private String ruleName;

    public String getCheckName() {
        return checkName;
    }

    public String getRuleName() {
        return ruleName;
    }
}
