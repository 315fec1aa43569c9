/*
 * Holds a list of file path strings under the key filePaths, with no constructor.
 */
package ro.evvono.dvt.ai.model.responses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetUserModelsConfigSourceFilesResponse {

    @SerializedName("filePaths")
    public List<String> filePaths;

}
