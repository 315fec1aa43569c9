package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Data of one check sent to the client. The parameters list is stored, not copied, so changes the
 * caller makes before serialization show in what is sent.
 */
public class VerissimoCheckDataParams {

    @SerializedName("id")
    private String id;

    @SerializedName("title")
    private String title;

    @SerializedName("name")
    private String name;

    @SerializedName("category")
    private String category;

    @SerializedName("severity")
    private String severity;

    @SerializedName("parameters")
    private List<VerissimoCheckParameter> parameters;

    @SerializedName("details")
    private String details;

    public VerissimoCheckDataParams(String id, String title, String name, String category, String severity, List<VerissimoCheckParameter> parameters, String details) {
        this.id = id;
        this.title = title;
        this.name = name;
        this.category = category;
        this.severity = severity;
        this.parameters = parameters;
        this.details = details;
    }
}
