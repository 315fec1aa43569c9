/*
 * Holds the full text of a file linked to a failure, under the JSON key fileContent. The empty
 * constructor and the setter allow it to be filled in after creation.
 */
package ro.evvono.dvt.ai.model;

import com.google.gson.annotations.SerializedName;

public class VerissimoFailureAdditionalInformation {

    @SerializedName("fileContent")
    private String fileContent;

    public VerissimoFailureAdditionalInformation() {

    }

    public VerissimoFailureAdditionalInformation(String fileContent) {
        this.fileContent = fileContent;
    }

    public String getFileContent() {
        return this.fileContent;
    }

    public void setFileContent(String fileContent) {
        this.fileContent = fileContent;
    }

}
