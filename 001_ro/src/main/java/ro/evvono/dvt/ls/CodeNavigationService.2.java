package ro.evvono.dvt.ls;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import org.eclipse.lsp4j.TextDocumentIdentifier;
import org.eclipse.lsp4j.TextDocumentPositionParams;
import org.eclipse.lsp4j.jsonrpc.services.JsonNotification;
import org.eclipse.lsp4j.jsonrpc.services.JsonRequest;

/**
 * Navigation actions sent as notifications, so no result comes back in the reply; the position or
 * document comes from the client.
 */
public interface CodeNavigationService {
    @JsonNotification("dvt/hyperlinks/entityDeclaration")
    void entityDeclaration(TextDocumentPositionParams params);

    @JsonNotification("dvt/hyperlinks/jumpToCaseBranch")
    void jumpToCaseBranch(TextDocumentPositionParams params);

    @JsonNotification("dvt/hyperlinks/architectureDeclaration")
    void architectureDeclaration(TextDocumentPositionParams params);

    @JsonNotification("dvt/hyperlinks/componentDeclaration")
    void componentDeclaration(TextDocumentPositionParams params);

    @JsonNotification("dvt/hyperlinks/openEnclosingFile")
    void openEnclosingFile(TextDocumentIdentifier identifier);

    @JsonNotification("dvt/hyperlinks/jumpToMatchingPair")
    void jumpToMatchingPair(TextDocumentPositionParams params);

    @JsonNotification("dvt/hyperlinks/selectToMatchingPair")
    void selectToMatchingPair(TextDocumentPositionParams params);

    @JsonNotification("dvt/hyperlinks/superImplementation")
    void superImplementation(TextDocumentPositionParams params);

    @JsonNotification("dvt/hyperlinks/showFirstImplementation")
    void showFirstImplementation(TextDocumentPositionParams params);

    @JsonNotification("dvt/hyperlinks/showDeterminant")
    void showDeterminant(TextDocumentPositionParams params);

    @JsonNotification("dvt/hyperlinks/showWhenSubtype")
    void showWhenSubtype(TextDocumentPositionParams params);

    @JsonNotification("dvt/hyperlinks/jumpToAssignment")
    void jumpToAssignment(TextDocumentPositionParams params);

    /**
     * The public modifier is redundant on an interface method and has no effect.
     */
    @JsonNotification("dvt/hyperlinks/jumpToStateMachine")
    public void jumpToStateMachine(TextDocumentPositionParams params);

    /**
     * Takes no parameters, so it does not depend on a cursor position.
     */
    @JsonNotification("dvt/hyperlinks/showConnectedTLMPorts")
    void showConnectedTLMPorts();

    /**
     * The only request in this service; the keys and value sets are the semantic search queries
     * returned to the client.
     */
    @JsonRequest("dvt/getAllSemanticSearchQueries")
    CompletableFuture<Map<String, Set<String>>> getAllSemanticSearchQueries();

    @JsonNotification("dvt/hyperlinks/showPVlogMappedFile")
    void showPVlogMappedFile(TextDocumentPositionParams params);
}
