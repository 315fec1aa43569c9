package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

/**
 * A completion proposal for the condition of a breakpoint.
 * Keeps the label string, replacement text and prefix length
 * so that the proposal can be prepared with correct values
 */
@SuppressWarnings("unused")
public class CompletionForConditionInBreakpointPropertiesProposal {

    /** The label for this proposal */
    @SerializedName("label")
    private String label;

    /** The replacement text */
    @SerializedName("replacementText")
    private String replacementText;

    /** The prefix length */
    @SerializedName("prefixLength")
    private int prefixLength;

    /**
     *
     * @param label the label for this proposal
     * @param replacementText the replacement text
     * @param prefixLength the prefix length
     */
    public CompletionForConditionInBreakpointPropertiesProposal(String label, String replacementText, int prefixLength) {
        // The prefix length counts characters of the typed text that the replacement text takes
        // over.
        this.label = label;
        this.replacementText = replacementText;
        this.prefixLength = prefixLength;
    }

    //Getters and Setters

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getReplacementText() {
        return replacementText;
    }

    public void setReplacementText(String replacementText) {
        this.replacementText = replacementText;
    }

    public int getPrefixLength() {
        return prefixLength;
    }

    public void setPrefixLength(int prefixLength) {
        this.prefixLength = prefixLength;
    }
}
