/*
 * Reply that reports an edit outcome as one of three enum values and serializes it under the key
 * result.
 */
package ro.evvono.dvt.ai.model.responses;

import com.google.gson.annotations.SerializedName;

import ro.evvono.dvt.ai.model.adapters.IStringRepresentableEnum;

public class ApplyFileEditsResponse {

    @SerializedName("result")
    public ApplyFileEditsResult result;

    public ApplyFileEditsResponse(ApplyFileEditsResult result) {
        this.result = result;
    }

    /**
     * The string each constant holds is the same as its own name, and getValue returns that
     * string.
     */
    public enum ApplyFileEditsResult implements IStringRepresentableEnum {
        SUCCESS("SUCCESS"),
        CANCEL("CANCEL"),
        ERROR("ERROR");

        private String result;

        ApplyFileEditsResult(String result) {
            this.result = result;
        }

        @Override
        public String getValue() {
            return result;
        }
    }

}
