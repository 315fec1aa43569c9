package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * The list is serialized as given.
 */
public class CmdFileCallsResult {

    @SerializedName("cmdFileCalls")
    private List<String> cmdFileCalls;

    public CmdFileCallsResult(List<String> cmdFileCalls) {
        this.cmdFileCalls = cmdFileCalls;
    }
}
