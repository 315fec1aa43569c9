package ro.evvono.dvt.ls;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import org.eclipse.lsp4j.services.NotebookDocumentService;
import org.eclipse.lsp4j.services.TextDocumentService;
import org.eclipse.lsp4j.services.WorkspaceService;
import ro.evvono.dvt.ai.model.params.AIAssistantInvokeToolParams;
import ro.evvono.dvt.ai.model.responses.InvokeToolResponse;
import ro.evvono.dvt.debug.BreakpointManager;
import ro.evvono.dvt.exploratory.LaunchExplorationTrigger;
import ro.evvono.dvt.logViewer.webview.messages.LogViewerCloseFileParams;
import ro.evvono.dvt.logViewer.webview.messages.LogViewerValidateIndexingLocationParams;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerComputeFilterProposalsParams;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerComputeFilterProposalsResponse;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerGetEntryStructuresParams;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerGetEntryStructuresResponse;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerGetSearchMatchParams;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerGetSearchMatchResponse;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerHandleContentFiltersParams;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerHandleEntryPageParams;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerHandleFilterChangeParams;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerHandleFilterChangeResponse;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerHandleFullIndexingParams;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerHandleFullIndexingResponse;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerHandleHyperlinkParams;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerHandleTimeRulerDoubleClickParams;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerOpenFileParams;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerOpenFileResponse;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerRefreshIndexingParams;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerRefreshIndexingResponse;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerSaveConfigurationParams;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerToggleProjectAssociationParams;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerValidateEntryStructureParams;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerValidateEntryStructureResponse;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerValidateIndexingLocationResponse;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerValidateSearchParams;
import ro.evvono.dvt.logviewer.webview.messages.LogViewerValidateSearchResponse;
import ro.evvono.dvt.ls.ai.AILSManager;
import ro.evvono.dvt.ls.contentAssist.ContentAssistManager;
import ro.evvono.dvt.ls.extendedDataTypes.AdditionalArgumentsCompletionProposal;
import ro.evvono.dvt.ls.extendedDataTypes.AdditionalArgumentsCompletionRequestParams;
import ro.evvono.dvt.ls.extendedDataTypes.AnalyzeBuildConfigForVHTopParams;
import ro.evvono.dvt.ls.extendedDataTypes.AnalyzeBuildConfigForVHTopResponse;
import ro.evvono.dvt.ls.extendedDataTypes.BreakpointPropertiesProposal;
import ro.evvono.dvt.ls.extendedDataTypes.BreakpointPropertiesRequestParams;
import ro.evvono.dvt.ls.extendedDataTypes.BuildConditionFromBreakpointPropertiesRequestParams;
import ro.evvono.dvt.ls.extendedDataTypes.BuildConditionFromBreakpointPropertiesResponse;
import ro.evvono.dvt.ls.extendedDataTypes.CompletionForConditionInBreakpointPropertiesProposal;
import ro.evvono.dvt.ls.extendedDataTypes.CompletionForConditionInBreakpointPropertiesRequestParams;
import ro.evvono.dvt.ls.extendedDataTypes.LSPuvmRuntimeSettings;
import ro.evvono.dvt.ls.extendedDataTypes.VerificationHierarchyResetTopParams;
import ro.evvono.dvt.ls.extendedDataTypes.XPLConfig;
import ro.evvono.dvt.ls.logViewer.LogViewerLSManager;
import ro.evvono.dvt.ls.views.VerificationHierarchyManager;
import ro.evvono.dvt.main.messageTracer.Tracer;

/**
 * Enum with a single constant, so the JVM creates exactly one server object and every caller
 * reaches the same text, notebook, workspace and extension handlers through INSTANCE.
 */
public enum LServer 
implements NotebookDocumentService, TextDocumentService, WorkspaceService, LanguageServerExtension {
	INSTANCE;

	/**
	 * Preconditions a request must meet before its work is scheduled. Every handler here passes
	 * all four, so a new handler should pass the same set unless it has a reason to run earlier or
	 * later in the session.
	 */
	public enum CheckCondition {
		HAS_LICENSE, IS_CONNECTED, IS_INITIALIZED, IS_NOT_SHUTDOWN
	}
	
	/** Invokes an AI assistant tool. */
	@Override
	public CompletableFuture<InvokeToolResponse> invokeTool(AIAssistantInvokeToolParams params) {
		// The four conditions are checked before anything is scheduled. If a check throws, nothing
		// is queued and no future is returned to the caller.
		checkConditions(CheckCondition.HAS_LICENSE, 
						CheckCondition.IS_CONNECTED, 
						CheckCondition.IS_INITIALIZED, 
						CheckCondition.IS_NOT_SHUTDOWN);
		// The tool call itself runs on the executor and does not block the caller. The string
		// argument labels the scheduled work for this request.
		return LSExecutor.INSTANCE.schedule(AILSManager.INSTANCE::invokeTool, 
												params, 
												"dvt/ai/tools/invoke");
	}

	/** Content assist for the additional arguments when selecting a verification hierarchy top. */
	@Override
	@Tracer
	public CompletableFuture<List<AdditionalArgumentsCompletionProposal>> completionForAdditionalArgumentsInSelectVHTop(AdditionalArgumentsCompletionRequestParams params) {
		// All four conditions are checked first, so proposals are computed only for a licensed,
		// connected, initialized and running server.
		checkConditions(CheckCondition.HAS_LICENSE, 
						CheckCondition.IS_CONNECTED, 
						CheckCondition.IS_INITIALIZED, 
						CheckCondition.IS_NOT_SHUTDOWN);
		return LSExecutor.INSTANCE.schedule(ContentAssistManager.INSTANCE::completionForAdditionalArgumentsInSelectVHTop, 
												params, 
												"dvt/contentAssist/completionForAdditionalArgumentsInSelectVHTop");
	}

	/**
	 * Hands the breakpoint properties request to BreakpointManager through the executor. The
	 * future completes when the manager returns the proposal.
	 */
	@Override
	@Tracer
	public CompletableFuture<BreakpointPropertiesProposal> breakpointProperties(BreakpointPropertiesRequestParams params) {
	    // Runs before scheduling, so a failed precondition is reported on the calling thread
	    // rather than inside the future.
	    checkConditions(CheckCondition.HAS_LICENSE, 
						CheckCondition.IS_CONNECTED, 
						CheckCondition.IS_INITIALIZED, 
						CheckCondition.IS_NOT_SHUTDOWN);
        return LSExecutor.INSTANCE.schedule(BreakpointManager.INSTANCE::breakpointProperties, 
        										params, 
        										"dvt/debug/breakpointProperties");
    }

	/**
	 * Builds a condition from the breakpoint properties in the request. The result comes back
	 * through the returned future.
	 */
	@Override
	@Tracer
	public CompletableFuture<BuildConditionFromBreakpointPropertiesResponse> buildConditionFromBreakpointProperties(BuildConditionFromBreakpointPropertiesRequestParams params) {
	    checkConditions(CheckCondition.HAS_LICENSE, 
						CheckCondition.IS_CONNECTED, 
						CheckCondition.IS_INITIALIZED, 
						CheckCondition.IS_NOT_SHUTDOWN);
        return LSExecutor.INSTANCE.schedule(BreakpointManager.INSTANCE::buildConditionFromBreakpointProperties, 
        										params, 
        										"dvt/debug/buildConditionFromBreakpointProperties");
    }
	
	/**
	 * Content assist for the condition field of breakpoint properties. It is served by
	 * ContentAssistManager, not BreakpointManager.
	 */
	@Override
	@Tracer
	public CompletableFuture<List<CompletionForConditionInBreakpointPropertiesProposal>> completionForConditionInBreakpointProperties(CompletionForConditionInBreakpointPropertiesRequestParams params){
	    checkConditions(CheckCondition.HAS_LICENSE, 
						CheckCondition.IS_CONNECTED, 
						CheckCondition.IS_INITIALIZED, 
						CheckCondition.IS_NOT_SHUTDOWN);
		return LSExecutor.INSTANCE.schedule(ContentAssistManager.INSTANCE::completionForConditionInBreakpointProperties, 
												params, 
												"dvt/contentAssist/completionForConditionInBreakpointProperties");
	}
    
    /**
     * Takes no parameters, so it uses the schedule overload that takes only the method reference
     * and the label.
     */
    @Override
    @Tracer
    public CompletableFuture<List<LSPuvmRuntimeSettings>> getVerificationHierarchyTops() {
    	checkConditions(CheckCondition.HAS_LICENSE, 
						CheckCondition.IS_CONNECTED, 
						CheckCondition.IS_INITIALIZED, 
						CheckCondition.IS_NOT_SHUTDOWN);
        return LSExecutor.INSTANCE.schedule(VerificationHierarchyManager.INSTANCE::getVerificationHierarchyTops, 
                                                "dvt/verificationHierarchy/getTops");
    }

    /**
     * This is a notification: there is no return value, and the future from schedule is dropped.
     * The caller cannot tell when the reset finishes or whether it failed.
     */
    @Override
    @Tracer
    public void resetVerificationHierarchyTop(VerificationHierarchyResetTopParams params) {
    	checkConditions(CheckCondition.HAS_LICENSE, 
						CheckCondition.IS_CONNECTED, 
						CheckCondition.IS_INITIALIZED, 
						CheckCondition.IS_NOT_SHUTDOWN);
        // Only queues the reset. Any failure happens on the executor and does not reach this
        // caller.
        LSExecutor.INSTANCE.schedule(VerificationHierarchyManager.INSTANCE::resetVerificationHierarchyTop,
                                          params,
                                          "dvt/verificationHierarchy/resetTop");
    }

    /**
     * The label here uses the selectVHTop prefix, while the other VerificationHierarchyManager
     * handlers use verificationHierarchy.
     */
    @Override
    public CompletableFuture<AnalyzeBuildConfigForVHTopResponse> analyzeBuildConfigForVHTop(AnalyzeBuildConfigForVHTopParams params) {
    	checkConditions(CheckCondition.HAS_LICENSE, 
						CheckCondition.IS_CONNECTED, 
						CheckCondition.IS_INITIALIZED, 
						CheckCondition.IS_NOT_SHUTDOWN);
        return LSExecutor.INSTANCE.schedule(VerificationHierarchyManager.INSTANCE::analyzeBuildConfigForVHTop, 
        										params, 
										        "dvt/selectVHTop/analyzeBuildConfig");
    }

    /**
     * Every log viewer handler below follows the same order: check all four conditions, then
     * schedule the LogViewerLSManager method with the params and a dvt/logViewer label.
     */
    @Override
    public CompletableFuture<LogViewerOpenFileResponse> logViewerOpenFile(LogViewerOpenFileParams params){
    	checkConditions(CheckCondition.HAS_LICENSE, 
						CheckCondition.IS_CONNECTED, 
						CheckCondition.IS_INITIALIZED, 
						CheckCondition.IS_NOT_SHUTDOWN);
    	return LSExecutor.INSTANCE.schedule(LogViewerLSManager.INSTANCE::openFile,
    													 params,
    													 "dvt/logViewer/open");
    }

    /**
     * A notification with no return value. Closing is only queued, so the file may still be open
     * in the manager when this method returns.
     */
    @Override
    public void logViewerCloseFile(LogViewerCloseFileParams params) {
    	checkConditions(CheckCondition.HAS_LICENSE, 
						CheckCondition.IS_CONNECTED, 
						CheckCondition.IS_INITIALIZED, 
						CheckCondition.IS_NOT_SHUTDOWN);
    	LSExecutor.INSTANCE.schedule(LogViewerLSManager.INSTANCE::closeFile,
    		  							 params,
    		  							 "dvt/logViewer/close");
    }

    @Override
    public CompletableFuture<LogViewerHandleFilterChangeResponse> logViewerHandleFilterChange(LogViewerHandleFilterChangeParams params) {
    	checkConditions(CheckCondition.HAS_LICENSE, 
						CheckCondition.IS_CONNECTED, 
						CheckCondition.IS_INITIALIZED, 
						CheckCondition.IS_NOT_SHUTDOWN);
    	return LSExecutor.INSTANCE.schedule(LogViewerLSManager.INSTANCE::handleFilterChange,
 		 								 params,
 		 								 "dvt/logViewer/handleFilterChange");
    }

    @Override
    public CompletableFuture<LogViewerComputeFilterProposalsResponse> logViewerComputeFilterProposals(LogViewerComputeFilterProposalsParams params) {
    	checkConditions(CheckCondition.HAS_LICENSE, 
						CheckCondition.IS_CONNECTED, 
						CheckCondition.IS_INITIALIZED, 
						CheckCondition.IS_NOT_SHUTDOWN);
    	return LSExecutor.INSTANCE.schedule(LogViewerLSManager.INSTANCE::computeFilterProposals,
 		 								 params,
 		 								 "dvt/logViewer/computeFilterProposals");
    }

    @Override
    public CompletableFuture<LogViewerHandleFullIndexingResponse> logViewerHandleFullIndexing(LogViewerHandleFullIndexingParams params) {
    	checkConditions(CheckCondition.HAS_LICENSE, 
						CheckCondition.IS_CONNECTED, 
						CheckCondition.IS_INITIALIZED, 
						CheckCondition.IS_NOT_SHUTDOWN);
    	return LSExecutor.INSTANCE.schedule(LogViewerLSManager.INSTANCE::handleFullIndexing,
  		 								 params,
  		 								 "dvt/logViewer/handleFullIndexing");
    }

    /**
     * Fire-and-forget, like the other void handlers. Page content produced by the manager does not
     * come back through this method.
     */
    @Override
    public void logViewerHandleEntryPage(LogViewerHandleEntryPageParams params) {
    	checkConditions(CheckCondition.HAS_LICENSE, 
						CheckCondition.IS_CONNECTED, 
						CheckCondition.IS_INITIALIZED, 
						CheckCondition.IS_NOT_SHUTDOWN);
    	LSExecutor.INSTANCE.schedule(LogViewerLSManager.INSTANCE::handleEntryPage,
  		 								 params,
  		 								 "dvt/logViewer/handleEntryPage");
    }

    /**
     * The future from schedule is discarded, so failures inside handleContentFilters are not
     * visible to this caller.
     */
    @Override
    public void logViewerHandleContentFilters(LogViewerHandleContentFiltersParams params) {
    	checkConditions(CheckCondition.HAS_LICENSE, 
						CheckCondition.IS_CONNECTED, 
						CheckCondition.IS_INITIALIZED, 
						CheckCondition.IS_NOT_SHUTDOWN);
    	LSExecutor.INSTANCE.schedule(LogViewerLSManager.INSTANCE::handleContentFilters,
  		 								 params,
  		 								 "dvt/logViewer/handleContentFilters");
    }

    @Override
    public CompletableFuture<LogViewerGetEntryStructuresResponse> logViewerGetEntryStructures(LogViewerGetEntryStructuresParams params) {
    	checkConditions(CheckCondition.HAS_LICENSE, 
						CheckCondition.IS_CONNECTED, 
						CheckCondition.IS_INITIALIZED, 
						CheckCondition.IS_NOT_SHUTDOWN);
    	return LSExecutor.INSTANCE.schedule(LogViewerLSManager.INSTANCE::getEntryStructures,
 		 								 params,
 		 								 "dvt/logViewer/getEntryStructures");
    }

    /**
     * The label passed here is the same one logViewerGetEntryStructures uses.
     */
    @Override
    public CompletableFuture<LogViewerValidateEntryStructureResponse> logViewerValidateEntryStructure(LogViewerValidateEntryStructureParams params) {
    	checkConditions(CheckCondition.HAS_LICENSE, 
						CheckCondition.IS_CONNECTED, 
						CheckCondition.IS_INITIALIZED, 
						CheckCondition.IS_NOT_SHUTDOWN);
    	return LSExecutor.INSTANCE.schedule(LogViewerLSManager.INSTANCE::validateEntryStructure,
 		 								 params,
 		 								 "dvt/logViewer/getEntryStructures");
    }

    /**
     * Saving is queued and not awaited, so a request that reads the configuration right after this
     * one may be served before the save runs.
     */
    @Override
    public void logViewerSaveConfiguration(LogViewerSaveConfigurationParams params) {
    	checkConditions(CheckCondition.HAS_LICENSE, 
						CheckCondition.IS_CONNECTED, 
						CheckCondition.IS_INITIALIZED, 
						CheckCondition.IS_NOT_SHUTDOWN);
    	LSExecutor.INSTANCE.schedule(LogViewerLSManager.INSTANCE::saveConfiguration,
  		 								 params,
  		 								 "dvt/logViewer/saveConfiguration");
    }

    /**
     * Fire-and-forget. Whatever the hyperlink handler does happens on the executor after this
     * method returns.
     */
    @Override
    public void logViewerHandleHyperlink(LogViewerHandleHyperlinkParams params){
    	checkConditions(CheckCondition.HAS_LICENSE, 
						CheckCondition.IS_CONNECTED, 
						CheckCondition.IS_INITIALIZED, 
						CheckCondition.IS_NOT_SHUTDOWN);
    	LSExecutor.INSTANCE.schedule(LogViewerLSManager.INSTANCE::handleHyperlink,
   		 								 params,
   		 								 "dvt/logViewer/handleHyperlink");
    }

    /**
     * The toggle is queued without a result, so this method does not report the resulting
     * association state.
     */
    @Override
    public void logViewerToggleProjectAssociation(LogViewerToggleProjectAssociationParams params){
    	checkConditions(CheckCondition.HAS_LICENSE, 
						CheckCondition.IS_CONNECTED, 
						CheckCondition.IS_INITIALIZED, 
						CheckCondition.IS_NOT_SHUTDOWN);
    	LSExecutor.INSTANCE.schedule(LogViewerLSManager.INSTANCE::toggleProjectAssociation,
	 									 params,
										 "dvt/logViewer/toggleProjectAssociation");
    }

    @Override
    public CompletableFuture<LogViewerValidateSearchResponse> logViewerValidateSearch(LogViewerValidateSearchParams params){
    	checkConditions(CheckCondition.HAS_LICENSE, 
						CheckCondition.IS_CONNECTED, 
						CheckCondition.IS_INITIALIZED, 
						CheckCondition.IS_NOT_SHUTDOWN);
    	return LSExecutor.INSTANCE.schedule(LogViewerLSManager.INSTANCE::validateSearch,
				 params,
				 "dvt/logViewer/validateSearch");
    }

    @Override
    public CompletableFuture<LogViewerGetSearchMatchResponse> logViewerGetSearchMatch(LogViewerGetSearchMatchParams params){
    	checkConditions(CheckCondition.HAS_LICENSE, 
						CheckCondition.IS_CONNECTED, 
						CheckCondition.IS_INITIALIZED, 
						CheckCondition.IS_NOT_SHUTDOWN);
    	return LSExecutor.INSTANCE.schedule(LogViewerLSManager.INSTANCE::getSearchMatch,
				 params,
				 "dvt/logViewer/getSearchMatch");
    }

    /**
     * Takes the same params and response types as logViewerComputeFilterProposals, but it calls
     * computeSearchProposals and uses its own label.
     */
    @Override
    public CompletableFuture<LogViewerComputeFilterProposalsResponse> logViewerComputeSearchProposals(LogViewerComputeFilterProposalsParams params) {
    	checkConditions(CheckCondition.HAS_LICENSE, 
						CheckCondition.IS_CONNECTED, 
						CheckCondition.IS_INITIALIZED, 
						CheckCondition.IS_NOT_SHUTDOWN);
    	return LSExecutor.INSTANCE.schedule(LogViewerLSManager.INSTANCE::computeSearchProposals,
 		 								 params,
 		 								 "dvt/logViewer/computeSearchProposals");
    }

    /**
     * The result type is Object, so the shape of the reply is decided entirely by
     * handleTimeRulerDoubleClick.
     */
    @Override
    public CompletableFuture<Object> logViewerHandleTimeRulerDoubleClick(LogViewerHandleTimeRulerDoubleClickParams params){
    	checkConditions(CheckCondition.HAS_LICENSE, 
						CheckCondition.IS_CONNECTED, 
						CheckCondition.IS_INITIALIZED, 
						CheckCondition.IS_NOT_SHUTDOWN);
    	return LSExecutor.INSTANCE.schedule(LogViewerLSManager.INSTANCE::handleTimeRulerDoubleClick,
 		 								 params,
 		 								 "dvt/logViewer/handleTimeRulerDoubleClick");
    }

    @Override
    public CompletableFuture<LogViewerRefreshIndexingResponse> logViewerRefreshIndexing(LogViewerRefreshIndexingParams params){
    	checkConditions(CheckCondition.HAS_LICENSE, 
						CheckCondition.IS_CONNECTED, 
						CheckCondition.IS_INITIALIZED, 
						CheckCondition.IS_NOT_SHUTDOWN);
    	return LSExecutor.INSTANCE.schedule(LogViewerLSManager.INSTANCE::refreshIndexing,
				 params,
				 "dvt/logViewer/refreshIndexing");
	}

    @Override
	public CompletableFuture<LogViewerValidateIndexingLocationResponse> logViewerValidateIndexingLocation(LogViewerValidateIndexingLocationParams params){
    	checkConditions(CheckCondition.HAS_LICENSE, 
						CheckCondition.IS_CONNECTED, 
						CheckCondition.IS_INITIALIZED, 
						CheckCondition.IS_NOT_SHUTDOWN);
    	return LSExecutor.INSTANCE.schedule(LogViewerLSManager.INSTANCE::validateIndexingLocation,
				 params,
				 "dvt/logViewer/validateIndexingLocation");
	}

	/**
	 * Starting exploration is a notification. The future from schedule is not kept, so this method
	 * does not report whether the launch succeeded.
	 */
	@Override
	public void startExploration(XPLConfig config) {
    	checkConditions(CheckCondition.HAS_LICENSE,
						CheckCondition.IS_CONNECTED,
						CheckCondition.IS_INITIALIZED,
						CheckCondition.IS_NOT_SHUTDOWN);
		// The trigger runs on the executor after all four conditions have passed on the calling
		// thread.
		LSExecutor.INSTANCE.schedule(LaunchExplorationTrigger.INSTANCE::startExploration,
												 config,
												 "dvt/exploratory/startExploration");
	}

	/**
	 * Takes no parameters and uses the two-argument schedule overload. The map comes from
	 * LSManager.
	 */
	@Override
	public CompletableFuture<Map<String, String>> getProjectEnv() {
		checkConditions(CheckCondition.HAS_LICENSE, 
			CheckCondition.IS_CONNECTED, 
			CheckCondition.IS_INITIALIZED, 
			CheckCondition.IS_NOT_SHUTDOWN);
		return LSExecutor.INSTANCE.schedule(LSManager.INSTANCE::getProjectEnv, "dvt/getProjectEnv");
	}
}
