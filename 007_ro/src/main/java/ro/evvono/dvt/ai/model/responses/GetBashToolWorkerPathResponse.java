/*
 * Wraps one path string that is serialized under the key bashToolWorkerPath and set only through
 * the constructor.
 */
package ro.evvono.dvt.ai.model.responses;

import com.google.gson.annotations.SerializedName;

public class GetBashToolWorkerPathResponse {

    @SerializedName("bashToolWorkerPath")
    public String bashToolWorkerPath;

    public GetBashToolWorkerPathResponse(String bashToolWorkerPath) {
        this.bashToolWorkerPath = bashToolWorkerPath;
    }

}
