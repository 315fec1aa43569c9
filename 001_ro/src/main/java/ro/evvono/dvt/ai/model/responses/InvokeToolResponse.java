package ro.evvono.dvt.ai.model.responses;

import com.google.gson.annotations.SerializedName;

/**
 * Response for invoking a tool.
 * Contains the response string from the tool.
 */
public class InvokeToolResponse {

    @SerializedName("response")
    public String response;

    /**
     * The tool output is carried as one string with no structure imposed on it.
     */
    public InvokeToolResponse(String response) {
        this.response = response;
    }

}
