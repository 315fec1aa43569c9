package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;
import ro.evvono.dvt.ls.LSConstants.DiagramKinds;

/**
 * Built only by Gson from the client's message. Absent booleans read false and an absent id reads
 * 0.
 */
public class ManageDiagramFiltersParams {

    @SerializedName("id")
    private int id;

    @SerializedName("diagramKind")
    private DiagramKinds diagramKind;

    @SerializedName("filterName")
    private String filterName;

    /**
     * Free text; this class does not restrict which actions may appear.
     */
    @SerializedName("action")
    private String action;

    @SerializedName("filterExpression")
    private String filterExpression;

    @SerializedName("priorityFilter")
    private boolean priorityFilter;

    @SerializedName("prohibitedFilter")
    private boolean prohibitedFilter;

    @SerializedName("openNew")
    private boolean openNew;

    public int getId() {
        return id;
    }

    public DiagramKinds getDiagramKind() {
        return diagramKind;
    }

    public String getFilterName() {
        return filterName;
    }

    public String getAction() {
        return action;
    }

    public String getFilterExpression() {
        return filterExpression;
    }

    public boolean isPriorityFilter() {
        return priorityFilter;
    }

    public boolean isProhibitedFilter() {
        return prohibitedFilter;
    }

    /**
     * Uses get rather than is, unlike the other boolean getters here.
     */
    public boolean getOpenNew() {
        return openNew;
    }
}
