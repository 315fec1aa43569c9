/*
 * Holds file edits and edit errors, but has no constructor or setters, so its fields come from
 * Gson deserialization.
 */
package ro.evvono.dvt.ai.model.responses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import ro.evvono.dvt.ai.model.FileEdit;
import ro.evvono.dvt.ai.model.VerissimoFailureAutocorrectPreviousAttemptInfo;

public class AutocorrectVerissimoFailureResponse {

    @SerializedName("fileEdits")
    private List<FileEdit> fileEdits;

    @SerializedName("editErrors")
    private List<VerissimoFailureAutocorrectPreviousAttemptInfo> editErrors;

    /**
     * Returns null when the JSON had no fileEdits key.
     */
    public List<FileEdit> getFileEdits() {
        return fileEdits;
    }

    public List<VerissimoFailureAutocorrectPreviousAttemptInfo> getEditErrors() {
        return editErrors;
    }

}
