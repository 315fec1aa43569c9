package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class SetterGetterQuickpickItem {

    @SerializedName("fieldName")
    private String fieldName;

    @SerializedName("type")
    private String type;

    /**
     * Each element serializes through its own fields, and an empty list is sent as an empty array.
     */
    @SerializedName("missingFunctions")
    private List<SetterGetterMissingFunction> missingFunctions;

    public SetterGetterQuickpickItem(String fieldName, String type, List<SetterGetterMissingFunction> missingFunctions) {
        this.fieldName = fieldName;
        this.type = type;
        this.missingFunctions = missingFunctions;
    }
}
