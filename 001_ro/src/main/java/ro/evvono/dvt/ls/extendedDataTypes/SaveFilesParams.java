package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class SaveFilesParams {

    /**
     * Serialized as a JSON array in list order.
     */
    @SerializedName("files")
    private List<String> files;

    public SaveFilesParams(List<String> files) {
        this.files = files;
    }
}
