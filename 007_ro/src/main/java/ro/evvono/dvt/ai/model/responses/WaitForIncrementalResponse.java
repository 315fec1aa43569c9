/*
 * Wraps one WaitForIncrementalResult under the key result, set through the constructor.
 */
package ro.evvono.dvt.ai.model.responses;

import com.google.gson.annotations.SerializedName;

import ro.evvono.dvt.ai.model.WaitForIncrementalResult;

public class WaitForIncrementalResponse {

    @SerializedName("result")
    public WaitForIncrementalResult result;

    public WaitForIncrementalResponse(WaitForIncrementalResult result) {
        this.result = result;
    }

}
