package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

/**
 * Carries the current breakpoint settings to the client. hitCount and the flags are primitives, so
 * they always appear in the JSON even when unset by the caller, as 0 or false.
 */
public class BreakpointPropertiesProposal {

    @SerializedName("condition")
    private String condition;

    @SerializedName("hitCount")
    private int hitCount;

    @SerializedName("conditionValueChange")
    private boolean conditionValueChange;

    @SerializedName("triggerPoint")
    private boolean triggerPoint;

    @SerializedName("onFieldLine")
    private boolean onFieldLine;

    @SerializedName("access")
    private boolean access;

    @SerializedName("modification")
    private boolean modification;

    public BreakpointPropertiesProposal(String condition, int hitCount, boolean conditionValueChange, boolean triggerPoint, boolean onFieldLine, boolean access, boolean modification) {
        this.condition = condition;
        this.hitCount = hitCount;
        this.conditionValueChange = conditionValueChange;
        this.triggerPoint = triggerPoint;
        this.onFieldLine = onFieldLine;
        this.access = access;
        this.modification = modification;
    }
}
