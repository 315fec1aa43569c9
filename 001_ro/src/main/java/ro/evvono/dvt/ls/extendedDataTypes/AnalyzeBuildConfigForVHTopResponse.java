/*
 * Gson-mapped response holding one additionalArguments string, set only by its constructor and
 * exposed without a getter.
 */
package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

public class AnalyzeBuildConfigForVHTopResponse {

    @SerializedName("additionalArguments")
    private String additionalArguments;

    public AnalyzeBuildConfigForVHTopResponse(String additionalArguments) {
        this.additionalArguments = additionalArguments;
    }

}
