/*
 * Wraps the chosen directory string under the key directoryPicked, set through the constructor.
 */
package ro.evvono.dvt.ai.model.responses;

import com.google.gson.annotations.SerializedName;

public class OpenDirectoryPickerResponse {

    @SerializedName("directoryPicked")
    public String directoryPicked;

    public OpenDirectoryPickerResponse(String directoryPicked) {
        this.directoryPicked = directoryPicked;
    }

}
