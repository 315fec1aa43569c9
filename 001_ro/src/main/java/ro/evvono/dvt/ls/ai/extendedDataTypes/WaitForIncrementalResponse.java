/*
 * Stores a WaitForIncrementalResult as its string value under the Gson key "result". A null
 * parameter throws NullPointerException in the constructor.
 */
package ro.evvono.dvt.ls.ai.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

import ro.evvono.dvt.ai.model.WaitForIncrementalResult;

public class WaitForIncrementalResponse {

    @SerializedName("result")
    public String result;

    public WaitForIncrementalResponse(WaitForIncrementalResult parameter) {
        this.result = parameter.getValue();
    }
}
