package ro.evvono.dvt.ls.extendedDataTypes.codeActions;

import com.google.gson.annotations.SerializedName;
import java.util.Objects;

public class AdditionalDataParams {

    @SerializedName("kind")
    private String kind;

    @SerializedName("isSnippet")
    private boolean isSnippet;

    /**
     * Each constructor sets one field; the other keeps its default, a null kind or a false
     * isSnippet.
     */
    public AdditionalDataParams(String kind) {
        this.kind = kind;
    }

    public AdditionalDataParams(boolean isSnippet) {
        this.isSnippet = isSnippet;
    }

    public String getKind() {
        return kind;
    }

    /**
     * The proposals build their data with their display string as kind; this replaces it.
     */
    public void setDisplayString(String displayString) {
        this.kind = displayString;
    }


    /**
     * kind can change through setDisplayString and is part of the hash, so set it before the
     * object goes into a hash set or map. Two instances that differ only in isSnippet are unequal.
     */
    @Override
    public int hashCode() {
        return Objects.hash(kind, isSnippet);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        AdditionalDataParams other = (AdditionalDataParams) obj;
        return Objects.equals(kind, other.kind) && isSnippet == other.isSnippet;
    }
}
