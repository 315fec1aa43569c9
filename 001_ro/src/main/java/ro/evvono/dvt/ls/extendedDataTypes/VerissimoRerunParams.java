package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

public class VerissimoRerunParams {

    /**
     * Gson reads reapplyType by constant name; an unknown name leaves the field null.
     */
    public enum VerissimoReapplyType {
        RUN_ALL, BUILD_AND_RUN_ALL, REAPPLY_FAILED, REAPPLY_SELECTED
    }

    @SerializedName("reapplyType")
    private VerissimoReapplyType reapplyType;

    @SerializedName("checkIds")
    private String[] checkIds;

    @SerializedName("fullScope")
    private boolean fullScope;

    @SerializedName("filePath")
    private String filePath;

    /**
     * Short form: fullScope stays false and filePath null.
     */
    public VerissimoRerunParams(VerissimoReapplyType reapplyType, String[] checkIds) {
        this.reapplyType = reapplyType;
        this.checkIds = checkIds;
    }

    public VerissimoRerunParams(VerissimoReapplyType reapplyType, String[] checkIds, boolean fullScope, String filePath) {
        this.reapplyType = reapplyType;
        this.checkIds = checkIds;
        this.fullScope = fullScope;
        this.filePath = filePath;
    }

    public VerissimoReapplyType getReapplyType() {
        return reapplyType;
    }

    /**
     * Returns the stored array itself, so a change made by the caller shows in this object.
     */
    public String[] getCheckIds() {
        return checkIds;
    }

    public boolean isFullScope() {
        return fullScope;
    }

    public String getFilePath() {
        return filePath;
    }
}
