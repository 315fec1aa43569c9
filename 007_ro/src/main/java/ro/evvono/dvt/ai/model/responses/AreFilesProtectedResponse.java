/*
 * Wraps a list of booleans under the key areProtected; the constructor keeps the caller's list
 * reference.
 */
package ro.evvono.dvt.ai.model.responses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AreFilesProtectedResponse {

    @SerializedName("areProtected")
    public List<Boolean> areProtected;

    public AreFilesProtectedResponse(List<Boolean> areProtected) {
        this.areProtected = areProtected;
    }

}
