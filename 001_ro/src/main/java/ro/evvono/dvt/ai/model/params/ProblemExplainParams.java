package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

import ro.evvono.dvt.ai.model.ProblemExplainArgs;

/**
 * Parameters for requesting a problem explanation.
 * Includes explanation arguments.
 */
public class ProblemExplainParams {

    @SerializedName("args")
    private ProblemExplainArgs args;

    /**
     * Wraps the args under the single JSON key "args".
     */
    public ProblemExplainParams(ProblemExplainArgs args) {
        this.args = args;
    }

}
