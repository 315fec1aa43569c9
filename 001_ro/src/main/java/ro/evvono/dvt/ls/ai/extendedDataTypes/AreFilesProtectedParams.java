/*
 * Holds a list of file names or paths that Gson serializes under "fileNamesOrPaths"; the
 * constructor keeps the caller's list reference.
 */
package ro.evvono.dvt.ls.ai.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AreFilesProtectedParams {

    @SerializedName("fileNamesOrPaths")
    public List<String> fileNamesOrPaths;

    public AreFilesProtectedParams(List<String> fileNamesOrPaths) {
        this.fileNamesOrPaths = fileNamesOrPaths;
    }
}
