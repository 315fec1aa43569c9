package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

/**
 * The readOnly and active flags are both always written.
 */
public class CompileWaiversData {

    @SerializedName("name")
    private String name;

    @SerializedName("path")
    private String path;

    @SerializedName("readOnly")
    private boolean readOnly;

    @SerializedName("active")
    private boolean active;

    public CompileWaiversData(String name, String path, boolean readOnly, boolean active) {
        this.name = name;
        this.path = path;
        this.readOnly = readOnly;
        this.active = active;
    }
}
