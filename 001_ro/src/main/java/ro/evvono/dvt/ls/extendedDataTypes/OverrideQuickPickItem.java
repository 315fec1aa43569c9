package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

public class OverrideQuickPickItem {

    @SerializedName("name")
    private String name;

    @SerializedName("signature")
    private String signature;

    /**
     * A primitive is never null, so Gson sends this even when it is false.
     */
    @SerializedName("alreadyImplemented")
    private boolean alreadyImplemented;

    public OverrideQuickPickItem(String name, String signature, boolean alreadyImplemented) {
        this.name = name;
        this.signature = signature;
        this.alreadyImplemented = alreadyImplemented;
    }
}
