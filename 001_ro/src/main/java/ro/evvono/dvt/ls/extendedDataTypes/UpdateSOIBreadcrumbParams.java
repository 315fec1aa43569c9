package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

/**
 * Filled only by Gson. A missing diagramID reads 0 and missing strings read null.
 */
public class UpdateSOIBreadcrumbParams {

    /**
     * The path is kept as one string; this class does no splitting.
     */
    @SerializedName("pathString")
    private String pathString;

    @SerializedName("fileURI")
    private String fileURI;

    @SerializedName("context")
    private UpdateBreadcrumbContext context;

    @SerializedName("diagramID")
    private int diagramID;

    @SerializedName("instanceName")
    private String instanceName;

    public String getPathString() {
        return pathString;
    }

    public String getFileURI() {
        return fileURI;
    }

    public UpdateBreadcrumbContext getContext() {
        return context;
    }

    public int getDiagramID() {
        return diagramID;
    }

    public String getInstanceName() {
        return instanceName;
    }
}
