package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

/**
 * Parameters for requesting autocorrection of a Verissimo failure.
 * Includes the blueprint name and failure arguments.
 */
public class AutocorrectVerissimoFailureParams {

    /**
     * The SerializedName values are the JSON keys on the wire; renaming the Java fields leaves the
     * payload unchanged.
     */
    @SerializedName("blueprintName")
    private String blueprintName;

    @SerializedName("args")
    private VerissimoFailureAutocorrectArgs args;

    public AutocorrectVerissimoFailureParams(String blueprintName, VerissimoFailureAutocorrectArgs args) {
        this.blueprintName = blueprintName;
        this.args = args;
    }

    public String getBlueprintName() {
        return blueprintName;
    }

    public VerissimoFailureAutocorrectArgs getArgs() {
        return args;
    }

}
