package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

/**
 * Custom class used to specify the waveform viewer and the dump file having information about.
 *
 */
public class OpenWaveformViewerParams {

    @SerializedName("dumpFileAbsolutePath")
    private String dumpFileAbsolutePath;

    @SerializedName("isParserLoaded")
    private boolean isParserLoaded;

    /**
     * Write-only payload. The two values are serialized under "dumpFileAbsolutePath" and
     * "isParserLoaded".
     */
    public OpenWaveformViewerParams(String dumpFileAbsolutePath, boolean isParserLoaded) {
        this.dumpFileAbsolutePath = dumpFileAbsolutePath;
        this.isParserLoaded = isParserLoaded;
    }

}
