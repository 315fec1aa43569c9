package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.eclipse.lsp4j.TextDocumentIdentifier;

/**
 * Custom class used to send to the client the list of precompiled files and pvlog generated files in order to be set as read-only files in the client
 * side.
 *
 */
public class SetReadonlyFileParams {

    /**
     * Tells the client whether to add these files to its read-only set, remove them, or replace
     * the set.
     */
    public enum OperationType {
        ADD,
        DELETE,
        OVERWRITE
    }

    /**
     * Identifies which group of read-only files the operation applies to.
     */
    public enum FileType {
        PRECOMPILED,
        PVLOG_GENERATED
    }

    @SerializedName("operation")
    private OperationType operation;

    @SerializedName("files")
    private List<TextDocumentIdentifier> files;

    @SerializedName("fileType")
    private FileType fileType;

    public SetReadonlyFileParams(OperationType operation, List<TextDocumentIdentifier> files, FileType fileType) {
        super();
        this.operation = operation;
        this.files = files;
        this.fileType = fileType;
    }

}
