package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

/**
 * Request form of the breakpoint settings. Every absent flag reads as false and an absent hitCount
 * as 0, so the builder of the condition sees defaults rather than missing values. It has no
 * onFieldLine field, unlike the proposal.
 */
public class BuildConditionFromBreakpointPropertiesRequestParams {

    @SerializedName("condition")
    private String condition;

    @SerializedName("hitCount")
    private int hitCount;

    @SerializedName("triggerPoint")
    private boolean triggerPoint;

    @SerializedName("conditionValueChange")
    private boolean conditionValueChange;

    @SerializedName("access")
    private boolean access;

    @SerializedName("modification")
    private boolean modification;

    public String getCondition() {
        return condition;
    }

    public int getHitCount() {
        return hitCount;
    }

    public boolean isTriggerPoint() {
        return triggerPoint;
    }

    public boolean isConditionValueChange() {
        return conditionValueChange;
    }

    public boolean isAccess() {
        return access;
    }

    public boolean isModification() {
        return modification;
    }
}
