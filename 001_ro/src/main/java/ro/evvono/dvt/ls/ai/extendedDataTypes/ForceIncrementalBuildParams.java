/*
 * Holds a list of file paths that Gson serializes under the key "filePaths"; the constructor
 * stores the caller's list reference.
 */
package ro.evvono.dvt.ls.ai.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ForceIncrementalBuildParams {

    @SerializedName("filePaths")
    public List<String> filePaths;

    public ForceIncrementalBuildParams(List<String> filePaths) {
        this.filePaths = filePaths;
    }
}
