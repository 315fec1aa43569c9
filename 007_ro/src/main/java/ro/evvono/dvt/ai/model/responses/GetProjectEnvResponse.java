/*
 * Wraps a string-to-string map under the key env; the constructor keeps the caller's map.
 */
package ro.evvono.dvt.ai.model.responses;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class GetProjectEnvResponse {

    @SerializedName("env")
    public Map<String, String> env;

    public GetProjectEnvResponse(Map<String, String> env) {
        this.env = env;
    }

}
