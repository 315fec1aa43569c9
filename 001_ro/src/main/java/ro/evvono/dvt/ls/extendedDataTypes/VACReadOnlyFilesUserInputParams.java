package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class VACReadOnlyFilesUserInputParams {

    /**
     * Sent in list order. An empty list is still sent as an empty array.
     */
    @SerializedName("readOnlyFiles")
    private List<String> readOnlyFiles;

    public VACReadOnlyFilesUserInputParams(List<String> readOnlyFiles) {
        this.readOnlyFiles = readOnlyFiles;
    }
}
