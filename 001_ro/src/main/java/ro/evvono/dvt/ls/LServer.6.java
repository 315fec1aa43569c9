package ro.evvono.dvt.ls;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.TextEdit;
import org.eclipse.lsp4j.TypeHierarchyItem;
import org.eclipse.lsp4j.TypeHierarchyPrepareParams;
import org.eclipse.lsp4j.TypeHierarchySubtypesParams;
import org.eclipse.lsp4j.WorkDoneProgressCancelParams;
import org.eclipse.lsp4j.jsonrpc.ResponseErrorException;
import org.eclipse.lsp4j.jsonrpc.messages.ResponseError;
import org.eclipse.lsp4j.jsonrpc.messages.ResponseErrorCode;
import org.eclipse.lsp4j.services.NotebookDocumentService;
import org.eclipse.lsp4j.services.TextDocumentService;
import org.eclipse.lsp4j.services.WorkspaceService;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.diagrams.wavedrom.WaveDromManager;
import ro.evvono.dvt.ls.build.BuildManager;
import ro.evvono.dvt.ls.changeMethodSignature.ChangeMethodSignatureManager;
import ro.evvono.dvt.ls.diagrams.WaveViewerManager;
import ro.evvono.dvt.ls.extendedDataTypes.ApplyChangeMethodSignatureParams;
import ro.evvono.dvt.ls.extendedDataTypes.ApplyChangeMethodSignatureResponse;
import ro.evvono.dvt.ls.extendedDataTypes.ColorThemeChangedParams;
import ro.evvono.dvt.ls.extendedDataTypes.ShowDiagramResponse;
import ro.evvono.dvt.ls.extendedDataTypes.ValidateChangeMethodSignatureParams;
import ro.evvono.dvt.ls.extendedDataTypes.ValidateChangeMethodSignatureResponse;
import ro.evvono.dvt.ls.extendedDataTypes.ValidateNewArgumentPropertyParams;
import ro.evvono.dvt.ls.extendedDataTypes.ValidateNewArgumentPropertyResponse;
import ro.evvono.dvt.ls.extendedDataTypes.ValidateViewInputParams;
import ro.evvono.dvt.ls.extendedDataTypes.ValidateViewInputResponse;
import ro.evvono.dvt.ls.extendedDataTypes.WaveChangeColorParams;
import ro.evvono.dvt.ls.extendedDataTypes.WaveChangeRadixParams;
import ro.evvono.dvt.ls.extendedDataTypes.WaveClickAtTimeParams;
import ro.evvono.dvt.ls.extendedDataTypes.WaveCursorActionParams;
import ro.evvono.dvt.ls.extendedDataTypes.WaveDiagramSelectionCoordsParams;
import ro.evvono.dvt.ls.extendedDataTypes.WaveDiagramSelectionCoordsResponse;
import ro.evvono.dvt.ls.extendedDataTypes.WaveJumpToEdgeParams;
import ro.evvono.dvt.ls.extendedDataTypes.WaveJumpToTimeParams;
import ro.evvono.dvt.ls.extendedDataTypes.WaveViewerParams;
import ro.evvono.dvt.ls.extendedDataTypes.WaveViewerTextEditorParams;
import ro.evvono.dvt.ls.extendedDataTypes.WaveformLogViewerActionResponse;
import ro.evvono.dvt.ls.extendedDataTypes.WaveformViewerZoomToFitTimesParams;
import ro.evvono.dvt.ls.extendedDataTypes.WorkspaceStateChangeParams;
import ro.evvono.dvt.ls.lazyTree.LazyTreeIconManager;
import ro.evvono.dvt.ls.preferences.LSPreferenceStore;
import ro.evvono.dvt.ls.typeHierarchy.TypeHierarchyManager;
import ro.evvono.dvt.main.messageTracer.Tracer;
import ro.evvono.dvt.main.messageTracer.obfuscator.ShowWavesContentResponseObfuscator;

/**
 * Enum singleton that serves notebook, text document, workspace and extension requests through one
 * instance. The four flags below hold the connection lifecycle state and are read from any thread,
 * so they are atomics rather than plain booleans.
 */
public enum LServer implements NotebookDocumentService, TextDocumentService, WorkspaceService, LanguageServerExtension {
	INSTANCE;

	/**
	 * Nothing in this class sets or clears this flag, and disconnect leaves it unchanged, so it
	 * survives client reconnects.
	 */
	private final AtomicBoolean isEmbedded = new AtomicBoolean(false);
	private final AtomicBoolean isInitializing = new AtomicBoolean(false);
	private final AtomicBoolean isInitialized = new AtomicBoolean(false);
	private final AtomicBoolean isShutdown = new AtomicBoolean(false);

	// ============== Requests ==============

	@Override
	@Tracer(obfuscator = ShowWavesContentResponseObfuscator.class)
	public CompletableFuture<ShowDiagramResponse> waveChangeColor(WaveChangeColorParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED, CheckCondition.IS_NOT_SHUTDOWN);
		return LSExecutor.INSTANCE.schedule(WaveViewerManager.getInstance()::changeSignalColor, params, "dvt/waveViewer/waveChangeColor");
	}

	@Override
	@Tracer()
	public CompletableFuture<ShowDiagramResponse> waveChangeRadix(WaveChangeRadixParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED, CheckCondition.IS_NOT_SHUTDOWN);
		return LSExecutor.INSTANCE.schedule(WaveViewerManager.getInstance()::changeSignalRadix, params, "dvt/waveViewer/waveChangeRadix");
	}

	@Override
	@Tracer(obfuscator = ShowWavesContentResponseObfuscator.class)
	public CompletableFuture<ShowDiagramResponse> cursorAction(WaveCursorActionParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED, CheckCondition.IS_NOT_SHUTDOWN);
		return LSExecutor.INSTANCE.schedule(WaveViewerManager.getInstance()::handleCursorClick, params, "dvt/waveViewer/waveCursorAction");
	}

	@Override
	@Tracer(obfuscator = ShowWavesContentResponseObfuscator.class)
	public CompletableFuture<ShowDiagramResponse> waveJumpToEdge(WaveJumpToEdgeParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED, CheckCondition.IS_NOT_SHUTDOWN);
		return LSExecutor.INSTANCE.schedule(WaveViewerManager.getInstance()::jumpToEdge, params, "dvt/waveViewer/waveJumpToEdge");
	}

	@Override
	@Tracer(obfuscator = ShowWavesContentResponseObfuscator.class)
	public CompletableFuture<ShowDiagramResponse> waveJumpToTime(WaveJumpToTimeParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED, CheckCondition.IS_NOT_SHUTDOWN);
		return LSExecutor.INSTANCE.schedule(WaveViewerManager.getInstance()::jumpToTime, params, "dvt/waveViewer/waveJumpToTime");
	}

	@Override
	@Tracer(obfuscator = ShowWavesContentResponseObfuscator.class)
	public CompletableFuture<ShowDiagramResponse> waveZoomToFitCursors(WaveViewerParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED, CheckCondition.IS_NOT_SHUTDOWN);
		return LSExecutor.INSTANCE.schedule(WaveViewerManager.getInstance()::zoomToFitCursors, params, "dvt/waveViewer/waveZoomToFitCursors");
	}

	@Override
	@Tracer(obfuscator = ShowWavesContentResponseObfuscator.class)
	public CompletableFuture<ShowDiagramResponse> waveZoomToFitCanvas(WaveViewerParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED, CheckCondition.IS_NOT_SHUTDOWN);
		return LSExecutor.INSTANCE.schedule(WaveViewerManager.getInstance()::fitToCanvas, params, "dvt/waveViewer/waveZoomToFitCursors");
	}

	@Override
	@Tracer(obfuscator = ShowWavesContentResponseObfuscator.class)
	public CompletableFuture<ShowDiagramResponse> waveformViewerZoomToFitTimes(WaveformViewerZoomToFitTimesParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED, CheckCondition.IS_NOT_SHUTDOWN);
		return LSExecutor.INSTANCE.schedule(WaveViewerManager.getInstance()::zoomToFitTimes, params, "dvt/waveformViewer/zoomToFitTimes");
	}

	@Override
	@Tracer()
	public CompletableFuture<ShowDiagramResponse> waveRefreshAction(WaveViewerParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED, CheckCondition.IS_NOT_SHUTDOWN);
		return LSExecutor.INSTANCE.schedule(WaveViewerManager.getInstance()::refreshWaves, params, "dvt/waveViewer/waveRefreshAction");
	}

	@Override
	@Tracer()
	public CompletableFuture<WaveDiagramSelectionCoordsResponse> waveDiagramSelectionCoords(WaveDiagramSelectionCoordsParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED, CheckCondition.IS_NOT_SHUTDOWN);
		return LSExecutor.INSTANCE.schedule(WaveViewerManager.getInstance()::getSelectionCoords, params, "dvt/waveViewer/waveDiagramSelectionCoords");
	}

	@Override
	@Tracer(obfuscator = ShowWavesContentResponseObfuscator.class)
	public CompletableFuture<ShowDiagramResponse> waveZoomToSelection(WaveDiagramSelectionCoordsParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED, CheckCondition.IS_NOT_SHUTDOWN);
		return LSExecutor.INSTANCE.schedule(WaveViewerManager.getInstance()::selectRange, params, "dvt/waveViewer/waveZoomToSelection");
	}

	/**
	 * The result type is Object, so the client gets whatever performTextEditorAction produces.
	 */
	@Override
	@Tracer()
	public CompletableFuture<Object> waveViewerTextEditorAction(WaveViewerTextEditorParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED, CheckCondition.IS_NOT_SHUTDOWN);
		return LSExecutor.INSTANCE.schedule(WaveViewerManager.getInstance()::performTextEditorAction, params, "dvt/waveViewer/waveViewerTextEditorAction");
	}

	@Override
	@Tracer()
	public CompletableFuture<TextEdit> waveformViewerCreateWaveDromDiagram(Location dumpVarsLocation) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED, CheckCondition.IS_NOT_SHUTDOWN);
		return LSExecutor.INSTANCE.schedule(WaveViewerManager.getInstance()::insertWaveDromText, dumpVarsLocation, "dvt/waveViewer/waveformViewerCreateWaveDromDiagram");
	}

	@Override
	@Tracer()
	public CompletableFuture<WaveformLogViewerActionResponse> waveformLogViewer(WaveViewerParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED, CheckCondition.IS_NOT_SHUTDOWN);
		return LSExecutor.INSTANCE.schedule(WaveViewerManager.getInstance()::getWaveformLogInfo, params, "dvt/waveViewer/waveformLogViewerAction");
	}

	/**
	 * Validation, argument checks and apply share ChangeMethodSignatureManager state.
	 * discardChangeMethodSignature clears that state.
	 */
	@Override
	@Tracer()
	public CompletableFuture<ValidateChangeMethodSignatureResponse> validateChangeMethodSignature(ValidateChangeMethodSignatureParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED, CheckCondition.IS_NOT_SHUTDOWN);
		return LSExecutor.INSTANCE.schedule(ChangeMethodSignatureManager.INSTANCE::validateChangeMethodSignature, params, "dvt/changeMethodSignature/validateInput");
	}

	@Override
	@Tracer()
	public CompletableFuture<ValidateNewArgumentPropertyResponse> validateNewArgumentProperties(ValidateNewArgumentPropertyParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED, CheckCondition.IS_NOT_SHUTDOWN);
		return LSExecutor.INSTANCE.schedule(ChangeMethodSignatureManager.INSTANCE::validateNewArgumentProperty, params, "dvt/changeMethodSignature/validateNewArgumentProperty");
	}

	@Override
	@Tracer()
	public CompletableFuture<ApplyChangeMethodSignatureResponse> applyChangeMethodSignature(ApplyChangeMethodSignatureParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED, CheckCondition.IS_NOT_SHUTDOWN);
		return LSExecutor.INSTANCE.schedule(ChangeMethodSignatureManager.INSTANCE::applyChangeMethodSignature, params, "dvt/changeMethodSignature/applyChanges");
	}

	@Override
	@Tracer(obfuscator = ShowWavesContentResponseObfuscator.class)
	public CompletableFuture<ShowDiagramResponse> testWaveClickAtTime(WaveClickAtTimeParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED, CheckCondition.IS_NOT_SHUTDOWN);
		return LSExecutor.INSTANCE.schedule(WaveViewerManager.getInstance()::clickAtTime, params, "dvt/waveViewer/testWaveClickAtTime");
	}

	@Override
	@Tracer()
	public void discardChangeMethodSignature() {
		// Unlike most requests here, this runs synchronously on the calling thread rather than
		// through LSExecutor.
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED, CheckCondition.IS_NOT_SHUTDOWN);
		ChangeMethodSignatureManager.INSTANCE.discardChangeMethodSignature();
	}

	@Override
	@Tracer()
	public void colorThemeChanged(ColorThemeChangedParams params) {
		if (params == null)
			return;
		LSPreferenceStore lsPrefStore = DVTPlugin.getInstance().getLsPreferenceStore();
		if (lsPrefStore == null)
			return;
		lsPrefStore.setValue("isDarkTheme", params.isDarkTheme());
	}

	@Tracer()
	public void cancelProgress(WorkDoneProgressCancelParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED, CheckCondition.IS_NOT_SHUTDOWN);
		WorkDoneProgressManager.INSTANCE.cancelProgress(params);
	}

	/**
	 * Auto-boxed from the atomic flag, so the result is never null.
	 */
	public Boolean getEmbeddedState() {
		return isEmbedded.get();
	}

	@Tracer()
	public CompletableFuture<Object> shutdown() {
		checkConditions(CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED, CheckCondition.IS_NOT_SHUTDOWN);
		isShutdown.set(true);
		LSManager.INSTANCE.stop();
		return CompletableFuture.completedFuture(null);
	}

	@Tracer()
	public void exit() {
		checkConditions(CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED);
		LSConnectionManager.INSTANCE.closeConnection();
	}

	/**
	 * Resets the lifecycle flags so that the next client has to initialize again, then releases
	 * per-client state held by the other managers. isEmbedded is left as it is. No conditions are
	 * checked, so this also runs when the client has already gone.
	 */
	public void disconnect() {
		isInitializing.set(false);
		isInitialized.set(false);
		isShutdown.set(false);
		BuildManager.INSTANCE.clientDisconnected();
		LSLicenseManager.INSTANCE.disconnect();
		LazyTreeIconManager.INSTANCE.clearCache();
		WaveDromManager.getInstance().reset();
		LSConnectionManager.INSTANCE.setClientInfo(null);
	}

	// Throws a response error for the first condition that does not hold
	private void checkConditions(CheckCondition... conditions) {
		for (CheckCondition condition : conditions) {
			switch (condition) {
			case HAS_LICENSE:
				// The checkout runs on every guarded call, not once per session, so a license lost
				// mid-session makes the next request fail.
				if (!DVTPlugin.getInstance().getLicenseManager().checkOut(LSManager.INSTANCE.getIProject(), "F636F7265")) {
					throw new ResponseErrorException(new ResponseError(ResponseErrorCode.InternalError,
							"Error while checking-out the license!", null));
				}
				break;
			case IS_CONNECTED:
				if (!LClient.INSTANCE.isConnected()) {
					throw new ResponseErrorException(new ResponseError(ResponseErrorCode.InternalError,
							"Client not connected!", null));
				}
				break;
			case IS_INITIALIZED:
				// A server that is still initializing gets its own message, even though it shares
				// the serverNotInitialized code with a server that was never initialized.
				if (isInitializing.get()) {
					throw new ResponseErrorException(new ResponseError(ResponseErrorCode.serverNotInitialized,
							"Server waits for initialized confirmation!", null));
				}
				if (!isInitialized.get()) {
					throw new ResponseErrorException(new ResponseError(ResponseErrorCode.serverNotInitialized,
							"Server not initialized!", null));
				}
				break;
			case IS_NOT_SHUTDOWN:
				if (isShutdown.get()) {
					throw new ResponseErrorException(new ResponseError(ResponseErrorCode.InvalidRequest,
							"Server was shutdown!", null));
				}
				break;
			// Any condition without a case above passes without being checked.
			default:
				break;
			}
		}
	}

	@Override
	@Tracer()
	public CompletableFuture<ValidateViewInputResponse> validateViewInput(ValidateViewInputParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED, CheckCondition.IS_NOT_SHUTDOWN);
		return LSExecutor.INSTANCE.schedule(ViewInputValidator.INSTANCE::validateViewInput, params, "dvt/views/validateInput");
	}

	@Override
	@Tracer()
	public void workspaceStateChange(WorkspaceStateChangeParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED, CheckCondition.IS_NOT_SHUTDOWN);

		LSExecutor.INSTANCE.schedule(LSManager.INSTANCE::updateWorkspaceState, params, "dvt/workspaceStateChange");
	}

	@Tracer()
	public CompletableFuture<List<TypeHierarchyItem>> prepareTypeHierarchy(TypeHierarchyPrepareParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED, CheckCondition.IS_NOT_SHUTDOWN);
		return LSExecutor.INSTANCE.schedule(TypeHierarchyManager.INSTANCE::typeHierarchyPrepare, params, "textDocument/prepareTypeHierarchy");
	}

	/**
	 * Subtypes are resolved from the item returned by prepareTypeHierarchy. Both calls go through
	 * TypeHierarchyManager.
	 */
	@Tracer()
	public CompletableFuture<List<TypeHierarchyItem>> typeHierarchySubtypes(TypeHierarchySubtypesParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED, CheckCondition.IS_NOT_SHUTDOWN);
		return LSExecutor.INSTANCE.schedule(TypeHierarchyManager.INSTANCE::typeHierarchyShowSubtypes, params, "typeHierarchy/subtypes");
	}
}
