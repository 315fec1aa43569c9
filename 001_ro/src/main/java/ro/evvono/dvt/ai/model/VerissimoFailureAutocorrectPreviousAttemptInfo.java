/*
 * Read-only record of an earlier fix attempt. It holds the model's response, the error that
 * followed, and the indexes of the failures the attempt was tied to, all serialized by Gson.
 */
package ro.evvono.dvt.ai.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VerissimoFailureAutocorrectPreviousAttemptInfo {

    /**
     * Holds the caller's list itself, and the getter hands back that same list. Changes made to it
     * by either side show up here.
     */
    @SerializedName("associatedFailuresIndex")
    private List<Integer> associatedFailuresIndex;

    @SerializedName("modelResponse")
    private String modelResponse;

    @SerializedName("errorMessage")
    private String errorMessage;

    public VerissimoFailureAutocorrectPreviousAttemptInfo(
            List<Integer> associatedFailuresIndex, String modelResponse, String errorMessage) {
        this.associatedFailuresIndex = associatedFailuresIndex;
        this.modelResponse = modelResponse;
        this.errorMessage = errorMessage;
    }

    public List<Integer> getAssociatedFailuresIndex() {
        return this.associatedFailuresIndex;
    }

    public String getModelResponse() {
        return this.modelResponse;
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }
}
