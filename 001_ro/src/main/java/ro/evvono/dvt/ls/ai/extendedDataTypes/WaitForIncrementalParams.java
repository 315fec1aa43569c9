package ro.evvono.dvt.ls.ai.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson payload naming the project and files whose incremental processing is awaited, with separate
 * timeouts for runs without and with lint.
 */
public class WaitForIncrementalParams {

    @SerializedName("projectPath")
    public String projectPath;

    /**
     * Null when the request omits the list.
     */
    @SerializedName("filePaths")
    public List<String> filePaths;

    /**
     * Primitive int, so a missing JSON value deserializes as 0.
     */
    @SerializedName("noLintTimeoutMillis")
    public int noLintTimeoutMillis;

    /**
     * Also a primitive, so a missing value reads as 0 like the no-lint timeout.
     */
    @SerializedName("withLintTimeoutMillis")
    public int withLintTimeoutMillis;

}
