/*
 * Reports a validity flag with an optional message type and message text.
 */
package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

public class ValidateChangeMethodSignatureResponse {

    @SerializedName("isValid")
    private boolean isValid;

    @SerializedName("messageType")
    private String messageType;

    @SerializedName("message")
    private String message;

    /**
     * This constructor leaves messageType and message null; the class has no getters, so its
     * fields reach other code by serialization or reflection.
     */
    public ValidateChangeMethodSignatureResponse(boolean isValid) {
        this.isValid = isValid;
    }

    public ValidateChangeMethodSignatureResponse(boolean isValid,String messageType,String message) {
        this.isValid = isValid;
        this.messageType = messageType;
        this.message = message;
    }

}
