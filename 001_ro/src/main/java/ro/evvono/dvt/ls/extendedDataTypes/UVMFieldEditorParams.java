package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class UVMFieldEditorParams {

    @SerializedName("fields")
    private List<UVMFieldEditorModel> fields;

    @SerializedName("targetClass")
    private String targetClass;

    /**
     * Null when the client sends no fields key.
     */
    public List<UVMFieldEditorModel> getFields() {
        return fields;
    }

    public String getTargetClass() {
        return targetClass;
    }
}
