package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

/**
 * Custom data type used by the AI integration (LLM) to check if current server can use them. 
 *
 */
public class IsAIModelsAvailableResponse {
    /**
     * A Boolean object rather than a primitive, so a null value serializes as an absent answer
     * instead of false.
     */
    @SerializedName("isModelsAvailable")
    private Boolean modelsAvailable;

    public IsAIModelsAvailableResponse(Boolean modelsAvailable) {
        this.modelsAvailable = modelsAvailable;
    }

    public Boolean getModelsAvailable() {
        return modelsAvailable;
    }
}
