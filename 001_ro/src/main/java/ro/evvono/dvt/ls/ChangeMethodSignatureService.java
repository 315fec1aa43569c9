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
 */
public interface ChangeMethodSignatureService {
  /**
   * Requests return futures so the client waits for a reply; the discard call below is a
   * notification and gets none.
   */
  @JsonRequest("dvt/changeMethodSignature/validateInput")
  CompletableFuture<ValidateChangeMethodSignatureResponse> validateChangeMethodSignature(ValidateChangeMethodSignatureParams params);

  @JsonRequest("dvt/changeMethodSignature/validateNewArgumentProperty")
  CompletableFuture<ValidateNewArgumentPropertyResponse> validateNewArgumentProperties(ValidateNewArgumentPropertyParams params);

  @JsonRequest("dvt/changeMethodSignature/applyChanges")
  CompletableFuture<ApplyChangeMethodSignatureResponse> applyChangeMethodSignature(ApplyChangeMethodSignatureParams params);

  /**
   * Takes no parameters, so it acts on whatever change is currently pending on the server.
   */
  @JsonNotification("dvt/changeMethodSignature/discardChanges")
  void discardChangeMethodSignature();
}
