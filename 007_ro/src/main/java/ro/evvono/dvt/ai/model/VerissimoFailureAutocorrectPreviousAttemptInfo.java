/*
 * Gson-mapped record of one earlier attempt: the indexes of the failures it covered, the model
 * response and an error message. The constructor sets the fields once, and they are only read
 * afterwards because there are no setters.
 */
package ro.evvono.dvt.ai.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VerissimoFailureAutocorrectPreviousAttemptInfo {
    @SerializedName("associatedFailuresIndex")
    private List<Integer> associatedFailuresIndex;

    @SerializedName("modelResponse")
    private String modelResponse;

    @SerializedName("errorMessage")
    private String errorMessage;

    public VerissimoFailureAutocorrectPreviousAttemptInfo(List<Integer> associatedFailuresIndex, String modelResponse, String errorMessage) {
        this.associatedFailuresIndex = associatedFailuresIndex;
        this.modelResponse = modelResponse;
        this.errorMessage = errorMessage;
    }

    public List<Integer> getAssociatedFailuresIndex() { return associatedFailuresIndex; }

    public String getModelResponse() { return modelResponse; }

    public String getErrorMessage() { return errorMessage; }
}
