package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

public class ReportIssueNotificationParams {

    /**
     * Gson writes these by constant name, so renaming one changes the value sent.
     */
    public enum ReportIssueNotificationReason {
        INCREMENTAL_PROFILING, PRECOMPILE_AUTO_INFINITE_LOOP
    }

    @SerializedName("reason")
    private ReportIssueNotificationReason reason;

    @SerializedName("message")
    private String message;

    /**
     * Leaves message null.
     */
    public ReportIssueNotificationParams(ReportIssueNotificationReason reason) {
        this.reason = reason;
    }

    public ReportIssueNotificationParams(ReportIssueNotificationReason reason, String message) {
        this.reason = reason;
        this.message = message;
    }
}
