package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

/**
 * The two-argument constructor leaves showNotification false. The priority is written by constant
 * name.
 */
public class DBOutOfSyncParams {

    @SerializedName("message")
    private String message;

    @SerializedName("priority")
    private DBSyncActionPriority priority;

    @SerializedName("showNotification")
    private boolean showNotification;

    public DBOutOfSyncParams(String message, DBSyncActionPriority priority) {
        this.message = message;
        this.priority = priority;
    }

    public DBOutOfSyncParams(String message, DBSyncActionPriority priority, boolean showNotification) {
        this.message = message;
        this.priority = priority;
        this.showNotification = showNotification;
    }
}
