package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;
import ro.evvono.dvt.ls.LSConstants.DiagramKinds;

/**
 * Filled only by Gson; diagramKind is null if the client omits it.
 */
public class SyncDiagramWithBCParams {

    @SerializedName("diagramKind")
    private DiagramKinds diagramKind;

    public DiagramKinds getDiagramKind() {
        return diagramKind;
    }
}
