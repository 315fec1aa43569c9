package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

public class WithProgressParams {

    /**
     * Gson writes these by constant name, so renaming a constant changes the value the client
     * receives.
     */
    public enum WithProgressOperationType {
        START, STOP
    }

    @SerializedName("title")
    private String title;

    @SerializedName("operationType")
    private WithProgressOperationType operationType;

    @SerializedName("cancellable")
    private boolean cancellable;

    public WithProgressParams(String title, WithProgressOperationType operationType, boolean cancellable) {
        this.title = title;
        this.operationType = operationType;
        this.cancellable = cancellable;
    }
}
