/*
 * Carries the text typed for a breakpoint condition, the file path and line of that breakpoint,
 * and the caret offset at which completion is asked for, serialized under the names in
 * @SerializedName. All four fields are set together by the constructor and may then be changed one
 * at a time through setters. Equality and hashing cover all four fields, so two requests match
 * only when text, file, line and caret all agree.
 */
package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * Parameters of a completion request for the condition of a breakpoint
 */
@SuppressWarnings("unused")
public class CompletionForConditionInBreakpointPropertiesRequestParams {

    /** The input text */
    @SerializedName("inputText")
    private String inputText;

    /** The breakpoint filepath */
    @SerializedName("breakpointFilePath")
    private String breakpointFilePath;

    /** The breakpoint line */
    @SerializedName("breakpointLine")
    private int breakpointLine;

    /** The caret position with which the completion is requested */
    @SerializedName("caretPosition")
    private int caretPosition;

    /**
     *
     * @param inputText the input text
     * @param breakpointFilePath the breakpoint filepath
     * @param breakpointLine the breakpoint line
     * @param caretPosition the caret position
     */
    public CompletionForConditionInBreakpointPropertiesRequestParams(String inputText,
                                                                     String breakpointFilePath,
                                                                     int breakpointLine,
                                                                     int caretPosition) {
        // No argument is checked; a null text or path and any int value, negative included, are
        // stored as given.
        this.inputText = inputText;
        this.breakpointFilePath = breakpointFilePath;
        this.breakpointLine = breakpointLine;
        this.caretPosition = caretPosition;
    }

    // Getters and Setters

    public String getInputText() {
        return inputText;
    }

    public void setInputText(String inputText) {
        this.inputText = inputText;
    }

    public String getBreakpointFilePath() {
        return breakpointFilePath;
    }

    public void setBreakpointFilePath(String breakpointFilePath) {
        this.breakpointFilePath = breakpointFilePath;
    }

    public int getBreakpointLine() {
        return breakpointLine;
    }

    public void setBreakpointLine(int breakpointLine) {
        this.breakpointLine = breakpointLine;
    }

    public int getCaretPosition() {
        return caretPosition;
    }

    public void setCaretPosition(int caretPosition) {
        this.caretPosition = caretPosition;
    }

    /**
     * Hashes the same four fields that equals compares; changing one through a setter while the
     * object sits in a hash set or map changes its hash code.
     */
    @Override
    public int hashCode() {
        return Objects.hash(this.breakpointFilePath, this.breakpointLine, this.caretPosition, this.inputText);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        CompletionForConditionInBreakpointPropertiesRequestParams other = (CompletionForConditionInBreakpointPropertiesRequestParams) obj;
        // Objects.equals lets two null paths or two null input texts compare equal, while line and
        // caret are compared as plain ints.
        if (Objects.equals(this.breakpointFilePath, other.breakpointFilePath) && this.breakpointLine == other.breakpointLine
            && this.caretPosition == other.caretPosition && Objects.equals(this.inputText, other.inputText)) {
            return true;
        }
        return false;
    }

}
