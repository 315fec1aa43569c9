/*
 * Holds the model's response from a prior attempt and the error that followed it. Gson writes them
 * under modelResponse and errorMessage. There are no getters or setters.
 */
package ro.evvono.dvt.ai.model;

import com.google.gson.annotations.SerializedName;

public class ProblemAutocorrectPreviousAttemptInfo {

    @SerializedName("modelResponse")
    private String modelResponse;

    @SerializedName("errorMessage")
    private String errorMessage;

    public ProblemAutocorrectPreviousAttemptInfo(String modelResponse, String errorMessage) {
        this.modelResponse = modelResponse;
        this.errorMessage = errorMessage;
    }

}
