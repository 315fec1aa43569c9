/*
 * Pairs a list of project paths (key projectsPaths) with the path of the active project, both set
 * through the constructor.
 */
package ro.evvono.dvt.ai.model.responses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetWorkingProjectsResponse {

    @SerializedName("projectsPaths")
    public List<String> projectsPaths;

    @SerializedName("activeProjectPath")
    public String activeProjectPath;

    public GetWorkingProjectsResponse(List<String> projectsPaths, String activeProjectPath) {
        this.projectsPaths = projectsPaths;
        this.activeProjectPath = activeProjectPath;
    }

}
