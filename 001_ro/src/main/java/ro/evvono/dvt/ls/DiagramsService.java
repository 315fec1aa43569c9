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
 */
public interface DiagramsService {
  @JsonRequest("dvt/diagrams/showDiagram")
  CompletableFuture<ShowDiagramResponse> showDiagram(ShowDiagramParams params);

  @JsonRequest("dvt/diagrams/applyDiagramPrefs")
  CompletableFuture<ShowDiagramContentResponse> applyDiagramPrefs(ApplyDiagramPrefsParams params);

  /**
   * Either lets the reply be a plain string instead of diagram content, so the client has to
   * handle both shapes.
   */
  @JsonRequest("dvt/diagrams/manageDiagramFilters")
  CompletableFuture<Either<String, ShowDiagramContentResponse>> manageDiagramFilters(ManageDiagramFiltersParams params);

  @JsonRequest("dvt/diagrams/clickInDiagram")
  CompletableFuture<ClickInDiagramResponse> clickInDiagram(ClickInDiagramParams params);

  @JsonRequest("dvt/diagrams/diagramAction")
  CompletableFuture<DiagramActionResponse> diagramAction(DiagramActionParams params);

  /**
   * A notification, so closing an editor returns nothing and the client does not wait.
   */
  @JsonNotification("dvt/diagrams/closeDiagramEditor")
  void closeDiagramEditor(CloseDiagramEditorParams params);

  @JsonRequest("dvt/diagrams/saveDiagramAsSVG")
  CompletableFuture<TransferResourceResponse> saveDiagramAsSVG(SaveDiagramAsSVGParams params);

  /**
   * Both copyTableAs overloads share a Java name; lsp4j tells them apart only by their method
   * strings, so those strings must stay distinct.
   */
  @JsonRequest("dvt/diagrams/copyBitFieldTable")
  CompletableFuture<CopyTableResponse> copyTableAs(CopyBitFieldTableParams params);

  @JsonRequest("dvt/diagrams/copyFSMTransitionsTable")
  CompletableFuture<CopyTableResponse> copyTableAs(CopyFSMTransitionsTableParams params);

  @JsonRequest("dvt/diagrams/quickSearch")
  CompletableFuture<DiagramQuickSearchResponse> diagramQuickSearch(DiagramQuickSearchParams params);

  @JsonRequest("dvt/diagrams/syncDiagramWithBC")
  CompletableFuture<ShowDiagramContentResponse> syncDiagramWithBC(SyncDiagramWithBCParams params);

  /**
   * Uses the same string as REFRESH_DIAGRAMS in LCMessageType, so the name serves both directions;
   * changing one side alone splits them.
   */
  @JsonRequest("dvt/diagrams/refreshDiagrams")
  CompletableFuture<DiagramActionResponse> refreshDiagram(DiagramActionParams params);

  @JsonRequest("dvt/diagrams/changeBitfieldViewMode")
  CompletableFuture<ShowJavaScriptDiagramResponse> changeBitfieldViewMode(ChangeBitfieldViewModeParams params);
}
