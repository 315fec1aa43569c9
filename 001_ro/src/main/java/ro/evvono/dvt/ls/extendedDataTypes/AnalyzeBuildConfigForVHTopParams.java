/*
 * Gson-mapped parameter carrying a single selected top name under the JSON key selectedTopName,
 * set at construction and read through its getter.
 */
package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

public class AnalyzeBuildConfigForVHTopParams {

    @SerializedName("selectedTopName")
    private String selectedTopName;

    public AnalyzeBuildConfigForVHTopParams(String selectedTopName) {
        this.selectedTopName = selectedTopName;
    }

    public String getSelectedTopName() {
        return selectedTopName;
    }

}
