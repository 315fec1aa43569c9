package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

/**
 * One signal of an instance sent to the client; all three fields go out as given.
 */
public class WaveShowInstanceSignalsResponseEntry {

    @SerializedName("path")
    private String path;

    @SerializedName("name")
    private String name;

    @SerializedName("image")
    private String image;

    public WaveShowInstanceSignalsResponseEntry(String path, String name, String image) {
        this.path = path;
        this.name = name;
        this.image = image;
    }
}
