package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

/**
 * Used both ways. previousName has no constructor parameter, so it is set only from incoming JSON
 * and is null on objects built here.
 */
public class CodeTemplateData {

    @SerializedName("name")
    private String name;

    @SerializedName("group")
    private String group;

    @SerializedName("description")
    private String description;

    @SerializedName("pattern")
    private String pattern;

    @SerializedName("contextTypeId")
    private String contextTypeId;

    @SerializedName("custom")
    private boolean custom;

    @SerializedName("previousName")
    private String previousName;

    public CodeTemplateData(String name, String group, String description, String pattern, String contextTypeId, boolean custom) {
        this.name = name;
        this.group = group;
        this.description = description;
        this.pattern = pattern;
        this.contextTypeId = contextTypeId;
        this.custom = custom;
    }

    public String getName() {
        return name;
    }

    public String getGroup() {
        return group;
    }

    public String getDescription() {
        return description;
    }

    public String getPattern() {
        return pattern;
    }

    public String getContextTypeId() {
        return contextTypeId;
    }

    public boolean isCustom() {
        return custom;
    }

    public String getPreviousName() {
        return previousName;
    }
}
