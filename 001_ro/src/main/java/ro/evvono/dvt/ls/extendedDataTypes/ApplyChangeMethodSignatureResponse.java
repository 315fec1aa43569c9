/*
 * Wraps a single lsp4j WorkspaceEdit under the JSON key edit for the change-signature reply.
 */
package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

import org.eclipse.lsp4j.WorkspaceEdit;

public class ApplyChangeMethodSignatureResponse {

    @SerializedName("edit")
    private WorkspaceEdit edit;

    public ApplyChangeMethodSignatureResponse(WorkspaceEdit edit) {
        this.edit = edit;
    }
}
