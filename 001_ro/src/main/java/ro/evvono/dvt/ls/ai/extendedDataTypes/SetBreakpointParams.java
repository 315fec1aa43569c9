package ro.evvono.dvt.ls.ai.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

public class SetBreakpointParams {

    @SerializedName("filePath")
    private String filePath;

    @SerializedName("line")
    private int line;

    @SerializedName("condition")
    private String condition;

    @SerializedName("traceMessage")
    private String traceMessage;

    /**
     * Condition and trace message may be null; Gson leaves null fields out of the JSON by default.
     */
    public SetBreakpointParams(String filePath, int line, String condition, String traceMessage) {
        this.filePath = filePath;
        this.line = line;
        this.condition = condition;
        this.traceMessage = traceMessage;
    }
}
