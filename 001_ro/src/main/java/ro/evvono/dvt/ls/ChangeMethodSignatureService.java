package ro.evvono.dvt.ls;

import java.util.concurrent.CompletableFuture;
import org.eclipse.lsp4j.jsonrpc.services.JsonNotification;
import org.eclipse.lsp4j.jsonrpc.services.JsonRequest;
import ro.evvono.dvt.ls.extendedDataTypes.ApplyChangeMethodSignatureParams;
import ro.evvono.dvt.ls.extendedDataTypes.ApplyChangeMethodSignatureResponse;
import ro.evvono.dvt.ls.extendedDataTypes.ValidateChangeMethodSignatureParams;
import ro.evvono.dvt.ls.extendedDataTypes.ValidateChangeMethodSignatureResponse;
import ro.evvono.dvt.ls.extendedDataTypes.ValidateNewArgumentPropertyParams;
import ro.evvono.dvt.ls.extendedDataTypes.ValidateNewArgumentPropertyResponse;

/**
 * JSON-RPC endpoints for the change method signature flow; the method strings must match what the
 * client sends.
 * <p>
 * Change Method Signature refactoring flow: validate the input and new argument properties first,
 * then either apply or discard the pending change.
 */
public interface ChangeMethodSignatureService {

    @JsonRequest("dvt/changeMethodSignature/validateInput")
    CompletableFuture<ValidateChangeMethodSignatureResponse> validateChangeMethodSignature(ValidateChangeMethodSignatureParams params);

    @JsonRequest("dvt/changeMethodSignature/validateNewArgumentProperty")
    CompletableFuture<ValidateNewArgumentPropertyResponse> validateNewArgumentProperties(ValidateNewArgumentPropertyParams params);

    @JsonRequest("dvt/changeMethodSignature/applyChanges")
    CompletableFuture<ApplyChangeMethodSignatureResponse> applyChangeMethodSignature(ApplyChangeMethodSignatureParams params);

    /**
     * A notification, so discarding gets no reply and the client cannot tell when it has finished.
     */
    @JsonNotification("dvt/changeMethodSignature/discardChanges")
    void discardChangeMethodSignature();
}
