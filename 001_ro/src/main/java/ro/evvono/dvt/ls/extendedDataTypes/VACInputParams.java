package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class VACInputParams {

    public enum UserInputType {
        STRING, NUMBER, BOOLEAN
    }

    @SerializedName("name")
    private String name;

    @SerializedName("prompt")
    private String prompt;

    @SerializedName("type")
    private UserInputType type;

    /**
     * Stored as given; value is not checked against this list here.
     */
    @SerializedName("allowedValues")
    private List<String> allowedValues;

    /**
     * Always text, whatever the type. NUMBER and BOOLEAN values must be parsed by the reader.
     */
    @SerializedName("value")
    private String value;

    public VACInputParams(String name, String prompt, UserInputType type, List<String> allowedValues, String value) {
        this.name = name;
        this.prompt = prompt;
        this.type = type;
        this.allowedValues = allowedValues;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public UserInputType getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
