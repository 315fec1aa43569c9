/*
 * Wraps one path string that is serialized under the key activeProjectPath and set only through
 * the constructor.
 */
package ro.evvono.dvt.ai.model.responses;

import com.google.gson.annotations.SerializedName;

public class GetActiveProjectPathResponse {

    @SerializedName("activeProjectPath")
    public String activeProjectPath;

    public GetActiveProjectPathResponse(String activeProjectPath) {
        this.activeProjectPath = activeProjectPath;
    }

}
