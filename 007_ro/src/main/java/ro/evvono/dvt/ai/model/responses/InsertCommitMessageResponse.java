/*
 * Wraps one boolean under the key canceled, set through the constructor.
 */
package ro.evvono.dvt.ai.model.responses;

import com.google.gson.annotations.SerializedName;

public class InsertCommitMessageResponse {

    @SerializedName("canceled")
    public boolean canceled;

    public InsertCommitMessageResponse(boolean canceled) {
        this.canceled = canceled;
    }

}
