/*
 * Wraps one path string under the key fullPath, set through the constructor.
 */
package ro.evvono.dvt.ai.model.responses;

import com.google.gson.annotations.SerializedName;

public class GetFullPathResponse {

    @SerializedName("fullPath")
    public String fullPath;

    public GetFullPathResponse(String fullPath) {
        this.fullPath = fullPath;
    }

}
