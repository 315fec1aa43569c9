package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;
import java.util.Set;
import ro.evvono.vlogdt.parser.RfMacroRefInfo;

public class UVMFieldEditorModel {

    @SerializedName("name")
    private String name;

    @SerializedName("type")
    private String type;

    @SerializedName("value")
    private String value;

    @SerializedName("flags")
    private Set<String> flags;

    @SerializedName("macroRef")
    private RfMacroRefInfo macroRef;

    @SerializedName("clearMacroRef")
    private boolean clearMacroRef;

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
}
