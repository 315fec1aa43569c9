package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;
import org.eclipse.lsp4j.Location;

/**
 * The location may be null; Gson then leaves the key out of the JSON.
 */
public class BreadcrumbQuickPickItem {

    @SerializedName("label")
    private String label;

    @SerializedName("description")
    private String description;

    @SerializedName("location")
    private Location location;

    public BreadcrumbQuickPickItem(String label, String description, Location location) {
        this.label = label;
        this.description = description;
        this.location = location;
    }
}
