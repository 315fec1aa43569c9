package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

/**
 * Built on the server and only written out, so there are no getters; fields go out as given.
 */
public class WaveformHandleConversionErrorParams {

    @SerializedName("clientId")
    private String clientId;

    @SerializedName("source")
    private String source;

    @SerializedName("topElement")
    private String topElement;

    public WaveformHandleConversionErrorParams(String clientId, String source, String topElement) {
        this.clientId = clientId;
        this.source = source;
        this.topElement = topElement;
    }
}
