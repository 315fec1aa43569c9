package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class SaveDirtyFilesParams {

    @SerializedName("onlySaveApplicationContextFiles")
    private boolean onlySaveApplicationContextFiles;

    /**
     * Stored as given; this class does not check that the strings are valid URIs.
     */
    @SerializedName("touchedFileURIs")
    private List<String> touchedFileURIs;

    public SaveDirtyFilesParams(boolean onlySaveApplicationContextFiles, List<String> touchedFileURIs) {
        this.onlySaveApplicationContextFiles = onlySaveApplicationContextFiles;
        this.touchedFileURIs = touchedFileURIs;
    }
}
