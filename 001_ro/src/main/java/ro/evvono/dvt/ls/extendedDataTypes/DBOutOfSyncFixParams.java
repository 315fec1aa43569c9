package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

/**
 * Parameters to fix an out of sync database
 */
@SuppressWarnings("unused")
public class DBOutOfSyncFixParams {

    /** the priority */
    @SerializedName("priority")
    private DBSyncActionPriority priority;

    /**
     *  The constructor
     */
    public DBOutOfSyncFixParams(DBSyncActionPriority priority) {
        // The priority picks which of the three sync actions the fix runs.
        this.priority = priority;
    }
    
    /** Return the priority
     * @return the priority
     */
    public DBSyncActionPriority getPriority() {
        return priority;
    }
    

    
}
