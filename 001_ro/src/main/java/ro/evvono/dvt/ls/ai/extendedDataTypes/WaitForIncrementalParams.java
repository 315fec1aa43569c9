package ro.evvono.dvt.ls.ai.extendedDataTypes;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class WaitForIncrementalParams {

    @SerializedName("filePaths")
    public List<String> filePaths;

    @SerializedName("timeout")
    public int timeout;

    @SerializedName("includeDependents")
    public boolean includeDependents;

    @SerializedName("forceBuild")
    public boolean forceBuild;
}
