package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

public class OtherInstanceWrapper {

    @SerializedName("instancePath")
    private String instancePath;

    @SerializedName("fileName")
    private String fileName;

    /**
     * Both values are stored as given; null is not rejected.
     */
    public OtherInstanceWrapper(String instancePath, String fileName) {
        this.instancePath = instancePath;
        this.fileName = fileName;
    }
}
