package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

/**
 * Read from the request only. An absent sourcesPreview reads as false; an absent path or report
 * type reads as null.
 */
public class VerissimoGenerateHTMLReportParams {

    @SerializedName("htmlLocation")
    private String htmlLocation;

    @SerializedName("sourcesPreview")
    private boolean sourcesPreview;

    @SerializedName("reportType")
    private String reportType;

    public String getHtmlLocation() {
        return htmlLocation;
    }

    public boolean getSourcesPreview() {
        return sourcesPreview;
    }

    public String getReportType() {
        return reportType;
    }
}
