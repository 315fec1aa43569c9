package ro.evvono.dvt.ls;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiFunction;
import java.util.function.BooleanSupplier;
import org.eclipse.lsp4j.jsonrpc.messages.Either;
import org.eclipse.lsp4j.services.NotebookDocumentService;
import org.eclipse.lsp4j.services.TextDocumentService;
import org.eclipse.lsp4j.services.WorkspaceService;
import ro.evvono.dvt.ai.model.params.AutocorrectVerissimoFailureParams;
import ro.evvono.dvt.ai.model.params.VerissimoFailureExplainParams;
import ro.evvono.dvt.diagrams.wavedrom.WaveDromManager;
import ro.evvono.dvt.ls.diagrams.DiagramsManager;
import ro.evvono.dvt.ls.diagrams.FSMDiagramsManager;
import ro.evvono.dvt.ls.diagrams.WaveViewerManager;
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
import ro.evvono.dvt.ls.extendedDataTypes.OpenWaveViewerEditorParams;
import ro.evvono.dvt.ls.extendedDataTypes.OpenWaveViewerEditorResponse;
import ro.evvono.dvt.ls.extendedDataTypes.PanWavesParams;
import ro.evvono.dvt.ls.extendedDataTypes.SaveDiagramAsSVGParams;
import ro.evvono.dvt.ls.extendedDataTypes.ShowDiagramContentResponse;
import ro.evvono.dvt.ls.extendedDataTypes.ShowDiagramParams;
import ro.evvono.dvt.ls.extendedDataTypes.ShowDiagramResponse;
import ro.evvono.dvt.ls.extendedDataTypes.ShowJavaScriptDiagramResponse;
import ro.evvono.dvt.ls.extendedDataTypes.ShowWavesParams;
import ro.evvono.dvt.ls.extendedDataTypes.SyncDiagramWithBCParams;
import ro.evvono.dvt.ls.extendedDataTypes.TransferResourceResponse;
import ro.evvono.dvt.ls.extendedDataTypes.VACAIResult;
import ro.evvono.dvt.ls.extendedDataTypes.VACAIRetryErrorParams;
import ro.evvono.dvt.ls.extendedDataTypes.VerissimoCodeActionOnCheckParams;
import ro.evvono.dvt.ls.extendedDataTypes.VerissimoCodeActionOnErrorParams;
import ro.evvono.dvt.ls.extendedDataTypes.VerissimoSessionParams;
import ro.evvono.dvt.ls.extendedDataTypes.WaveSliderActionParams;
import ro.evvono.dvt.ls.extendedDataTypes.WaveViewerParams;
import ro.evvono.dvt.ls.extendedDataTypes.ZoomWavesParams;
import ro.evvono.dvt.ls.verissimo.VerissimoManager;
import ro.evvono.dvt.ls.verissimo.VerissimoState;
import ro.evvono.dvt.main.messageTracer.Tracer;
import ro.evvono.dvt.main.messageTracer.obfuscator.ClickInDiagramObfuscator;
import ro.evvono.dvt.main.messageTracer.obfuscator.CopyTableAsObfuscator;
import ro.evvono.dvt.main.messageTracer.obfuscator.DiagramActionObfuscator;
import ro.evvono.dvt.main.messageTracer.obfuscator.ShowDiagramObfuscator;
import ro.evvono.dvt.main.messageTracer.obfuscator.ShowWavesContentResponseObfuscator;

/**
 * Single shared entry point for the editor's requests: the enum's only constant serves as the
 * notebook, text document and workspace service and as the extension handler. Every handler checks
 * its conditions on the calling thread first and only then hands the work to LSExecutor under the
 * request's method name.
 */
public enum LServer implements NotebookDocumentService, TextDocumentService, WorkspaceService, LanguageServerExtension {

	INSTANCE;

	/**
	 * Only the array reference is volatile; writes to its elements are not made visible to other
	 * threads by this modifier.
	 */
	private static volatile int[] checkConditionTable;

	/*
	 * Verissimo extension
	 */

	@Tracer
	@Override
	public CompletableFuture<VerissimoState> verissimoGetState() {
		// The conditions are checked before scheduling, so a request that fails a check is never
		// queued on the executor.
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		return LSExecutor.INSTANCE.schedule(VerissimoManager.INSTANCE::getState, "verissimo/state/get");
	}

	@Tracer
	@Override
	public CompletableFuture<VerissimoSessionParams> verissimoGetConfiguration() {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		return LSExecutor.INSTANCE.schedule(VerissimoManager.INSTANCE::getCurrentConfiguration,
				"verissimo/configuration/get");
	}

	/**
	 * This is a notification: it returns void and drops the future from schedule, so the client
	 * gets no reply through this call.
	 */
	@Tracer
	@Override
	public void verissimoAutoCorrectCheckComputeEdits(VerissimoCodeActionOnCheckParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		LSExecutor.INSTANCE.schedule(VerissimoManager.INSTANCE::autoCorrectCheckComputeEdits, params,
				"verissimo/autocorrect/check/computeEdits");
	}

	@Tracer
	@Override
	public void verissimoAutoCorrectErrorComputeEdits(VerissimoCodeActionOnErrorParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		LSExecutor.INSTANCE.schedule(VerissimoManager.INSTANCE::autoCorrectErrorComputeEdits, params,
				"verissimo/autocorrect/error/computeEdits");
	}

	@Override
	public void verissimoAutoCorrectComputeEditsUsingAI(AutocorrectVerissimoFailureParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		LSExecutor.INSTANCE.schedule(VerissimoManager.INSTANCE::autoCorrectComputeEditsUsingAI, params,
				"verissimo/ai/autocorrect/computeEdits");

	}

	@Override
	public void verissimoAutoCorrectAIRetryAfterErrors(VACAIRetryErrorParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		LSExecutor.INSTANCE.schedule(VerissimoManager.INSTANCE::verissimoAutoCorrectAIRetryAfterErrors, params,
				"verissimo/ai/autocorrect/retry/computeEdits");
	}

	@Override
	public void verissimoExplainErrorUsingAI(VerissimoFailureExplainParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		LSExecutor.INSTANCE.schedule(VerissimoManager.INSTANCE::explainErrorUsingAI, params,
				"verissimo/ai/autocorrect/explainError");

	}

	@Override
	public void verissimoAIAutoCorrectApplyEdits(VACAIResult result) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		LSExecutor.INSTANCE.schedule(VerissimoManager.INSTANCE::autoCorrectAIApplyEdits, result,
				"verissimo/ai/autocorrect/applyEdits");
	}

	@Tracer
	@Override
	public void verissimoCancelAutocorrect() {
		// These checks still apply to cancelling, so a cancel request that fails them throws
		// before anything is cancelled.
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		// Runs on the calling thread instead of through LSExecutor, so the cancel does not wait in
		// the executor behind the work it cancels.
		VerissimoManager.INSTANCE.cancelAutoCorrect();
	}

	/*
	 * DiagramsExtension
	 */

	@Tracer(obfuscator = ShowDiagramObfuscator.class)
	@Override
	public CompletableFuture<ShowDiagramResponse> showDiagram(ShowDiagramParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		return LSExecutor.INSTANCE.schedule(DiagramsManager.INSTANCE::showDiagram, params, "dvt/diagrams/showDiagram");
	}

	@Tracer(obfuscator = ShowDiagramObfuscator.class)
	@Override
	public CompletableFuture<ShowDiagramContentResponse> applyDiagramPrefs(ApplyDiagramPrefsParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		return LSExecutor.INSTANCE.schedule(DiagramsManager.INSTANCE::applyDiagramPreferences, params,
				"dvt/diagrams/applyDiagramPrefs");
	}

	/**
	 * The reply is either a String or a diagram content response, chosen by the manager.
	 */
	@Tracer(obfuscator = ShowDiagramObfuscator.class)
	@Override

	public CompletableFuture<Either<String, ShowDiagramContentResponse>> manageDiagramFilters(
			ManageDiagramFiltersParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		return LSExecutor.INSTANCE.schedule(DiagramsManager.INSTANCE::manageDiagramFilter, params,
				"dvt/diagrams/manageDiagramFilters");
	}

	@Tracer(obfuscator = ClickInDiagramObfuscator.class)
	@Override
	public CompletableFuture<ClickInDiagramResponse> clickInDiagram(ClickInDiagramParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		return LSExecutor.INSTANCE.schedule(DiagramsManager.INSTANCE::clickInDiagram, params,
				"dvt/diagrams/clickInDiagram");
	}

	@Tracer(obfuscator = DiagramActionObfuscator.class)
	@Override
	public CompletableFuture<DiagramActionResponse> diagramAction(DiagramActionParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		return LSExecutor.INSTANCE.schedule(DiagramsManager.INSTANCE::diagramAction, params, "dvt/diagrams/diagramAction");
	}

	@Tracer
	@Override
	public void closeDiagramEditor(CloseDiagramEditorParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		LSExecutor.INSTANCE.schedule(DiagramsManager.INSTANCE::closeDiagramEditor, params,
				"dvt/diagrams/closeDiagramEditor");
	}

	@Tracer
	@Override
	public CompletableFuture<TransferResourceResponse> saveDiagramAsSVG(SaveDiagramAsSVGParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		return LSExecutor.INSTANCE.schedule(DiagramsManager.INSTANCE::saveDiagramAsSVG, params,
				"dvt/diagrams/saveDiagramAsSVG");
	}

	/**
	 * Overload of copyTableAs for bit-field tables; the parameter type alone decides which
	 * overload runs.
	 */
	@Tracer(obfuscator = CopyTableAsObfuscator.class)
	@Override
	public CompletableFuture<CopyTableResponse> copyTableAs(CopyBitFieldTableParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		return LSExecutor.INSTANCE.schedule(DiagramsManager.INSTANCE::copyTableAs, params,
				"dvt/diagrams/copyBitFieldTable");
	}

	/**
	 * Overload for FSM transition tables. It routes to FSMDiagramsManager, not DiagramsManager,
	 * and schedules under its own method name.
	 */
	@Tracer(obfuscator = CopyTableAsObfuscator.class)
	@Override
	public CompletableFuture<CopyTableResponse> copyTableAs(CopyFSMTransitionsTableParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		// The cast gives the method reference the BiFunction<BooleanSupplier, P, R> type, which
		// fixes the schedule overload and makes the handler receive the BooleanSupplier before the
		// params.
		return LSExecutor.INSTANCE.schedule(
				(BiFunction<BooleanSupplier, CopyFSMTransitionsTableParams, CopyTableResponse>) FSMDiagramsManager.getInstance()::copyTransitionsTable,
				params, "dvt/diagrams/copyFSMTransitionsTable");
	}

	@Tracer(obfuscator = DiagramActionObfuscator.class)
	@Override
	public CompletableFuture<DiagramActionResponse> refreshDiagram(DiagramActionParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		return LSExecutor.INSTANCE.schedule(DiagramsManager.INSTANCE::refreshDiagram, params,
				"dvt/diagrams/refreshDiagrams");
	}

	@Tracer(obfuscator = ShowDiagramObfuscator.class)
	@Override
	public CompletableFuture<DiagramQuickSearchResponse> diagramQuickSearch(DiagramQuickSearchParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		return LSExecutor.INSTANCE.schedule(DiagramsManager.INSTANCE::diagramQuickSearch, params,
				"dvt/diagrams/quickSearch");
	}

	@Tracer(obfuscator = ShowDiagramObfuscator.class)
	@Override
	public CompletableFuture<ShowDiagramContentResponse> syncDiagramWithBC(SyncDiagramWithBCParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		return LSExecutor.INSTANCE.schedule(DiagramsManager.INSTANCE::syncDiagramWithBC, params,
				"dvt/diagrams/syncDiagramWithBC");
	}

	@Tracer(obfuscator = ShowDiagramObfuscator.class)
	@Override
	public CompletableFuture<ShowJavaScriptDiagramResponse> changeBitfieldViewMode(ChangeBitfieldViewModeParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		// Handled by WaveDromManager, not DiagramsManager, so it needs the same BiFunction cast as
		// the other getInstance() handlers.
		return LSExecutor.INSTANCE.schedule(
				(BiFunction<BooleanSupplier, ChangeBitfieldViewModeParams, ShowJavaScriptDiagramResponse>) WaveDromManager.getInstance()::changeBitfieldViewMode,
				params, "dvt/diagrams/changeBitfieldViewMode");
	}

	/*
	 * Wave Viewer Extension
	 */
	@Tracer
	@Override
	public CompletableFuture<OpenWaveViewerEditorResponse> openWaveViewerEditor(OpenWaveViewerEditorParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		// Every wave viewer handler reaches WaveViewerManager through getInstance(), and all but
		// updateModel cast the reference to pick the BiFunction schedule overload.
		return LSExecutor.INSTANCE.schedule(
				(BiFunction<BooleanSupplier, OpenWaveViewerEditorParams, OpenWaveViewerEditorResponse>) WaveViewerManager.getInstance()::openEditor,
				params, "dvt/waveViewer/openWaveViewerEditor");

	}

	@Tracer
	@Override
	public CompletableFuture<Object> closeWaveViewerEditor(WaveViewerParams params) {
		// Unlike every other handler here, this one skips HAS_LICENSE, so an open editor can still
		// be closed when the license check would fail.
		checkConditions(CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED, CheckCondition.IS_NOT_SHUTDOWN);
		return LSExecutor.INSTANCE.schedule(
				(BiFunction<BooleanSupplier, WaveViewerParams, Object>) WaveViewerManager.getInstance()::closeEditor,
				params, "dvt/waveViewer/closeWaveViewerEditor");
	}

	/**
	 * This is a notification with no reply. The handler it schedules is reloadWaves, under the
	 * "cancelDstConversion" method name.
	 */
	@Tracer
	@Override
	public void cancelDstConversion(WaveViewerParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		LSExecutor.INSTANCE.schedule(
				(BiFunction<BooleanSupplier, WaveViewerParams, Object>) WaveViewerManager.getInstance()::reloadWaves,
				params, "dvt/waveViewer/cancelDstConversion");

	}

	@Tracer(obfuscator = ShowWavesContentResponseObfuscator.class)
	@Override
	public CompletableFuture<ShowDiagramResponse> showWaves(ShowWavesParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		return LSExecutor.INSTANCE.schedule(
				(BiFunction<BooleanSupplier, ShowWavesParams, ShowDiagramResponse>) WaveViewerManager.getInstance()::showWaves,
				params, "dvt/waveViewer/showWaves");
	}

	@Tracer(obfuscator = ShowWavesContentResponseObfuscator.class)
	@Override
	public CompletableFuture<ShowDiagramResponse> zoomWaves(ZoomWavesParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		return LSExecutor.INSTANCE.schedule(
				(BiFunction<BooleanSupplier, ZoomWavesParams, ShowDiagramResponse>) WaveViewerManager.getInstance()::zoomWaves,
				params, "dvt/waveViewer/zoomWaves");
	}

	@Tracer(obfuscator = ShowWavesContentResponseObfuscator.class)
	@Override
	public CompletableFuture<ShowDiagramResponse> updateModel(WaveViewerParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		// Scheduled without a cast, unlike the other WaveViewerManager handlers. The request name
		// is updateModel, but the handler is resetCursors.
		return LSExecutor.INSTANCE.schedule(WaveViewerManager.getInstance()::resetCursors, params,
				"dvt/waveViewer/updateModel");
	}

	@Tracer(obfuscator = ShowWavesContentResponseObfuscator.class)
	@Override
	public CompletableFuture<ShowDiagramResponse> panWaves(PanWavesParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		return LSExecutor.INSTANCE.schedule(
				(BiFunction<BooleanSupplier, PanWavesParams, ShowDiagramResponse>) WaveViewerManager.getInstance()::panWaves,
				params, "dvt/waveViewer/panWaves");
	}

	@Tracer(obfuscator = ShowWavesContentResponseObfuscator.class)
	@Override
	public CompletableFuture<ShowDiagramResponse> waveSliderAction(WaveSliderActionParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		return LSExecutor.INSTANCE.schedule(
				(BiFunction<BooleanSupplier, WaveSliderActionParams, ShowDiagramResponse>) WaveViewerManager.getInstance()::moveSlider,
				params, "dvt/waveViewer/waveSliderAction");
	}

}
