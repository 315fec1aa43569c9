package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

/**
 * Custom class that contains the compilation pairs for the files: p and g files.
 *
 */
public class PVlogMappedFilesPair {

    @SerializedName("pFilePath")
    private String pFilePath;

    @SerializedName("gFilePath")
    private String gFilePath;

    /**
     * Both paths are stored unchecked and serialized as "pFilePath" and "gFilePath".
     */
    public PVlogMappedFilesPair(String pFilePath, String gFilePath) {
        this.pFilePath = pFilePath;
        this.gFilePath = gFilePath;
    }

}
