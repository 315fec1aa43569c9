/*
 * Lists open files under the key openFiles, with each entry pairing a file path with an active
 * flag.
 */
package ro.evvono.dvt.ai.model.responses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetOpenFilesResponse {

    @SerializedName("openFiles")
    public List<UIOpenFile> openFiles;

    /**
     * One entry per file, where isActive tells whether that file is the active one.
     */
    public static class UIOpenFile {

        @SerializedName("filePath")
        public String filePath;

        @SerializedName("isActive")
        public boolean isActive;


        public UIOpenFile(String filePath, boolean isActive) {
            this.filePath = filePath;
            this.isActive = isActive;
        }

    }

}
