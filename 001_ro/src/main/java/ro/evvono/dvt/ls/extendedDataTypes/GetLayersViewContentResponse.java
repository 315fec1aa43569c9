package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;
import java.util.List;
import ro.evvono.dvt.ls.lazyTable.TableRow;

/**
 * Has no getters, so Gson reads the fields directly and the annotations alone fix the JSON keys.
 */
public class GetLayersViewContentResponse {

    @SerializedName("rows")
    private List<TableRow> rows;

    @SerializedName("title")
    private String title;

    /**
     * Set independently of rows. An empty rows list implies neither flag.
     */
    @SerializedName("hasLayers")
    private boolean hasLayers;

    @SerializedName("isFiltered")
    private boolean isFiltered;

    @SerializedName("showingExtraInfoPopup")
    private boolean showingExtraInfoPopup;

    public GetLayersViewContentResponse(List<TableRow> rows, String title, boolean hasLayers, boolean isFiltered, boolean showingExtraInfoPopup) {
        this.rows = rows;
        this.title = title;
        this.hasLayers = hasLayers;
        this.isFiltered = isFiltered;
        this.showingExtraInfoPopup = showingExtraInfoPopup;
    }
}
