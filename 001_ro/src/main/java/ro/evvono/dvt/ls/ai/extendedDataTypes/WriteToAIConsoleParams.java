package ro.evvono.dvt.ls.ai.extendedDataTypes;

import com.google.gson.annotations.SerializedName;
import ro.evvono.dvt.ls.ai.extendedDataTypes.LogParams;

/**
 * Wraps the log parameters under the JSON key params.
 */
public class WriteToAIConsoleParams {

    @SerializedName("params")
    private LogParams params;

    public WriteToAIConsoleParams(LogParams params) {
        this.params = params;
    }
}
