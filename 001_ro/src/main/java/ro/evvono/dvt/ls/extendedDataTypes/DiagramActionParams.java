/*
 * Gson-mapped request for an action on a diagram: the action name, an index, the diagram kind and
 * id, an openNew flag and a context string. All six values are set by one constructor and exposed
 * only through getters.
 */
package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

import ro.evvono.dvt.ls.LSConstants;

public class DiagramActionParams {

    @SerializedName("action")
    private String action;

    @SerializedName("index")
    private int index;

    @SerializedName("diagramKind")
    private LSConstants.DiagramKinds diagramKind;

    @SerializedName("id")
    private int id;

    @SerializedName("openNew")
    private boolean openNew;

    /**
     * Here context is a plain string, unlike the UpdateBreadcrumbContext object used by other
     * request types.
     */
    @SerializedName("context")
    private String context;

    public DiagramActionParams(String action, int index, LSConstants.DiagramKinds diagramKind, int id, boolean openNew, String context) {
        this.action = action;
        this.index = index;
        this.diagramKind = diagramKind;
        this.id = id;
        this.openNew = openNew;
        this.context = context;
    }

    public String getAction() {
        return this.action;
    }

    public int getIndex() {
        return this.index;
    }

    public LSConstants.DiagramKinds getDiagramKind() {
        return this.diagramKind;
    }

    public int getId() {
        return this.id;
    }

    public boolean getOpenNew() {
        return this.openNew;
    }

    public String getContext() {
        return this.context;
    }

}
