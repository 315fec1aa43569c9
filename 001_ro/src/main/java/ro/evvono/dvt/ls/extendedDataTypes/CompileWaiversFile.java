package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

/**
 * Holds the name of a compile waivers file
 */
@SuppressWarnings("unused")
public class CompileWaiversFile {

    /**
     * Package-private with no constructor, so only Gson fills it; null when the key is absent.
     */
    @SerializedName("fileName")
    String fileName;

    public String getFileName() {
        return fileName;
    }
}
