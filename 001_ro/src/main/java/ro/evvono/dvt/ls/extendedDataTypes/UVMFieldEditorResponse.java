package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class UVMFieldEditorResponse {

    @SerializedName("className")
    private String className;

    /**
     * Each array is set on its own. Nothing here checks that names and descriptions have matching
     * lengths.
     */
    @SerializedName("flagNames")
    private String[] flagNames;

    @SerializedName("flagDescriptions")
    private String[] flagDescriptions;

    @SerializedName("formatNames")
    private String[] formatNames;

    @SerializedName("formatDescriptions")
    private String[] formatDescriptions;

    /**
     * Holds the same model type that UVMFieldEditorParams receives.
     */
    @SerializedName("fields")
    private List<UVMFieldEditorModel> fields;

    /**
     * A field name as text; this class does not check that it occurs in fields.
     */
    @SerializedName("selectedField")
    private String selectedField;

    @SerializedName("utilities")
    private List<String> utilities;

    /**
     * Starts empty, and any field never set stays null in the response.
     */
    public UVMFieldEditorResponse() {
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setFlagNames(String[] flagNames) {
        this.flagNames = flagNames;
    }

    public void setFlagDescriptions(String[] flagDescriptions) {
        this.flagDescriptions = flagDescriptions;
    }

    public void setFormatNames(String[] formatNames) {
        this.formatNames = formatNames;
    }

    public void setFormatDescriptions(String[] formatDescriptions) {
        this.formatDescriptions = formatDescriptions;
    }

    public void setFields(List<UVMFieldEditorModel> fields) {
        this.fields = fields;
    }

    public void setSelectedField(String selectedField) {
        this.selectedField = selectedField;
    }

    public void setUtilities(List<String> utilities) {
        this.utilities = utilities;
    }
}
