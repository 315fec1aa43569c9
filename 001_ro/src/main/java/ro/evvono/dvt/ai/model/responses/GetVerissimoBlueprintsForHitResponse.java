/*
 * Response holding blueprint names, which Gson writes under the key blueprintNames; the field is
 * public, so the getter and direct access share one list.
 */
package ro.evvono.dvt.ai.model.responses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetVerissimoBlueprintsForHitResponse {

    public List<String> getBlueprintNames() {
        return blueprintNames;
    }

    @SerializedName("blueprintNames")
    public List<String> blueprintNames;
    
    public GetVerissimoBlueprintsForHitResponse(List<String> blueprintNames) {
        this.blueprintNames = blueprintNames;
    }
}
