/*
 * Describes the workspace as a platform string, a list of working projects that each carry an
 * active flag, and extra root paths.
 */
package ro.evvono.dvt.ai.model.responses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetWorkspaceInfoResponse {

    @SerializedName("platform")
    public String platform;

    @SerializedName("workingProjects")
    public List<WorkingProject> workingProjects;

    @SerializedName("additionalWorkspaceRoots")
    public List<String> additionalWorkspaceRoots;


    /**
     * One project entry, where isActive tells whether this path is the active project.
     */
    public static class WorkingProject {

        @SerializedName("path")
        public String path;

        @SerializedName("isActive")
        public boolean isActive;


        public WorkingProject(String path, boolean isActive) {
            this.path = path;
            this.isActive = isActive;
        }
    }


    /**
     * The projects argument is stored in workingProjects, so it is serialized under the key
     * workingProjects.
     */
    public GetWorkspaceInfoResponse(String platform, List<WorkingProject> projects, List<String> additionalWorkspaceRoots) {
        this.platform = platform;
        workingProjects = projects;
        this.additionalWorkspaceRoots = additionalWorkspaceRoots;
    }

}
