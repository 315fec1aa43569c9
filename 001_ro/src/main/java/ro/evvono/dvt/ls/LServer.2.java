package ro.evvono.dvt.ls;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import org.eclipse.lsp4j.CodeAction;
import org.eclipse.lsp4j.CodeActionParams;
import org.eclipse.lsp4j.CodeLens;
import org.eclipse.lsp4j.CodeLensParams;
import org.eclipse.lsp4j.Command;
import org.eclipse.lsp4j.DocumentFormattingParams;
import org.eclipse.lsp4j.DocumentOnTypeFormattingParams;
import org.eclipse.lsp4j.DocumentRangeFormattingParams;
import org.eclipse.lsp4j.DocumentSymbol;
import org.eclipse.lsp4j.DocumentSymbolParams;
import org.eclipse.lsp4j.ExecuteCommandParams;
import org.eclipse.lsp4j.Hover;
import org.eclipse.lsp4j.HoverParams;
import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.MessageType;
import org.eclipse.lsp4j.PrepareRenameDefaultBehavior;
import org.eclipse.lsp4j.PrepareRenameParams;
import org.eclipse.lsp4j.PrepareRenameResult;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.ReferenceParams;
import org.eclipse.lsp4j.RenameParams;
import org.eclipse.lsp4j.SignatureHelp;
import org.eclipse.lsp4j.SignatureHelpParams;
import org.eclipse.lsp4j.SymbolInformation;
import org.eclipse.lsp4j.TextEdit;
import org.eclipse.lsp4j.WorkspaceEdit;
import org.eclipse.lsp4j.WorkspaceSymbol;
import org.eclipse.lsp4j.WorkspaceSymbolParams;
import org.eclipse.lsp4j.jsonrpc.ResponseErrorException;
import org.eclipse.lsp4j.jsonrpc.messages.Either;
import org.eclipse.lsp4j.jsonrpc.messages.Either3;
import org.eclipse.lsp4j.jsonrpc.messages.ResponseError;
import org.eclipse.lsp4j.jsonrpc.messages.ResponseErrorCode;
import org.eclipse.lsp4j.services.NotebookDocumentService;
import org.eclipse.lsp4j.services.TextDocumentService;
import org.eclipse.lsp4j.services.WorkspaceService;
import ro.evvono.dvt.debug.DebugConnectionManager;
import ro.evvono.dvt.debug.DebugPreferences;
import ro.evvono.dvt.debug.DebugSession;
import ro.evvono.dvt.debug.LaunchManager;
import ro.evvono.dvt.debug.core.intrp.model.IntrpDebugTarget;
import ro.evvono.dvt.ls.build.BuildManager;
import ro.evvono.dvt.ls.build.BuildUtils;
import ro.evvono.dvt.ls.build.LSIncrementalBuildManager;
import ro.evvono.dvt.ls.build.RestoreManager;
import ro.evvono.dvt.ls.codeActions.CodeActionsManager;
import ro.evvono.dvt.ls.codeLens.CodeLensManager;
import ro.evvono.dvt.ls.contentAssist.VlogContentAssistManager;
import ro.evvono.dvt.ls.documentSymbols.DocumentSymbolManager;
import ro.evvono.dvt.ls.extendedDataTypes.AdditionalWorkspaceSymbolResult;
import ro.evvono.dvt.ls.extendedDataTypes.AfterCodeActionParams;
import ro.evvono.dvt.ls.extendedDataTypes.CollapseMacroParams;
import ro.evvono.dvt.ls.extendedDataTypes.ExpandMacroParams;
import ro.evvono.dvt.ls.extendedDataTypes.PreprocessedFilesInfoResult;
import ro.evvono.dvt.ls.extendedDataTypes.ResolveModuleParams;
import ro.evvono.dvt.ls.extendedDataTypes.search.SearchInput;
import ro.evvono.dvt.ls.extendedDataTypes.search.SearchParams;
import ro.evvono.dvt.ls.extendedDataTypes.search.SearchPatternValidationInfo;
import ro.evvono.dvt.ls.extendedDataTypes.search.SearchResponseEntry;
import ro.evvono.dvt.ls.formatting.FormatterManager;
import ro.evvono.dvt.ls.macros.MacrosManager;
import ro.evvono.dvt.ls.references.ReferencesManager;
import ro.evvono.dvt.ls.rename.RenameManager;
import ro.evvono.dvt.ls.search.LSSearchManager;
import ro.evvono.dvt.ls.signaturehelp.SignatureHelpManager;
import ro.evvono.dvt.ls.tooltip.HoverManager;
import ro.evvono.dvt.ls.verissimo.VerissimoManager;
import ro.evvono.dvt.ls.verissimo.VerissimoStateMachine;
import ro.evvono.dvt.ls.workspaceSymbols.WorkspaceSymbolsManager;
import ro.evvono.dvt.main.messageTracer.Tracer;
import ro.evvono.dvt.main.messageTracer.obfuscator.CodeActionObfuscator;
import ro.evvono.dvt.main.messageTracer.obfuscator.FormattingObfuscator;
import ro.evvono.dvt.model.preproc.PreprocUtils;
import ro.evvono.dvt.test.TestHelper;

/**
 * Entry point for the Language Server
 */
public enum LServer implements NotebookDocumentService, TextDocumentService, WorkspaceService, LanguageServerExtension {
	INSTANCE;

	@Override
	@Tracer
	public CompletableFuture<Object> executeCommand(ExecuteCommandParams params) {
		// Every command first passes the license, connection, initialization and shutdown checks;
		// the handler bodies rely on all four holding.
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		// An unknown command id falls out of the switch to the InvalidRequest error below rather
		// than being ignored, so each new command needs its own case that returns.
		switch (params.getCommand()) {
		// A new build is refused while any other long-running job is active. The checks run in a
		// fixed order, and the first active job wins: full build, restore, lint after build,
		// standalone lint, then a live debug target. Each one offers to cancel that job and
		// returns at once, so the user has to run the build command again after the cancel.
		case "dvt.build.startBuild":
			if (BuildUtils.INSTANCE.checkBuildState(BuildUtils.BuildState.FULL_BUILD_IN_PROGRESS)) {
				// Only the cancel is offered here; nothing in this branch schedules the new build.
				Runnable action = () -> BuildManager.INSTANCE.cancelFullBuild();

				BuildUtils.INSTANCE.showWarningForActionAlreadyInProgress(
						"A build is already in progress. Do you want to stop it and start a new one?", action);

				return CompletableFuture.completedFuture(null);
			}

			if (BuildUtils.INSTANCE.checkBuildState(BuildUtils.BuildState.RESTORE_IN_PROGRESS)) {

				Runnable action = () -> RestoreManager.INSTANCE.cancelRestore();

				BuildUtils.INSTANCE.showWarningForActionAlreadyInProgress(
						"A restore is in progress. Do you want to stop it and start a build?", action);

				return CompletableFuture.completedFuture(null);
			}

			if (BuildUtils.INSTANCE.checkBuildState(BuildUtils.BuildState.LINT_AFTER_BUILD_IN_PROGRESS)) {

				Runnable action = () -> BuildManager.INSTANCE.cancelLintAfterBuild();

				BuildUtils.INSTANCE.showWarningForActionAlreadyInProgress(
						"Linting is already in progress. Do you want to stop it and start a build?", action);

				return CompletableFuture.completedFuture(null);
			}

			// This lint state is tracked apart from the build state, so BuildUtils does not cover
			// it and it needs its own check.
			if (VerissimoStateMachine.INSTANCE.isLintInProgress()) {
				Runnable action = () -> VerissimoManager.INSTANCE.stopLint();

				BuildUtils.INSTANCE.showWarningForActionAlreadyInProgress(
						"Linting is already in progress. Do you want to stop it and start a build?", action);

				return CompletableFuture.completedFuture(null);
			}

			IntrpDebugTarget intrpDebugTarget = LaunchManager.INSTANCE.getDebugTarget();

			// A terminated target does not block the build. A live one is either a UVM runtime
			// elaboration or a plain run, and only the message text differs between the two.
			if (intrpDebugTarget != null && !intrpDebugTarget.isTerminated()) {
				String message = DebugPreferences.INSTANCE.isRuntimeElab()
						? "A UVM Runtime Elaboration is in progress. Do you want to stop it and start a build?"
						: "A run is in progress. Do you want to stop it and start a build?";
				// The popup is answered asynchronously, so the request returns before the user
				// picks an option. "Yes" does not start the build directly: it sets the flag so
				// the build can start once the debug session ends, then asks the session to
				// terminate. Any other answer, including a dismissed popup, leaves both untouched.
				LClient.INSTANCE.showPopupWithActionsAsync(MessageType.Warning, message, "Yes", "No")
						.thenAcceptAsync(action -> {
							if ("Yes".equals(action)) {
								// The flag is set before terminate so that it is already visible
								// when the session ends.
								DebugConnectionManager.INSTANCE.updateShouldStartBuild(true);
								DebugSession.INSTANCE.terminate();
							}
						});
				return CompletableFuture.completedFuture(null);
			}

			// Any running incremental build is cancelled before the full build is queued, so the
			// two never run at the same time.
			LSIncrementalBuildManager.INSTANCE.cancelOngoingIncremental();
			// The full build is only queued; the reply completes with null right away and does not
			// wait for the build.
			LSExecutor.INSTANCE.schedule(BuildManager.INSTANCE::fullBuild, "dvt.build.startBuild");

			return CompletableFuture.completedFuture(null);
		// The cancel commands run directly on the request thread and are not queued, so they can
		// act while the queued work is still running.
		case "dvt.build.cancelBuild":
			BuildManager.INSTANCE.cancelFullBuild();
			return CompletableFuture.completedFuture(null);
		case "dvt.build.rebuildETests":
			LSExecutor.INSTANCE.schedule(BuildManager.INSTANCE::rebuildETests, "dvt.build.rebuildETests");
			return CompletableFuture.completedFuture(null);
		case "dvt.build.cancelLintAfterBuild":
			BuildManager.INSTANCE.cancelLintAfterBuild();
			return CompletableFuture.completedFuture(null);
		case "dvt.build.cancelRestore":
			RestoreManager.INSTANCE.cancelRestore();
			return CompletableFuture.completedFuture(null);

		// Unlike the other commands, this one returns the future of the queued work, so the client
		// can wait for afterCodeAction to finish. Only the first argument is read; an empty
		// argument list throws IndexOutOfBoundsException.
		case "dvt/textEditor/afterCodeAction":
			AfterCodeActionParams afterCodeActionParams = JSONConverter.INSTANCE.toModel(params.getArguments().get(0),
					AfterCodeActionParams.class);
			return LSExecutor.INSTANCE.schedule(CodeActionsManager.INSTANCE::afterCodeAction, afterCodeActionParams,
					"dvt/textEditor/afterCodeAction");

		// This is fire-and-forget: the reply is null and does not depend on the queued work.
		case "dvt/contentAssist/resolveModule":
			ResolveModuleParams resolveModuleParams = JSONConverter.INSTANCE.toModel(params.getArguments().get(0),
					ResolveModuleParams.class);
			LSExecutor.INSTANCE.schedule(VlogContentAssistManager.INSTANCE::resolveModule, resolveModuleParams,
					"dvt/contentAssist/resolveModule");

			return CompletableFuture.completedFuture(null);
		case "dvt/contentAssist/scanLibraries":
			// The raw first argument is passed on without JSON conversion.
			LSExecutor.INSTANCE.schedule(VlogContentAssistManager.INSTANCE::scanLibraries, params.getArguments().get(0),
					"dvt/contentAssist/scanLibraries");
			return CompletableFuture.completedFuture(null);

		// Macro expand and collapse are queued and then answered with null straight away.
		case "dvt/macros/expand":
			ExpandMacroParams expandMacroParams = JSONConverter.INSTANCE.toModel(params.getArguments().get(0),
					ExpandMacroParams.class);
			LSExecutor.INSTANCE.schedule(MacrosManager.INSTANCE::expandMacro, expandMacroParams,
					"dvt/macros/expand");

			return CompletableFuture.completedFuture(null);
		case "dvt/macros/collapse":
			CollapseMacroParams collapseMacroParams = JSONConverter.INSTANCE.toModel(params.getArguments().get(0),
					CollapseMacroParams.class);
			LSExecutor.INSTANCE.schedule(MacrosManager.INSTANCE::collapseMacro, collapseMacroParams,
					"dvt/macros/collapse");

			return CompletableFuture.completedFuture(null);
		}

		// Reached only for a command id that no case above matches.
		throw new ResponseErrorException(new ResponseError(ResponseErrorCode.InvalidRequest,
				"Invalid executeCommand request, '" + params.getCommand() + "' is not implemented!", null));
	}

	@Override
	@Tracer(obfuscator = FormattingObfuscator.class)
	public CompletableFuture<List<? extends TextEdit>> formatting(DocumentFormattingParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		return LSExecutor.INSTANCE.schedule(FormatterManager.INSTANCE::formatting, params,
				"textDocument/formatting");
	}

	@Override
	@Tracer(obfuscator = FormattingObfuscator.class)
	public CompletableFuture<List<? extends TextEdit>> rangeFormatting(DocumentRangeFormattingParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		return LSExecutor.INSTANCE.schedule(FormatterManager.INSTANCE::rangeFormatting, params,
				"textDocument/rangeFormatting");
	}

	@Override
	@Tracer(obfuscator = FormattingObfuscator.class)
	public CompletableFuture<List<? extends TextEdit>> onTypeFormatting(DocumentOnTypeFormattingParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		return LSExecutor.INSTANCE.schedule(FormatterManager.INSTANCE::onTypeFormatting, params,
				"textDocument/onTypeFormatting");
	}

	@Override
	@Tracer
	public CompletableFuture<List<? extends Location>> references(ReferenceParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		return LSExecutor.INSTANCE.schedule(ReferencesManager.INSTANCE::references, params,
				"textDocument/references");
	}

	@Override
	@Tracer
	public CompletableFuture<SearchPatternValidationInfo> validateSearchPattern(SearchInput searchInput) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		return LSExecutor.INSTANCE.schedule(LSSearchManager.INSTANCE::validateSearchPattern, searchInput,
				"dvt/search");
	}

	@Override
	@Tracer
	public void search(SearchParams searchParams) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		// Nothing is returned, so results cannot come back through this call.
		LSExecutor.INSTANCE.schedule(LSSearchManager.INSTANCE::search, searchParams, "dvt/search");
	}

	@Override
	@Tracer(enabled = false)
	public CompletableFuture<List<SearchResponseEntry>> bulkSearch(SearchParams searchParams) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		// The task label differs from the one used by the interactive search.
		return LSExecutor.INSTANCE.schedule(LSSearchManager.INSTANCE::bulkSearch, searchParams, "dvt/test/bulkSearch");
	}

	@Override
	@Tracer
	public CompletableFuture<Boolean> cancelSearch() {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);
		// The cancel is queued through the same executor as the search it is meant to cancel.
		return LSExecutor.INSTANCE.schedule(LSSearchManager.INSTANCE::cancelActiveSearch, "dvt/search/cancel");
	}

	@Override
	@Tracer
	public CompletableFuture<WorkspaceEdit> rename(RenameParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		return LSExecutor.INSTANCE.schedule(RenameManager.INSTANCE::rename, params, "textDocument/rename");
	}

	@Override
	@Tracer
	public CompletableFuture<Either3<Range, PrepareRenameResult, PrepareRenameDefaultBehavior>> prepareRename(
			PrepareRenameParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		return LSExecutor.INSTANCE.schedule(RenameManager.INSTANCE::prepareRename, params,
				"textDocument/prepareRename");
	}

	@Override
	@Tracer
	public CompletableFuture<List<Either<SymbolInformation, DocumentSymbol>>> documentSymbol(
			DocumentSymbolParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		return LSExecutor.INSTANCE.schedule(DocumentSymbolManager.INSTANCE::documentSymbol, params,
				"textDocument/documentSymbol");
	}

	@Override
	@Tracer
	public CompletableFuture<Either<List<? extends SymbolInformation>, List<? extends WorkspaceSymbol>>> symbol(
			WorkspaceSymbolParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		return LSExecutor.INSTANCE.schedule(WorkspaceSymbolsManager.INSTANCE::symbol, params, "workspace/symbol");
	}

	@Override
	@Tracer
	public CompletableFuture<SignatureHelp> signatureHelp(SignatureHelpParams position) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		return LSExecutor.INSTANCE.schedule(SignatureHelpManager.INSTANCE::signatureHelp, position,
				"textDocument/signatureHelp");
	}

	@Override
	@Tracer(obfuscator = CodeActionObfuscator.class)
	public CompletableFuture<List<Either<Command, CodeAction>>> codeAction(CodeActionParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		return LSExecutor.INSTANCE.schedule(CodeActionsManager.INSTANCE::codeAction, params,
				"textDocument/codeAction");
	}

	@Override
	@Tracer
	public CompletableFuture<CodeAction> resolveCodeAction(CodeAction params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		return LSExecutor.INSTANCE.schedule(CodeActionsManager.INSTANCE::resolveCodeAction, params,
				"codeAction/resolve");
	}

	@Override
	@Tracer
	public CompletableFuture<Hover> hover(HoverParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		return LSExecutor.INSTANCE.schedule(HoverManager.INSTANCE::hover, params, "textDocument/hover");
	}

	@Override
	@Tracer
	public CompletableFuture<List<? extends CodeLens>> codeLens(CodeLensParams params) {
		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		return LSExecutor.INSTANCE.schedule(CodeLensManager.INSTANCE::codeLens, params, "textDocument/codeLens");
	}

	@Override
	@Tracer(enabled = false)
	public CompletableFuture<AdditionalWorkspaceSymbolResult> testAdditionalWorkspaceSymbolInfo() {
		// Outside test runs this returns null instead of a future, and it does so before any
		// condition check.
		if (!TestHelper.isPluginPathSet()) {
			return null;
		}

		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		return LSExecutor.INSTANCE.schedule(
				WorkspaceSymbolsManager.INSTANCE::testGetAdditionalTypesWorkspaceSymbolsInfo,
				"dvt/test/symbols/additionalInfo");
	}

	@Override
	@Tracer(enabled = false)
	public CompletableFuture<PreprocessedFilesInfoResult> testPreprocessedFilesInfo() {
		// Outside test runs this returns null instead of a future, the same as above.
		if (!TestHelper.isPluginPathSet()) {
			return null;
		}

		checkConditions(CheckCondition.HAS_LICENSE, CheckCondition.IS_CONNECTED, CheckCondition.IS_INITIALIZED,
				CheckCondition.IS_NOT_SHUTDOWN);

		return LSExecutor.INSTANCE.schedule(
				(Function<BooleanSupplier, PreprocessedFilesInfoResult>) PreprocUtils.getInstance()::getPreprocessedFilesInfo,
				"dvt/test/preprocessedFilesInfo");
	}

}
