/*
 * Gson-mapped reply listing blueprint names; the list is stored by reference, handed back as-is by
 * the getter, and replaceable through setBlueprintNames.
 */
package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetBlueprintsForProblemResponse {

    @SerializedName("blueprintNames")
    private List<String> blueprintNames;

    public GetBlueprintsForProblemResponse(List<String> blueprintNames) {
        this.blueprintNames = blueprintNames;
    }

    public List<String> getBlueprintNames() {
        return this.blueprintNames;
    }

    public void setBlueprintNames(List<String> blueprintNames) {
        this.blueprintNames = blueprintNames;
    }

}
