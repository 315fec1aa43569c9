package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

import ro.evvono.dvt.ai.model.ProblemAutocorrectArgs;

/**
 * Parameters for requesting autocorrection of a problem.
 * Includes blueprint name and problem correction arguments.
 */
public class ProblemAutocorrectParams {

    /**
     * Public fields here, unlike the other params classes, so callers may modify them after
     * construction.
     */
    @SerializedName("blueprintName")
    public String blueprintName;

    @SerializedName("args")
    public ProblemAutocorrectArgs args;

    public ProblemAutocorrectParams(String blueprintName, ProblemAutocorrectArgs args) {
        this.blueprintName = blueprintName;
        this.args = args;
    }

}
