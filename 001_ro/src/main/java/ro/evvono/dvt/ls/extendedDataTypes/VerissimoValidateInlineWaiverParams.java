package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

/**
 * Read from the request only. startLine and endLine are passed as given; nothing here orders them,
 * and absent ones read as 0.
 */
public class VerissimoValidateInlineWaiverParams {

    @SerializedName("name")
    private String name;

    @SerializedName("filePath")
    private String filePath;

    @SerializedName("reason")
    private String reason;

    @SerializedName("startLine")
    private int startLine;

    @SerializedName("endLine")
    private int endLine;

    public String getName() {
        return name;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getReason() {
        return reason;
    }

    public int getStartLine() {
        return startLine;
    }

    public int getEndLine() {
        return endLine;
    }
}
