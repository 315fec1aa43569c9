package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

public class VACFixFailureOptionParams {

    /**
     * Decoded by constant name, so renaming a constant breaks messages that use the old name.
     */
    public enum FixFailureType {
        WAIVE, COMMENT, RENAME, SKIP
    }

    @SerializedName("id")
    private int id;

    @SerializedName("fixFailureType")
    private FixFailureType fixFailureType;

    @SerializedName("label")
    private String label;

    @SerializedName("hasInput")
    private boolean hasInput;

    /**
     * Belongs with hasInput, but the constructor does not check that the two agree.
     */
    @SerializedName("userInput")
    private String userInput;

    @SerializedName("selected")
    private boolean selected;

    public VACFixFailureOptionParams(int id, FixFailureType fixFailureType, String label, boolean hasInput, String userInput, boolean selected) {
        this.id = id;
        this.fixFailureType = fixFailureType;
        this.label = label;
        this.hasInput = hasInput;
        this.userInput = userInput;
        this.selected = selected;
    }

    public FixFailureType getFixFailureType() {
        return fixFailureType;
    }

    public String getUserInput() {
        return userInput;
    }
}
