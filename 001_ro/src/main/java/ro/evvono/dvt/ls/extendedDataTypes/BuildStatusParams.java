package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;
import org.eclipse.lsp4j.MessageParams;
import ro.evvono.dvt.ls.build.BuildUtils.BuildState;

/**
 * With the one-argument constructor messageParams stays null, and Gson leaves it out of the JSON.
 * BuildState is written by constant name.
 */
public class BuildStatusParams {

    @SerializedName("buildState")
    private BuildState buildState;

    @SerializedName("messageParams")
    private MessageParams messageParams;

    public BuildStatusParams(BuildState buildState) {
        this.buildState = buildState;
    }

    public BuildStatusParams(BuildState buildState, MessageParams messageParams) {
        this.buildState = buildState;
        this.messageParams = messageParams;
    }
}
