/*
 * Gson-mapped request naming a file, optionally with an UpdateBreadcrumbContext and a diagram ID.
 * Equality and hashing depend on filePath alone.
 */
package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

import org.eclipse.lsp4j.jsonrpc.json.MessageJsonHandler;

public class FilePathParams {

    @SerializedName("context")
    private UpdateBreadcrumbContext context;

    @SerializedName("filePath")
    private String filePath;

    @SerializedName("diagramID")
    private int diagramID;

    /**
     * Leaves context null and diagramID 0.
     */
    public FilePathParams(String filePath) {
        this.filePath = filePath;
    }

    public FilePathParams(UpdateBreadcrumbContext context, String filePath, int diagramID) {
        this.context = context;
        this.filePath = filePath;
        this.diagramID = diagramID;
    }

    public UpdateBreadcrumbContext getContext() {
        return this.context;
    }

    public String getFilePath() {
        return this.filePath;
    }

    /**
     * Changing filePath changes hashCode, so an instance should not be mutated while it sits in a
     * hash-based collection.
     */
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getDiagramID() {
        return diagramID;
    }

    @Override
    public int hashCode() {
        // A null filePath hashes to 31*1+0 = 31.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((filePath == null) ? 0 : filePath.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // Only filePath is compared: two params for the same file but with different diagram IDs
        // or contexts are equal.
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        FilePathParams other = (FilePathParams) obj;
        if (filePath == null) {
            if (other.filePath != null)
                return false;
        } else if (!filePath.equals(other.filePath))
            return false;
        return true;
    }

    @Override
    public String toString() {
        // Uses lsp4j's MessageJsonHandler to print the object as JSON.
        return MessageJsonHandler.toString(this);
    }

}
