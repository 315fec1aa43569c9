/*
 * Gson-mapped request carrying one problem message under the key problemMessage; the constructor
 * sets it, and the setter can replace it later.
 */
package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

public class GetBlueprintsForProblemParams {

    @SerializedName("problemMessage")
    private String problemMessage;

    public GetBlueprintsForProblemParams(String problemMessage) {
        this.problemMessage = problemMessage;
    }

    public String getProblemMessage() {
        return this.problemMessage;
    }

    public void setProblemMessage(String problemMessage) {
        this.problemMessage = problemMessage;
    }

}
