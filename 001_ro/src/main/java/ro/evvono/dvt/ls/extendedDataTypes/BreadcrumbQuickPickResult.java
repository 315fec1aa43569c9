package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Previous, current and the items list are sent together; the list is not copied.
 */
public class BreadcrumbQuickPickResult {

    @SerializedName("previous")
    private BreadcrumbQuickPickItem previous;

    @SerializedName("current")
    private BreadcrumbQuickPickItem current;

    @SerializedName("items")
    private List<BreadcrumbQuickPickItem> items;

    public BreadcrumbQuickPickResult(BreadcrumbQuickPickItem previous, BreadcrumbQuickPickItem current, List<BreadcrumbQuickPickItem> items) {
        this.previous = previous;
        this.current = current;
        this.items = items;
    }
}
