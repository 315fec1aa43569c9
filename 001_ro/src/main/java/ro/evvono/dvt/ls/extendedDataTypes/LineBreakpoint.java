package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

/**
 * A breakpoint that the client holds, as it reports it; the line comes as text.
 */
public class LineBreakpoint {

    @SerializedName("filePath")
    private String filePath;

    /**
     * Text, not a number: parse it before use, and expect a parse failure on malformed client
     * input.
     */
    @SerializedName("line")
    private String line;

    @SerializedName("condition")
    private String condition;

    @SerializedName("hitCondition")
    private String hitCondition;

    /**
     * Filled from JSON, so any absent key leaves its field null.
     */
    @SerializedName("logMessage")
    private String logMessage;

    public String getFilePath() {
        return filePath;
    }

    public String getLine() {
        return line;
    }

    public String getCondition() {
        return condition;
    }

    public String getHitCondition() {
        return hitCondition;
    }
}
