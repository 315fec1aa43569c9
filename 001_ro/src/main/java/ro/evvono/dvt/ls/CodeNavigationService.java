/*
 * Declares the navigation endpoints the client invokes by method string under dvt/hyperlinks/.
 * Most take a cursor position, openEnclosingFile takes only a document, and showConnectedTLMPorts
 * takes nothing. getAllSemanticSearchQueries is the one request, and it returns a map from strings
 * to sets of strings.
 */
package ro.evvono.dvt.ls;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import org.eclipse.lsp4j.TextDocumentIdentifier;
import org.eclipse.lsp4j.TextDocumentPositionParams;
import org.eclipse.lsp4j.jsonrpc.services.JsonNotification;
import org.eclipse.lsp4j.jsonrpc.services.JsonRequest;

/**
 * Navigation endpoints are notifications: the client gets no reply, so any result must reach it
 * through a separate message from the server.
 * <p>
 * Navigation actions sent as notifications, so no result comes back in the reply; the position or
 * document comes from the client.
 */
public interface CodeNavigationService {


  /**
   * TextDocumentPositionParams carries the document URI and a zero-based line and character, which
   * is all the handler learns about where the action was invoked.
   */
  @JsonNotification(value = "dvt/hyperlinks/entityDeclaration")
  void entityDeclaration(TextDocumentPositionParams params);

  @JsonNotification(value = "dvt/hyperlinks/jumpToCaseBranch")
  void jumpToCaseBranch(TextDocumentPositionParams params);

  @JsonNotification(value = "dvt/hyperlinks/architectureDeclaration")
  void architectureDeclaration(TextDocumentPositionParams params);

  @JsonNotification(value = "dvt/hyperlinks/componentDeclaration")
  void componentDeclaration(TextDocumentPositionParams params);

  /**
   * Only a document identifier arrives, so this action cannot depend on a cursor position.
   */
  @JsonNotification(value = "dvt/hyperlinks/openEnclosingFile")
  void openEnclosingFile(TextDocumentIdentifier params);

  @JsonNotification(value = "dvt/hyperlinks/jumpToMatchingPair")
  void jumpToMatchingPair(TextDocumentPositionParams params);

  @JsonNotification(value = "dvt/hyperlinks/selectToMatchingPair")
  void selectToMatchingPair(TextDocumentPositionParams params);

  @JsonNotification(value = "dvt/hyperlinks/superImplementation")
  void superImplementation(TextDocumentPositionParams params);

  @JsonNotification(value = "dvt/hyperlinks/showFirstImplementation")
  void showFirstImplementation(TextDocumentPositionParams params);

  @JsonNotification(value = "dvt/hyperlinks/showDeterminant")
  void showDeterminant(TextDocumentPositionParams params);

  @JsonNotification(value = "dvt/hyperlinks/showWhenSubtype")
  void showWhenSubtype(TextDocumentPositionParams params);

  @JsonNotification(value = "dvt/hyperlinks/jumpToAssignment")
  void jumpToAssignment(TextDocumentPositionParams params);

    /**
     * The annotation without value= and the public modifier mean the same as the forms on the
     * other methods; only the string binds the endpoint.
     */
    @JsonNotification("dvt/hyperlinks/jumpToStateMachine")
    public void jumpToStateMachine(TextDocumentPositionParams params);

  /**
   * No parameters are sent, so nothing from the client identifies a document or position for this
   * action.
   */
  @JsonNotification(value = "dvt/hyperlinks/showConnectedTLMPorts")
  void showConnectedTLMPorts();

  @JsonRequest(value = "dvt/getAllSemanticSearchQueries")
  CompletableFuture<Map<String, Set<String>>> getAllSemanticSearchQueries();

  @JsonNotification(value = "dvt/hyperlinks/showPVlogMappedFile")
  void showPVlogMappedFile(TextDocumentPositionParams params);
}
