package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;


/**
 * Read from the request only; either field is null when the client leaves it out.
 */
public class VerissimoLintCurrentFileParams {

    @SerializedName("sessionParams")
    private VerissimoSessionParams sessionParams;

    @SerializedName("filePath")
    private String filePath;

    public VerissimoSessionParams getSessionParams() {
        return sessionParams;
    }

    public String getFilePath() {
        return filePath;
    }
}
