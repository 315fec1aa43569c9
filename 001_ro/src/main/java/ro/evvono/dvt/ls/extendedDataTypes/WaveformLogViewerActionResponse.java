/*
 * Reply holding a log file path and a query string, both set in the constructor and written out
 * under the same names.
 */
package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

public class WaveformLogViewerActionResponse {

    @SerializedName("logFilePath")
    private String logFilePath;

    @SerializedName("query")
    private String query;

    public WaveformLogViewerActionResponse(String logFilePath, String query) {
        this.logFilePath = logFilePath;
        this.query = query;
    }

}
