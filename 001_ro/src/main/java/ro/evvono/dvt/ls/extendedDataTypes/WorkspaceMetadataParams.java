/*
 * Bundles a workspace change notice: maps of added and changed files keyed by string to
 * FileAttributes, a list of deleted files, an extension mapping and an optional rename flag. The
 * constructor fills the first four fields. renamedFile stays null until setRenamedFile is called,
 * and it has no getter.
 */
package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class WorkspaceMetadataParams {

    @SerializedName("addedFiles")
    private Map<String, FileAttributes> addedFiles;

    @SerializedName("deletedFiles")
    private List<String> deletedFiles;

    @SerializedName("changedFiles")
    private Map<String, FileAttributes> changedFiles;

    @SerializedName("extensionsMapping")
    private Map<String, String> extensionsMapping;

    /**
     * Boxed so that it can stay null when never set; setRenamedFile takes a primitive, so calling
     * it stores true or false, never null.
     */
    @SerializedName("renamedFile")
    private Boolean renamedFile;

    /**
     * Signals files added/changed/deleted in the workspace.
     */
    public WorkspaceMetadataParams(Map<String, FileAttributes> addedFiles,
            List<String> deletedFiles, Map<String, FileAttributes> changedFiles,
            Map<String, String> extensionsMapping) {

        // The constructor keeps the caller's map and list references rather than copies, and the
        // getters return those same objects, so later changes the caller makes show through the
        // getters.
        this.addedFiles = addedFiles;
        this.deletedFiles = deletedFiles;
        this.changedFiles = changedFiles;
        this.extensionsMapping = extensionsMapping;

    }

    public Map<String, FileAttributes> getAddedFiles() {
        return addedFiles;
    }

    public List<String> getDeletedFiles() {
    	return deletedFiles;
    }

    public Map<String, FileAttributes> getChangedFiles() {
        return changedFiles;
    }

    public Map<String, String> getExtensionsMapping() {
    	return extensionsMapping;
    }
    
    public void setRenamedFile(boolean renamedFile) {
       this.renamedFile = renamedFile; 
    }
    
}
