package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

/**
 * One parameter of a check. required is text rather than a boolean, and every field is passed on
 * unchanged, so its wording is up to the caller.
 */
public class VerissimoCheckParameter {

    @SerializedName("name")
    private String name;

    @SerializedName("description")
    private String description;

    @SerializedName("required")
    private String required;

    @SerializedName("kind")
    private String kind;

    @SerializedName("defaultValue")
    private String defaultValue;

    @SerializedName("currentValue")
    private String currentValue;

    public VerissimoCheckParameter(String name, String description, String required, String kind, String defaultValue, String currentValue) {
        this.name = name;
        this.description = description;
        this.required = required;
        this.kind = kind;
        this.defaultValue = defaultValue;
        this.currentValue = currentValue;
    }
}
