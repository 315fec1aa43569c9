package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

import ro.evvono.dvt.ai.model.VerissimoFailureExplainArgs;

/**
 * Parameters for requesting an explanation of a Verissimo failure.
 * Includes explanation arguments.
 */
public class VerissimoFailureExplainParams {

    @SerializedName("args")
    private VerissimoFailureExplainArgs args;

    /**
     * Wraps the args under the single JSON key "args".
     */
    public VerissimoFailureExplainParams(VerissimoFailureExplainArgs args) {
        this.args = args;
    }

}
