/*
 * Holds a UVM test name and extra argument text, which Gson serializes under "uvmTestName" and
 * "additionalArgs". Neither field has a getter.
 */
package ro.evvono.dvt.ls.ai.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

public class StartRuntimeElabParams {

    @SerializedName("uvmTestName")
    private String uvmTestName;

    @SerializedName("additionalArgs")
    private String additionalArgs;

    public StartRuntimeElabParams(String uvmTestName, String additionalArgs) {
        this.uvmTestName = uvmTestName;
        this.additionalArgs = additionalArgs;
    }
}
