package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;
import java.util.Set;
import ro.evvono.vlogdt.parser.RfMacroRefInfo;

/**
 * Used both ways: Gson decodes it inside UVMFieldEditorParams, and it is sent inside
 * UVMFieldEditorResponse.
 */
public class UVMFieldEditorModel {

    @SerializedName("name")
    private String name;

    @SerializedName("type")
    private String type;

    @SerializedName("value")
    private String value;

    /**
     * A set, so duplicate flag names collapse to one.
     */
    @SerializedName("flags")
    private Set<String> flags;

    @SerializedName("macroRef")
    private RfMacroRefInfo macroRef;

    /**
     * Has only a getter, so its value comes from the decoded JSON alone.
     */
    @SerializedName("clearMacroRef")
    private boolean clearMacroRef;

    @SerializedName("format")
    private String format;

    @SerializedName("selected")
    private boolean selected;

    @SerializedName("description")
    private String description;

    @SerializedName("order")
    private int order;

    @SerializedName("suffix")
    private String suffix;

    /**
     * Leaves every field at its Java default: null, false or 0 until set.
     */
    public UVMFieldEditorModel() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Set<String> getFlags() {
        return flags;
    }

    public void setFlags(Set<String> flags) {
        this.flags = flags;
    }

    public void setMacroRef(RfMacroRefInfo macroRef) {
        this.macroRef = macroRef;
    }

    public boolean isClearMacroRef() {
        return clearMacroRef;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }
}
