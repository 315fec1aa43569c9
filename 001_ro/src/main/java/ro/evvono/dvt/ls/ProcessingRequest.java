/*
 * Immutable pair of a status flag and request information text, serialized by Gson under the keys
 * status and requestInformation.
 */
package ro.evvono.dvt.ls;

import com.google.gson.annotations.SerializedName;

public final class ProcessingRequest {
    @SerializedName("status")
    private final Boolean status;
    @SerializedName("requestInformation")
    private final String requestInformation;

    public ProcessingRequest(Boolean status, String requestInformation) {
        this.status = status;
        this.requestInformation = requestInformation;
    }
}
