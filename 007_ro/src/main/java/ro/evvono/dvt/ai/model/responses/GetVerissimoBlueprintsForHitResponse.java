/*
 * Wraps a list of blueprint name strings under the key blueprintNames, which is readable both
 * directly and through a getter.
 */
package ro.evvono.dvt.ai.model.responses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetVerissimoBlueprintsForHitResponse {

    @SerializedName("blueprintNames")
    public List<String> blueprintNames;

    public List<String> getBlueprintNames() {
        return blueprintNames;
    }

    public GetVerissimoBlueprintsForHitResponse(List<String> blueprintNames) {
        this.blueprintNames = blueprintNames;
    }

}
