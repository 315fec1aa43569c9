/*
 * Gson-mapped slot record with public fields: a type string plus the longs id, crtVariant and
 * nofVariant.
 */
package ro.evvono.dvt.ai.model;

import com.google.gson.annotations.SerializedName;

public class SlotInfo {
    @SerializedName("type") public String type;
    @SerializedName("id") public long id;
    @SerializedName("crtVariant") public long crtVariant;
    @SerializedName("nofVariant") public long nofVariant;
}
