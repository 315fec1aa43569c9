package ro.evvono.dvt.ls.ai.extendedDataTypes;

import com.google.gson.annotations.SerializedName;
import java.util.List;
import ro.evvono.dvt.ai.model.OutlineResult;

/**
 * Gson response; the outline results list is stored and returned as given, not copied.
 */
public class SolveSnippetSymbolOutlineResponse {

    @SerializedName("outlineResults")
    private List<OutlineResult> outlineResults;

    public SolveSnippetSymbolOutlineResponse(List<OutlineResult> outlineResults) {
        this.outlineResults = outlineResults;
    }

    public List<OutlineResult> getOutlineResults() {
        return outlineResults;
    }
}
