package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;


/**
 * Import request, read from the client and also built on the server through the setters. The
 * no-argument constructor leaves both paths null and importFromCLI false.
 */
public class VerissimoImportSessionParams {

    @SerializedName("sessionParams")
    private VerissimoSessionParams sessionParams;

    @SerializedName("htmlReportPath")
    private String htmlReportPath;

    @SerializedName("importFromCLI")
    private boolean importFromCLI;

    @SerializedName("reportPath")
    private String reportPath;

    public VerissimoImportSessionParams() {
    }

    public VerissimoSessionParams getSessionParams() {
        return sessionParams;
    }

    public void setSessionParams(VerissimoSessionParams sessionParams) {
        this.sessionParams = sessionParams;
    }

    public String getHtmlReportPath() {
        return htmlReportPath;
    }

    public boolean getImportFromCLI() {
        return importFromCLI;
    }

    public String getReportPath() {
        return reportPath;
    }

    public void setReportPath(String reportPath) {
        this.reportPath = reportPath;
    }

    /**
     * Setter for importFromCLI, which is read back through getImportFromCLI.
     */
    public void setFromCLI(boolean importFromCLI) {
        this.importFromCLI = importFromCLI;
    }
}
