/*
 * Gson-mapped name, description and target of a session blueprint. toString returns only the name,
 * which is null if unset.
 */
package ro.evvono.dvt.ai.model;

import com.google.gson.annotations.SerializedName;

public class SessionBlueprint {
    @SerializedName("name") public String name;

    @SerializedName("description") public String description;

    @SerializedName("target") public String target;

    @Override
    public String toString() {
        return name;
    }
}
