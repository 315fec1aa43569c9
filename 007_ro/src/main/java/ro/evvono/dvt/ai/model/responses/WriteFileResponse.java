package ro.evvono.dvt.ai.model.responses;

import com.google.gson.annotations.SerializedName;

/**
 * Has no constructor; fullPath is null unless assigned.
 */
public class WriteFileResponse {

    // the full file path of the file that was written, can be null
    @SerializedName("fullPath")
    public String fullPath;

}
