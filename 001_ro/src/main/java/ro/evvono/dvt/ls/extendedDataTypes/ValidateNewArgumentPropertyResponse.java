/*
 * Reports a validity flag, optionally with a message type and text.
 */
package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

public class ValidateNewArgumentPropertyResponse {

    @SerializedName("isValid")
    private boolean isValid;

    @SerializedName("messageType")
    private String messageType;

    @SerializedName("message")
    private String message;

    /**
     * With this constructor both strings stay null; no getters exist, so the values are only seen
     * once the object is serialized or read reflectively.
     */
    public ValidateNewArgumentPropertyResponse(boolean isValid) {
        this.isValid = isValid;
    }

    public ValidateNewArgumentPropertyResponse(boolean isValid,String messageType,String message) {
        this.isValid = isValid;
        this.messageType = messageType;
        this.message = message;
    }

}
