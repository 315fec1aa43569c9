/*
 * Wraps one version string under the key version, set through the constructor.
 */
package ro.evvono.dvt.ai.model.responses;

import com.google.gson.annotations.SerializedName;

public class GetDVTMetadataResponse {

    @SerializedName("version")
    public String version;

    public GetDVTMetadataResponse(String version) {
        this.version = version;
    }

}
