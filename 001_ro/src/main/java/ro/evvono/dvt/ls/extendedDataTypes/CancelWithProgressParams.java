package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

/**
 * A missing title reads as null.
 */
public class CancelWithProgressParams {

    @SerializedName("title")
    private String title;

    public String getTitle() {
        return title;
    }
}
