/*
 * Gson-mapped entry describing one model for display: its reference, details, provider name and
 * whether it is current.
 */
package ro.evvono.dvt.ai.model;

import com.google.gson.annotations.SerializedName;

public class ModelUIInfo {
    @SerializedName("modelRef") public ModelRef modelRef;
    @SerializedName("details") public String details;
    @SerializedName("isCurrent") public boolean isCurrent;
    @SerializedName("providerDisplayName") public String providerDisplayName;

    public ModelRef getModelRef() {
        return modelRef;
    }
}
