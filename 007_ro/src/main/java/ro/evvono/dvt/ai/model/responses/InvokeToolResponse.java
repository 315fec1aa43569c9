/*
 * Wraps a tool's reply string under the key response.
 */
package ro.evvono.dvt.ai.model.responses;

import com.google.gson.annotations.SerializedName;

public class InvokeToolResponse {

    @SerializedName("response")
    public String response;

    public InvokeToolResponse(String response) {
        this.response = response;
    }

}
