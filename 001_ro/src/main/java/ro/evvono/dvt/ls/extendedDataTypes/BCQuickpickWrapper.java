/*
 * Gson-mapped quick pick payload with a file path, a direction, extra info and, optionally, an
 * UpdateBreadcrumbContext and a diagram ID. Equality and hashing use only filePath, direction and
 * additionalInfo, so wrappers that differ only in context or diagramID count as equal.
 */
package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

import org.eclipse.lsp4j.jsonrpc.json.MessageJsonHandler;

public class BCQuickpickWrapper {

    @SerializedName("context")
    private UpdateBreadcrumbContext context;

    @SerializedName("diagramID")
    private int diagramID;

    @SerializedName("filePath")
    private String filePath;

    @SerializedName("direction")
    private BCQuickpickDirection direction;

    @SerializedName("additionalInfo")
    private String additionalInfo;

    /**
     * Leaves context null and diagramID 0.
     */
    public BCQuickpickWrapper(String filePath, BCQuickpickDirection direction, String additionalInfo) {
        this.filePath = filePath;
        this.direction = direction;
        this.additionalInfo = additionalInfo;
    }

    public BCQuickpickWrapper(UpdateBreadcrumbContext context, int diagramID, String filePath, BCQuickpickDirection direction, String additionalInfo) {
        this.context = context;
        this.diagramID = diagramID;
        this.filePath = filePath;
        this.direction = direction;
        this.additionalInfo = additionalInfo;
    }

    public String getFilePath() {
        return this.filePath;
    }

    public BCQuickpickDirection getDirection() {
        return this.direction;
    }

    public String getAdditionalInfo() {
        return this.additionalInfo;
    }

    public UpdateBreadcrumbContext getContext() {
        return this.context;
    }

    public int getDiagramID() {
        return this.diagramID;
    }

    @Override
    public int hashCode() {
        // Uses the usual 31-multiplier scheme, with each null field counting as 0. With all three
        // fields null the result is 31*(31*(31*1)) = 29791.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((additionalInfo == null) ? 0 : additionalInfo.hashCode());
        result = prime * result + ((direction == null) ? 0 : direction.hashCode());
        result = prime * result + ((filePath == null) ? 0 : filePath.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // This matches hashCode: context and diagramID are not compared, so wrappers equal here
        // also hash the same.
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        BCQuickpickWrapper other = (BCQuickpickWrapper) obj;
        if (additionalInfo == null) {
            if (other.additionalInfo != null)
                return false;
        } else if (!additionalInfo.equals(other.additionalInfo))
            return false;
        // direction is compared by identity with != rather than with equals.
        if (direction != other.direction)
            return false;
        if (filePath == null) {
            if (other.filePath != null)
                return false;
        } else if (!filePath.equals(other.filePath))
            return false;
        return true;
    }

    @Override
    public String toString() {
        // Renders the object as JSON through lsp4j's MessageJsonHandler instead of the default
        // Object string.
        return MessageJsonHandler.toString(this);
    }

}
