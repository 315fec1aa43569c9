/*
 * Declares the diagram endpoints the client calls under dvt/diagrams/, and lsp4j dispatches them
 * by the annotation string rather than the Java name. Every method except closeDiagramEditor is a
 * request whose CompletableFuture result becomes the reply. closeDiagramEditor is a notification
 * and has no reply.
 */
package ro.evvono.dvt.ls;

import java.util.concurrent.CompletableFuture;
import org.eclipse.lsp4j.jsonrpc.messages.Either;
import org.eclipse.lsp4j.jsonrpc.services.JsonNotification;
import org.eclipse.lsp4j.jsonrpc.services.JsonRequest;
import ro.evvono.dvt.ls.extendedDataTypes.ApplyDiagramPrefsParams;
import ro.evvono.dvt.ls.extendedDataTypes.ChangeBitfieldViewModeParams;
import ro.evvono.dvt.ls.extendedDataTypes.ClickInDiagramParams;
import ro.evvono.dvt.ls.extendedDataTypes.ClickInDiagramResponse;
import ro.evvono.dvt.ls.extendedDataTypes.CloseDiagramEditorParams;
import ro.evvono.dvt.ls.extendedDataTypes.CopyBitFieldTableParams;
import ro.evvono.dvt.ls.extendedDataTypes.CopyFSMTransitionsTableParams;
import ro.evvono.dvt.ls.extendedDataTypes.CopyTableResponse;
import ro.evvono.dvt.ls.extendedDataTypes.DiagramActionParams;
import ro.evvono.dvt.ls.extendedDataTypes.DiagramActionResponse;
import ro.evvono.dvt.ls.extendedDataTypes.DiagramQuickSearchParams;
import ro.evvono.dvt.ls.extendedDataTypes.DiagramQuickSearchResponse;
import ro.evvono.dvt.ls.extendedDataTypes.ManageDiagramFiltersParams;
import ro.evvono.dvt.ls.extendedDataTypes.SaveDiagramAsSVGParams;
import ro.evvono.dvt.ls.extendedDataTypes.ShowDiagramContentResponse;
import ro.evvono.dvt.ls.extendedDataTypes.ShowDiagramParams;
import ro.evvono.dvt.ls.extendedDataTypes.ShowDiagramResponse;
import ro.evvono.dvt.ls.extendedDataTypes.ShowJavaScriptDiagramResponse;
import ro.evvono.dvt.ls.extendedDataTypes.SyncDiagramWithBCParams;
import ro.evvono.dvt.ls.extendedDataTypes.TransferResourceResponse;

/**
 * JSON-RPC endpoints for diagram editors; each method string must match what the client sends.
 * <p>
 * JSON-RPC endpoints for diagrams. Method names are bound through the annotations, so changing a
 * string breaks the protocol with the client even when the Java signature stays the same.
 */
public interface DiagramsService {

    /**
     * Returns ShowDiagramResponse, while the preference and sync calls, and the filter call on its
     * right side, return ShowDiagramContentResponse, so opening and updating a diagram use
     * different reply shapes.
     */
    @JsonRequest("dvt/diagrams/showDiagram")
    CompletableFuture<ShowDiagramResponse> showDiagram(ShowDiagramParams params);

    @JsonRequest("dvt/diagrams/applyDiagramPrefs")
    CompletableFuture<ShowDiagramContentResponse> applyDiagramPrefs(ApplyDiagramPrefsParams params);

    /**
     * The reply is either a String or a content response; lsp4j serializes whichever side is set,
     * so the client must accept both shapes.
     */
    @JsonRequest("dvt/diagrams/manageDiagramFilters")
    CompletableFuture<Either<String, ShowDiagramContentResponse>> manageDiagramFilters(ManageDiagramFiltersParams params);

    @JsonRequest("dvt/diagrams/clickInDiagram")
    CompletableFuture<ClickInDiagramResponse> clickInDiagram(ClickInDiagramParams params);

    @JsonRequest("dvt/diagrams/diagramAction")
    CompletableFuture<DiagramActionResponse> diagramAction(DiagramActionParams diagramActionParams);

    /**
     * Because this is a notification, closing an editor gets no reply and the client does not wait
     * for the server.
     */
    @JsonNotification("dvt/diagrams/closeDiagramEditor")
    void closeDiagramEditor(CloseDiagramEditorParams params);

    @JsonRequest("dvt/diagrams/saveDiagramAsSVG")
    CompletableFuture<TransferResourceResponse> saveDiagramAsSVG(SaveDiagramAsSVGParams params);

    /**
     * This method and the next overload copyTableAs by parameter type but are bound to different
     * method strings, so each table kind has its own endpoint while both share CopyTableResponse
     * as the reply type.
     */
    @JsonRequest("dvt/diagrams/copyBitFieldTable")
    CompletableFuture<CopyTableResponse> copyTableAs(CopyBitFieldTableParams params);

    @JsonRequest("dvt/diagrams/copyFSMTransitionsTable")
    CompletableFuture<CopyTableResponse> copyTableAs(CopyFSMTransitionsTableParams params);

    @JsonRequest("dvt/diagrams/quickSearch")
    CompletableFuture<DiagramQuickSearchResponse> diagramQuickSearch(DiagramQuickSearchParams searchParams);

    @JsonRequest("dvt/diagrams/syncDiagramWithBC")
    CompletableFuture<ShowDiagramContentResponse> syncDiagramWithBC(SyncDiagramWithBCParams petfParams);

    /**
     * Uses the same parameter and reply types as diagramAction; the same string also appears as
     * LCMessageType.REFRESH_DIAGRAMS, which the server sends to the client.
     */
    @JsonRequest("dvt/diagrams/refreshDiagrams")
    CompletableFuture<DiagramActionResponse> refreshDiagram(DiagramActionParams params);

    /**
     * Answers with a ShowJavaScriptDiagramResponse, unlike the other view changes, which reply
     * with content or action responses.
     */
    @JsonRequest("dvt/diagrams/changeBitfieldViewMode")
    CompletableFuture<ShowJavaScriptDiagramResponse> changeBitfieldViewMode(ChangeBitfieldViewModeParams params);
}
