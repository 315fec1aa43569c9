/*
 * Holds a validity flag and an optional error message as a Gson-serialized reply; valid is written
 * under the key isValid, and the one-argument constructor leaves errorMessage null.
 */
package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

public class VerissimoValidateInlineWaiverResponse {
    @SerializedName("isValid")
    private boolean valid;

    @SerializedName("errorMessage")
    private String errorMessage;
    
    public VerissimoValidateInlineWaiverResponse(boolean valid) {
        this.valid = valid;
    }

    public VerissimoValidateInlineWaiverResponse(boolean valid, String errorMessage) {
        this.valid = valid;
        this.errorMessage = errorMessage;
    }
}
