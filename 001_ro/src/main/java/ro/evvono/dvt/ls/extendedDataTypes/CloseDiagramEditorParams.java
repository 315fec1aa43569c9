/*
 * Gson-mapped request naming the diagram editor to close by its numeric id and its
 * LSConstants.DiagramKinds kind, both set at construction.
 */
package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

import ro.evvono.dvt.ls.LSConstants;

public class CloseDiagramEditorParams {

    @SerializedName("id")
    private int id;

    @SerializedName("diagramKind")
    private LSConstants.DiagramKinds diagramKind;

    public CloseDiagramEditorParams(int id, LSConstants.DiagramKinds diagramKind) {
        this.id = id;
        this.diagramKind = diagramKind;
    }

    public int getId() {
        return id;
    }

    public LSConstants.DiagramKinds getDiagramKind() {
        return diagramKind;
    }

}
