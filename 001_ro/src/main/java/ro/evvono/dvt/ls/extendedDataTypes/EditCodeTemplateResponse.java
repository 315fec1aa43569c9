package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

/**
 * The result of editing a code template
 */
@SuppressWarnings("unused")
public class EditCodeTemplateResponse {

    /** indicates if editing was a success or not */
    @SerializedName("success")
    private boolean success;

    /**
     * Only reports success or failure; no error detail is sent back.
     */
    public EditCodeTemplateResponse(boolean success) {
        this.success = success;
    }
}
