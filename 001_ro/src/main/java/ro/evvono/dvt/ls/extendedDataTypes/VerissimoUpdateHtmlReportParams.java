package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

/**
 * Carries the whole report HTML as one string, together with the reveal flag.
 */
public class VerissimoUpdateHtmlReportParams {

    @SerializedName("html")
    private String html;

    @SerializedName("reveal")
    private boolean reveal;

    public VerissimoUpdateHtmlReportParams(String html, boolean reveal) {
        this.html = html;
        this.reveal = reveal;
    }
}
