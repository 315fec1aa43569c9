/*
 * Serves the AI assistant's language-server requests by handing each one to a solver or manager
 * and wrapping what comes back in a response type. Snippet and symbol data come from
 * AISnippetSolver and AISymbolSolver, protection data from AIProtectManager, incremental builds
 * from AIIncrementalBuildManager, and tools from AIToolsRegistry. Position-based requests first
 * turn the LSP position into an EditorPosition, and some of them then open a DVTEditor for that
 * file. A failed conversion or editor lookup raises an internal-error exception, and a null or
 * empty result raises an expansion-failure exception whose message names what was asked for. The
 * enum holds no fields, so calls share no state here, and tool invocation checks the target
 * project's build state before running the tool.
 */
package ro.evvono.dvt.ls.ai;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IProject;
import org.eclipse.lsp4j.TextDocumentPositionParams;

import ro.evvono.dvt.ai.AIPathUtils;
import ro.evvono.dvt.ai.AIProtectManager;
import ro.evvono.dvt.ai.AISnippetSolver;
import ro.evvono.dvt.ai.AISymbolSolver;
import ro.evvono.dvt.ai.AIUtils;
import ro.evvono.dvt.ai.build.AIBuildUtils;
import ro.evvono.dvt.ai.build.incremental.AIIncrementalBuildManager;
import ro.evvono.dvt.ai.model.CodeSnippet;
import ro.evvono.dvt.ai.model.Dependency;
import ro.evvono.dvt.ai.model.CodeSnippetList;
import ro.evvono.dvt.ai.model.EditorPosition;
import ro.evvono.dvt.ai.model.MultiRootTree;
import ro.evvono.dvt.ai.model.OutlineResult;
import ro.evvono.dvt.ai.model.exceptions.AIExceptionData;
import ro.evvono.dvt.ai.model.exceptions.AIExceptionKind;
import ro.evvono.dvt.ai.model.exceptions.AIInternalErrorException;
import ro.evvono.dvt.ai.model.exceptions.AISnippetExpansionFailureException;
import ro.evvono.dvt.ai.model.exceptions.AISymbolExpansionFailureException;
import ro.evvono.dvt.ai.model.params.AIAssistantInvokeToolParams;
import ro.evvono.dvt.ai.model.params.GetSymbolLocationParams;
import ro.evvono.dvt.ai.model.params.GetValidSymbolsParams;
import ro.evvono.dvt.ai.model.params.PrepareInvokeToolResponse;
import ro.evvono.dvt.ai.model.params.SSExamplesOfParams;
import ro.evvono.dvt.ai.model.responses.GetSymbolLocationResponse;
import ro.evvono.dvt.ai.model.responses.GetValidSymbolsResponse;
import ro.evvono.dvt.ai.model.responses.InvokeToolResponse;
import ro.evvono.dvt.ai.tools.AIProjectStateManager;
import ro.evvono.dvt.ai.tools.AIToolUtils;
import ro.evvono.dvt.ai.tools.AIToolsRegistry;
import ro.evvono.dvt.ai.tools.AIToolsRegistryCommon;
import ro.evvono.dvt.ai.tools.BuildProjectAITool;
import ro.evvono.dvt.ai.tools.GetCursorScopeAITool;
import ro.evvono.dvt.ls.LSEditorsManager;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.ls.ai.extendedDataTypes.AreFilesProtectedParams;
import ro.evvono.dvt.ls.ai.extendedDataTypes.AreFilesProtectedResponse;
import ro.evvono.dvt.ls.ai.extendedDataTypes.ForceIncrementalBuildParams;
import ro.evvono.dvt.ls.ai.extendedDataTypes.GetContainerRangeParams;
import ro.evvono.dvt.ls.ai.extendedDataTypes.GetContainerRangeResponse;
import ro.evvono.dvt.ls.ai.extendedDataTypes.GetMCPToolsResponse;
import ro.evvono.dvt.ls.ai.extendedDataTypes.GetSymbolsForAutocompleteParams;
import ro.evvono.dvt.ls.ai.extendedDataTypes.GetSymbolsForAutocompleteResponse;
import ro.evvono.dvt.ls.ai.extendedDataTypes.LogAIToolsConsoleParams;
import ro.evvono.dvt.ls.ai.extendedDataTypes.PrepareInvokeToolParams;
import ro.evvono.dvt.ls.ai.extendedDataTypes.SolveSnippetCursorScopeResponse;
import ro.evvono.dvt.ls.ai.extendedDataTypes.SolveSnippetDHVHContextParams;
import ro.evvono.dvt.ls.ai.extendedDataTypes.SolveSnippetDependenciesOfResponse;
import ro.evvono.dvt.ls.ai.extendedDataTypes.SolveSnippetDependenciesOfSelectedParams;
import ro.evvono.dvt.ls.ai.extendedDataTypes.SolveSnippetDependenciesOfSymbolParams;
import ro.evvono.dvt.ls.ai.extendedDataTypes.SolveSnippetEditorsHotspotsParams;
import ro.evvono.dvt.ls.ai.extendedDataTypes.SolveSnippetKindOfSelectedContainerResponse;
import ro.evvono.dvt.ls.ai.extendedDataTypes.SolveSnippetLanguageResponse;
import ro.evvono.dvt.ls.ai.extendedDataTypes.SolveSnippetNameOfSelectedContainerResponse;
import ro.evvono.dvt.ls.ai.extendedDataTypes.SolveSnippetOutlineOfSelectedParams;
import ro.evvono.dvt.ls.ai.extendedDataTypes.SolveSnippetSelectedParams;
import ro.evvono.dvt.ls.ai.extendedDataTypes.SolveSnippetSymbolFilenameParams;
import ro.evvono.dvt.ls.ai.extendedDataTypes.SolveSnippetSymbolFilenameResponse;
import ro.evvono.dvt.ls.ai.extendedDataTypes.SolveSnippetSymbolOutlineParams;
import ro.evvono.dvt.ls.ai.extendedDataTypes.SolveSnippetSymbolOutlineResponse;
import ro.evvono.dvt.ls.ai.extendedDataTypes.SolveSnippetSymbolParams;
import ro.evvono.dvt.ls.ai.extendedDataTypes.SolveSnippetUsagesOfParams;
import ro.evvono.dvt.ls.ai.extendedDataTypes.SolveSymbolParams;
import ro.evvono.dvt.ls.ai.extendedDataTypes.WaitForIncrementalParams;
import ro.evvono.dvt.ls.ai.extendedDataTypes.WaitForIncrementalResponse;
import ro.evvono.dvt.ls.logger.LSLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;

/**
 * Single-instance entry point. Every public method takes a cancel check as its first argument, but
 * several of them never read it.
 */
public enum AILSManager {
	INSTANCE;

	/**
	 * Asks for the language names of the active project. A null list and an empty list both raise
	 * the same failure, formatted with "language".
	 */
	public SolveSnippetLanguageResponse solveSnippetLanguage(BooleanSupplier cancelCheck) {
		IProject activeProject = AIUtils.getInstance().getActiveProject();

		List<String> snippetLanguageNames = AISnippetSolver.getInstance().getLanguageNames(activeProject, cancelCheck);
		if (snippetLanguageNames == null || snippetLanguageNames.isEmpty()) {
			throw new AISnippetExpansionFailureException(new AIExceptionData(AIExceptionKind.SNIPPET_EXPANSION_FAILURE.KIND,
					String.format(AIExceptionKind.SNIPPET_EXPANSION_FAILURE.MESSAGE, "language"), 1));
		}

		return new SolveSnippetLanguageResponse(snippetLanguageNames);
	}

	/**
	 * Needs both an editor position and an editor. If either lookup gives null, the result is an
	 * internal error rather than an expansion failure, so callers can tell a bad request from an
	 * empty result.
	 */
	public CodeSnippet solveSnippetSelected(BooleanSupplier cancelCheck, SolveSnippetSelectedParams params) {
		TextDocumentPositionParams textDocumentPosition = params.getTextDocumentPosition();
		EditorPosition editorPosition = AIUtils.getInstance().toEditorPosition(textDocumentPosition);

		if (editorPosition == null) {
			throw new AIInternalErrorException(new AIExceptionData(AIExceptionKind.INTERNAL_ERROR.KIND,
					AIExceptionKind.INTERNAL_ERROR.MESSAGE, 0));
		}

		// Opens the editor for the file if needed (flag true). The expander works on this editor
		// together with the position.
		DVTEditor editor = LSEditorsManager.INSTANCE.getOrInitializeEditor(editorPosition.getFilePath(), true);

		if (editor == null) {
			throw new AIInternalErrorException(new AIExceptionData(AIExceptionKind.INTERNAL_ERROR.KIND,
					AIExceptionKind.INTERNAL_ERROR.MESSAGE, 0));
		}

		// The selection type and the indicate-cursor flag come from the request and are forwarded
		// unchanged.
		CodeSnippet expandedSnippet = AISnippetSolver.getInstance().getExpandedSnippet(editorPosition,
				params.getSelectionType(), params.getIndicateCursorPosition(), editor, cancelCheck);

		if (expandedSnippet == null) {
			throw new AISnippetExpansionFailureException(new AIExceptionData(AIExceptionKind.SNIPPET_EXPANSION_FAILURE.KIND,
					String.format(AIExceptionKind.SNIPPET_EXPANSION_FAILURE.MESSAGE, "selected"), 1));
		}

		return expandedSnippet;
	}

	/**
	 * Looks up examples by the requested type key, capped at the requested maximum, within the
	 * active project. An empty list counts as failure just like null.
	 */
	public CodeSnippetList solveSnippetExamplesOf(BooleanSupplier cancelCheck, SSExamplesOfParams parameters) {
		IProject activeProject = AIUtils.getInstance().getActiveProject();

		List<CodeSnippet> examples = AISnippetSolver.getInstance().getExamplesForKey(
				parameters.getType(), parameters.getMaxNumberOfExamples(), activeProject, cancelCheck);
		if (examples == null || examples.isEmpty()) {
			throw new AISnippetExpansionFailureException(new AIExceptionData(AIExceptionKind.SNIPPET_EXPANSION_FAILURE.KIND,
					String.format(AIExceptionKind.SNIPPET_EXPANSION_FAILURE.MESSAGE, "examples of"), 1));
		}

		return new CodeSnippetList(examples);
	}

	/**
	 * Unlike the other position-based methods, this one passes the converted position straight to
	 * the solver without checking it for null.
	 */
	public CodeSnippetList solveSnippetUsagesOf(BooleanSupplier cancelCheck, SolveSnippetUsagesOfParams parameters) {
		IProject activeProject = AIUtils.getInstance().getActiveProject();

		EditorPosition editorPosition = AIUtils.getInstance().toEditorPosition(parameters.getTextDocumentPosition());

		// The symbol name, max results and context size are forwarded as given. The project is the
		// active one, not one derived from the position.
		List<CodeSnippet> usages = AISnippetSolver.getInstance().getUsageSnippets(parameters.getSymbolName(),
				editorPosition, parameters.getMaxResults(), parameters.getContextSize(), activeProject, cancelCheck);
		if (usages == null || usages.isEmpty()) {
			throw new AISnippetExpansionFailureException(new AIExceptionData(AIExceptionKind.SNIPPET_EXPANSION_FAILURE.KIND,
					String.format(AIExceptionKind.SNIPPET_EXPANSION_FAILURE.MESSAGE, "usages of"), 1));
		}

		return new CodeSnippetList(usages);
	}

	/**
	 * Collects recent snippets. No position or project is involved, only the request's limit,
	 * source flag and exclusions.
	 */
	public CodeSnippetList solveSnippetEditorsHotspots(BooleanSupplier cancelCheck, SolveSnippetEditorsHotspotsParams parameters) {
		List<CodeSnippet> snippets = AISnippetSolver.getInstance().getRecentSnippets(
				parameters.getMaxSnippets(), parameters.getFromOpenEditors(), parameters.getExclude(), cancelCheck);

		if (snippets == null || snippets.isEmpty()) {
			// The failure text depends on the source flag. When fromOpenEditors is true it reads
			// "recent code sections from open editors", otherwise "recent code sections".
			throw new AISnippetExpansionFailureException(new AIExceptionData(AIExceptionKind.SNIPPET_EXPANSION_FAILURE.KIND,
					String.format(AIExceptionKind.SNIPPET_EXPANSION_FAILURE.MESSAGE,
							parameters.getFromOpenEditors() ? "recent code sections from open editors" : "recent code sections"), 1));
		}

		return new CodeSnippetList(snippets);
	}

	/**
	 * Returns one outline for the construct at the position. Only null counts as failure here,
	 * because the result is a single object and not a list.
	 */
	public OutlineResult solveSnippetOutlineOfSelected(BooleanSupplier cancelCheck,
			SolveSnippetOutlineOfSelectedParams parameters) {
		EditorPosition editorPosition = AIUtils.getInstance().toEditorPosition(parameters.getTextDocumentPosition());

		if (editorPosition == null) {
			throw new AIInternalErrorException(new AIExceptionData(AIExceptionKind.INTERNAL_ERROR.KIND,
					AIExceptionKind.INTERNAL_ERROR.MESSAGE, 0));
		}

		OutlineResult symbolOutline = AISnippetSolver.getInstance().getOutline(parameters.getSelectedType(), editorPosition, cancelCheck);

		if (symbolOutline == null) {
			throw new AISnippetExpansionFailureException(new AIExceptionData(AIExceptionKind.SNIPPET_EXPANSION_FAILURE.KIND,
					String.format(AIExceptionKind.SNIPPET_EXPANSION_FAILURE.MESSAGE, "outline of"), 1));
		}

		return symbolOutline;
	}

	/**
	 * Resolves outlines by symbol name across the active project. It can return several, and all
	 * of them are wrapped together.
	 */
	public SolveSnippetSymbolOutlineResponse solveSnippetSymbolOutline(BooleanSupplier cancelCheck,
			SolveSnippetSymbolOutlineParams parameters) {
		IProject activeProject = AIUtils.getInstance().getActiveProject();

		List<OutlineResult> symbolOutlines = AISnippetSolver.getInstance().getOutlinesByName(parameters.getSymbolName(),
				activeProject, cancelCheck);

		if (symbolOutlines == null || symbolOutlines.isEmpty()) {
			throw new AISnippetExpansionFailureException(new AIExceptionData(AIExceptionKind.SNIPPET_EXPANSION_FAILURE.KIND,
					String.format(AIExceptionKind.SNIPPET_EXPANSION_FAILURE.MESSAGE, "outline of"), 1));
		}

		return new SolveSnippetSymbolOutlineResponse(symbolOutlines);
	}

	/**
	 * Position-based variant of the dependency lookup. The three character-count settings travel
	 * with the selected type and expansion strategy unchanged.
	 */
	public SolveSnippetDependenciesOfResponse solveSnippetDependenciesOfSelected(BooleanSupplier cancelCheck,
			SolveSnippetDependenciesOfSelectedParams parameters) {
		EditorPosition editorPosition = AIUtils.getInstance().toEditorPosition(parameters.getTextDocumentPosition());

		if (editorPosition == null) {
			throw new AIInternalErrorException(new AIExceptionData(AIExceptionKind.INTERNAL_ERROR.KIND,
					AIExceptionKind.INTERNAL_ERROR.MESSAGE, 0));
		}

		List<Dependency> dependencies = AISnippetSolver.getInstance().getDependencies(editorPosition,
				parameters.getSelectedType(), parameters.getExpansionStrategy(), parameters.getWrappingCharCount(),
				parameters.getSeparatorCharCount(), parameters.getCharCountLimit(), cancelCheck);

		if (dependencies == null || dependencies.isEmpty()) {
			throw new AISnippetExpansionFailureException(new AIExceptionData(AIExceptionKind.SNIPPET_EXPANSION_FAILURE.KIND,
					String.format(AIExceptionKind.SNIPPET_EXPANSION_FAILURE.MESSAGE, "dependencies of"), 1));
		}

		return new SolveSnippetDependenciesOfResponse(dependencies);
	}

	/**
	 * Name-based variant of the dependency lookup. It replaces the position with the active
	 * project and otherwise forwards the same settings as the selected variant.
	 */
	public SolveSnippetDependenciesOfResponse solveSnippetDependenciesOfSymbol(BooleanSupplier cancelCheck,
			SolveSnippetDependenciesOfSymbolParams parameters) {
		IProject activeProject = AIUtils.getInstance().getActiveProject();

		List<Dependency> dependencies = AISnippetSolver.getInstance().getDependenciesByName(parameters.getSymbolName(),
				parameters.getExpansionStrategy(), parameters.getWrappingCharCount(), parameters.getSeparatorCharCount(),
				parameters.getCharCountLimit(), activeProject, cancelCheck);

		if (dependencies == null || dependencies.isEmpty()) {
			throw new AISnippetExpansionFailureException(new AIExceptionData(AIExceptionKind.SNIPPET_EXPANSION_FAILURE.KIND,
					String.format(AIExceptionKind.SNIPPET_EXPANSION_FAILURE.MESSAGE, "dependencies of"), 1));
		}

		return new SolveSnippetDependenciesOfResponse(dependencies);
	}

	/**
	 * Returns every file path the solver associates with the symbol name. An empty list raises the
	 * "filename of" failure.
	 */
	public SolveSnippetSymbolFilenameResponse solveSnippetSymbolFilename(BooleanSupplier cancelCheck,
			SolveSnippetSymbolFilenameParams params) {
		IProject activeProject = AIUtils.getInstance().getActiveProject();

		List<String> filePaths = AISnippetSolver.getInstance().getFileNamesByName(params.getSymbolName(),
				activeProject, cancelCheck);

		if (filePaths == null || filePaths.isEmpty()) {
			throw new AISnippetExpansionFailureException(new AIExceptionData(AIExceptionKind.SNIPPET_EXPANSION_FAILURE.KIND,
					String.format(AIExceptionKind.SNIPPET_EXPANSION_FAILURE.MESSAGE, "filename of"), 1));
		}

		return new SolveSnippetSymbolFilenameResponse(filePaths);
	}

	/**
	 * Builds a hierarchy tree around the editor's file. The design or verification choice and the
	 * top and bottom expand levels are taken from the request.
	 */
	public MultiRootTree solveSnippetDhVhContext(BooleanSupplier cancelCheck,
			SolveSnippetDHVHContextParams parameters) {
		EditorPosition editorPosition = AIUtils.getInstance().toEditorPosition(parameters.getTextDocumentPosition());

		if (editorPosition == null) {
			throw new AIInternalErrorException(new AIExceptionData(AIExceptionKind.INTERNAL_ERROR.KIND,
					AIExceptionKind.INTERNAL_ERROR.MESSAGE, 0));
		}

		DVTEditor editor = LSEditorsManager.INSTANCE.getOrInitializeEditor(editorPosition.getFilePath(), true);

		if (editor == null) {
			throw new AIInternalErrorException(new AIExceptionData(AIExceptionKind.INTERNAL_ERROR.KIND,
					AIExceptionKind.INTERNAL_ERROR.MESSAGE, 0));
		}

		// The solver returns a raw List. Only null is rejected, so an empty hierarchy is still
		// wrapped and returned.
		List hierarchy = AISnippetSolver.getInstance().getHierarchy(editor,
				parameters.getDhContext(), parameters.getTopExpandLevels(), parameters.getBottomExpandLevels(), cancelCheck);

		if (hierarchy == null) {
			// The failure text follows the context flag. When getDhContext is true it reads
			// "design hierarchy", otherwise "verification hierarchy".
			throw new AISnippetExpansionFailureException(new AIExceptionData(AIExceptionKind.SNIPPET_EXPANSION_FAILURE.KIND,
					String.format(AIExceptionKind.SNIPPET_EXPANSION_FAILURE.MESSAGE, parameters.getDhContext() ? "design hierarchy" : "verification hierarchy"), 1));
		}

		return new MultiRootTree(hierarchy);
	}

	/**
	 * Returns snippets for a named symbol, capped at the requested maximum.
	 */
	public CodeSnippetList solveSnippetSymbol(BooleanSupplier cancelCheck,
			SolveSnippetSymbolParams parameters) {
		IProject activeProject = AIUtils.getInstance().getActiveProject();

		List<CodeSnippet> symbolSnippets = AISnippetSolver.getInstance().getSymbolSnippets(parameters.getSymbolName(),
				parameters.getMaxResults(), activeProject, cancelCheck);

		if (symbolSnippets == null || symbolSnippets.isEmpty()) {
			throw new AISnippetExpansionFailureException(new AIExceptionData(AIExceptionKind.SNIPPET_EXPANSION_FAILURE.KIND,
					String.format(AIExceptionKind.SNIPPET_EXPANSION_FAILURE.MESSAGE, "symbol"), 1));
		}

		return new CodeSnippetList(symbolSnippets);
	}

	/**
	 * Returns the name of the element that contains the position. A null name and an empty name
	 * both count as failure.
	 */
	public SolveSnippetNameOfSelectedContainerResponse solveSnippetNameOfSelectedContainer(
			BooleanSupplier cancelCheck, TextDocumentPositionParams parameters) {
		EditorPosition editorPosition = AIUtils.getInstance().toEditorPosition(parameters);

		if (editorPosition == null) {
			throw new AIInternalErrorException(new AIExceptionData(AIExceptionKind.INTERNAL_ERROR.KIND,
					AIExceptionKind.INTERNAL_ERROR.MESSAGE, 0));
		}

		String elementName = AISnippetSolver.getInstance().getElementName(editorPosition, cancelCheck);

		if (elementName == null || elementName.isEmpty()) {
			throw new AISnippetExpansionFailureException(new AIExceptionData(AIExceptionKind.SNIPPET_EXPANSION_FAILURE.KIND,
					String.format(AIExceptionKind.SNIPPET_EXPANSION_FAILURE.MESSAGE, "name of selected container"), 1));
		}

		return new SolveSnippetNameOfSelectedContainerResponse(elementName);
	}

	/**
	 * Same flow as the name lookup, but it asks the solver for the element's kind name instead.
	 */
	public SolveSnippetKindOfSelectedContainerResponse solveSnippetKindOfSelectedContainer(
			BooleanSupplier cancelCheck, TextDocumentPositionParams parameters) {

		EditorPosition editorPosition = AIUtils.getInstance().toEditorPosition(parameters);

		if (editorPosition == null) {
			throw new AIInternalErrorException(new AIExceptionData(AIExceptionKind.INTERNAL_ERROR.KIND,
					AIExceptionKind.INTERNAL_ERROR.MESSAGE, 0));
		}

		String elementTypeName = AISnippetSolver.getInstance().getElementKindName(editorPosition, cancelCheck);

		if (elementTypeName == null || elementTypeName.isEmpty()) {
			throw new AISnippetExpansionFailureException(new AIExceptionData(AIExceptionKind.SNIPPET_EXPANSION_FAILURE.KIND,
					String.format(AIExceptionKind.SNIPPET_EXPANSION_FAILURE.MESSAGE, "kind of selected container"), 1));
		}

		return new SolveSnippetKindOfSelectedContainerResponse(elementTypeName);
	}

	/**
	 * Returns completion candidates for a prefix. There is no failure check, so whatever the
	 * symbol solver returns, empty or null included, is wrapped as-is.
	 */
	public GetSymbolsForAutocompleteResponse getSymbolsForAutocomplete(BooleanSupplier cancelCheck,
			GetSymbolsForAutocompleteParams params) {
		IProject activeProject = AIUtils.getInstance().getActiveProject();

		List<String> symbolsForAutocomplete = AISymbolSolver.INSTANCE.getSymbolsForAutocomplete(params.getPrefix(),
				activeProject, cancelCheck);

		return new GetSymbolsForAutocompleteResponse(symbolsForAutocomplete);
	}

	/**
	 * Integer.MAX_VALUE removes any cap on the number of results. Failure raises the
	 * symbol-expansion exception, and its message embeds the query text instead of a fixed phrase.
	 */
	public CodeSnippetList solveSymbol(BooleanSupplier cancelCheck, SolveSymbolParams params) {
		IProject activeProject = AIUtils.getInstance().getActiveProject();

		List<CodeSnippet> symbolSolveResults = AISymbolSolver.INSTANCE.solveSymbol(params.getSymbolQuery(),
				Integer.MAX_VALUE, activeProject, true, cancelCheck);

		if (symbolSolveResults == null || symbolSolveResults.isEmpty()) {
			throw new AISymbolExpansionFailureException(
					new AIExceptionData(AIExceptionKind.SYMBOL_EXPANSION_FAILURE.KIND,
							String.format(AIExceptionKind.SYMBOL_EXPANSION_FAILURE.MESSAGE, params.getSymbolQuery()), 1));
		}

		return new CodeSnippetList(symbolSolveResults);
	}

	/**
	 * The converted position only serves as a check. The editor is opened from a file path taken
	 * directly from the document URI, so both conversions must succeed.
	 */
	public SolveSnippetCursorScopeResponse solveSnippetCursorScope(BooleanSupplier cancelCheck,
			TextDocumentPositionParams parameters) {
		EditorPosition editorPosition = AIUtils.getInstance().toEditorPosition(parameters);

		if (editorPosition == null) {
			throw new AIInternalErrorException(new AIExceptionData(AIExceptionKind.INTERNAL_ERROR.KIND,
					AIExceptionKind.INTERNAL_ERROR.MESSAGE, 0));
		}

		String filePath = LSUtils.INSTANCE.convertFileURIToFilePath(parameters.getTextDocument().getUri());

		if (filePath == null) {
			throw new AIInternalErrorException(new AIExceptionData(AIExceptionKind.INTERNAL_ERROR.KIND,
					AIExceptionKind.INTERNAL_ERROR.MESSAGE, 0));
		}

		DVTEditor editor = LSEditorsManager.INSTANCE.getOrInitializeEditor(filePath, true);

		if (editor == null) {
			throw new AIInternalErrorException(new AIExceptionData(AIExceptionKind.INTERNAL_ERROR.KIND,
					AIExceptionKind.INTERNAL_ERROR.MESSAGE, 0));
		}

		// The cursor scope comes from the tool's buildEditorScope on the whole editor. The cancel
		// check is not passed in.
		GetCursorScopeAITool getOutlineTool = new GetCursorScopeAITool();
		return new SolveSnippetCursorScopeResponse(getOutlineTool.buildEditorScope(editor));
	}

	/**
	 * Filters the requested symbols down to those the symbol solver accepts in the active project.
	 * An empty result is returned, not raised.
	 */
	public GetValidSymbolsResponse getValidSymbols(BooleanSupplier cancelCheck, GetValidSymbolsParams params) {
		List<String> validSymbols = AISymbolSolver.INSTANCE.getValidSymbols(params.getSymbolsToValidate(),
				AIUtils.getInstance().getActiveProject(), cancelCheck);

		return new GetValidSymbolsResponse(validSymbols);
	}

	/**
	 * The location from the symbol solver is wrapped without any null check.
	 */
	public GetSymbolLocationResponse getSymbolLocation(final BooleanSupplier cancelCheck,
			final GetSymbolLocationParams params) {
		GetSymbolLocationResponse.SymbolLocation location = AISymbolSolver.INSTANCE
				.getSymbolLocation(params.getSimpleQuery(), AIUtils.getInstance().getActiveProject(), cancelCheck);

		return new GetSymbolLocationResponse(location);
	}

	/**
	 * Returns null if cancellation was requested before any work starts. Once the loop begins, the
	 * cancel check is only forwarded to path resolution.
	 */
	public AreFilesProtectedResponse areFilesProtected(final BooleanSupplier cancelCheck,
			final AreFilesProtectedParams areFilesProtectedParams) {
		if (cancelCheck.getAsBoolean()) {
			return null;
		}

		IProject activeProject = AIUtils.getInstance().getActiveProject();
		var fileNamesOrPaths = areFilesProtectedParams.fileNamesOrPaths;
		var protectLineNumbers = new ArrayList<Integer>();

		// Produces one entry per input, in input order, and duplicates included. For example,
		// inputs x and y yield a two-element list whose first value belongs to x.
		for (String fileNameOrPath : fileNamesOrPaths) {
			// Each name or path is first resolved to an absolute path in the active project. The
			// protect manager then reports a line number for that path.
			String absoluteFilePath = AIPathUtils.INSTANCE.getAbsolutePathFromFileNameOrPath(fileNameOrPath, false,
					activeProject, cancelCheck);
			int protectLineNumber = AIProtectManager.INSTANCE.getProtectLineNumber(absoluteFilePath, activeProject);
			protectLineNumbers.add(protectLineNumber);

		}
		return new AreFilesProtectedResponse(protectLineNumbers);
	}

	/**
	 * Writes the client's message to the AI tools console at debug level. Nothing is returned.
	 */
	public void logAIToolsConsole(final BooleanSupplier cancelCheck,
			final LogAIToolsConsoleParams logAIToolsConsoleParams) {

		LSLogger.INSTANCE.logDebugToAIToolsConsole(logAIToolsConsoleParams.message);
	}

	/**
	 * Uses a Void return type so the request has a result type, and null is its only value.
	 */
	public Void startListeningForIncrementals(final BooleanSupplier cancelCheck) {

		AIIncrementalBuildManager.INSTANCE.startListening();

		return null;
	}

	/**
	 * Returns whatever outcome the build manager reports, for the given files within the given
	 * project path.
	 */
	public WaitForIncrementalResponse waitForIncremental(final BooleanSupplier cancelCheck,
			final WaitForIncrementalParams waitForIncrementalParams) {

		// The project and the two timeouts are passed through unchanged. The outcome is wrapped
		// without interpretation.
		var success = AIIncrementalBuildManager.INSTANCE.waitForIncremental(waitForIncrementalParams.filePaths,
				waitForIncrementalParams.projectPath, waitForIncrementalParams.noLintTimeoutMillis,
				waitForIncrementalParams.withLintTimeoutMillis, cancelCheck);

		return new WaitForIncrementalResponse(success);
	}

	/**
	 * Forwards the file list to the build manager and returns nothing.
	 */
	public Void forceIncrementalBuild(final BooleanSupplier cancelCheck,
			final ForceIncrementalBuildParams forceIncrementalBuildParams) {

		AIIncrementalBuildManager.INSTANCE.forceIncrementalBuild(forceIncrementalBuildParams.filePaths);

		return null;
	}

	/**
	 * Uses the same cancel-first pattern as areFilesProtected: null is returned before any lookup
	 * if cancellation was already requested.
	 */
	public GetContainerRangeResponse getContainerRange(final BooleanSupplier cancelCheck,
			final GetContainerRangeParams containerRangeParams) {
		if (cancelCheck.getAsBoolean()) {
			return null;
		}

		EditorPosition editorPosition = AIUtils.getInstance().toEditorPosition(containerRangeParams.getTextDocumentPosition());

		if (editorPosition == null) {
			throw new AIInternalErrorException(new AIExceptionData(AIExceptionKind.INTERNAL_ERROR.KIND,
					AIExceptionKind.INTERNAL_ERROR.MESSAGE, 0));
		}

		// The range comes straight from AIUtils, with no null or empty check on the result.
		return AIUtils.getInstance().getContainerRange(editorPosition);
	}

    /**
     * Lists the common tools, each converted by toTool, in the order the registry returns them.
     */
    public GetMCPToolsResponse getMCPTools(final BooleanSupplier cancelCheck) {

		return new GetMCPToolsResponse(AIToolsRegistry.getCommonTools().stream().map(AIToolsRegistryCommon::toTool).toList());
	}

	/**
	 * Returns null when no tool has the requested name. In every other case it either reports a
	 * build problem as text or runs the tool.
	 */
	public InvokeToolResponse invokeTool(final BooleanSupplier cancelCheck,
		final AIAssistantInvokeToolParams assistantInvokeToolParams) {

		// Tools are matched by getName, and the first match wins. If two registered tools share a
		// name, the later one can never be reached from here.
		var tool = AIToolsRegistry.getCommonTools().stream()
			.filter(t -> t.getName().equals(assistantInvokeToolParams.getToolName()))
			.findFirst().orElse(null);

		if (tool == null) {
			return null;
		}

		// These two locals carry the BUILDING case out of the switch, so the wait happens after
		// the build-state check finishes.
		boolean mustWaitForFullBuildToFinish = false;
		IProject projectForBuildWait = null;

		// Every tool except the build tool needs the target project to be built first
		if (!(tool instanceof BuildProjectAITool)) {
			// The target project is derived from the tool's input, not from the active project.
			IProject toolCallProject = AIToolUtils.INSTANCE.getToolCallProject(assistantInvokeToolParams.getInput());
			var buildState = AIProjectStateManager.INSTANCE.getBuildState(toolCallProject);

			// BUILD_NOT_STARTED and BUILD_FAILED answer with a message naming the project location
			// and never call the tool. Any state not listed here falls through to the call with no
			// wait.
			switch (buildState) {
				case BUILD_NOT_STARTED:
					return new InvokeToolResponse(String.format("Project '%s' needs to be built!",
							toolCallProject.getLocation().toOSString()));
				case BUILD_FAILED:
					return new InvokeToolResponse(String.format("Project '%s' could not be built! A full build is recommended.",
							toolCallProject.getLocation().toOSString()));
				// The last case needs no break. It only records that a wait is required and which
				// project to wait for.
				case BUILDING:
					mustWaitForFullBuildToFinish = true;
					projectForBuildWait = toolCallProject;

			}
		}			
			
		// Blocks until the project's full build finishes, passing the cancel check through to the
		// wait.
		if (mustWaitForFullBuildToFinish) {
			AIBuildUtils.INSTANCE.waitFullBuildFinish(projectForBuildWait, cancelCheck);
		}

		// The tool gets the cancel check and the raw input. The last two arguments are null, and
		// the tool's return value becomes the response text.
		return new InvokeToolResponse(tool.call(cancelCheck, assistantInvokeToolParams.getInput(), null,
			null));
	}

	/**
	 * Looks up the tool by name with the same first-match rule as invokeTool, and returns null if
	 * the name is unknown. Unlike invokeTool it does no build-state check, and it returns the
	 * tool's prepareInvoke result directly.
	 */
	public PrepareInvokeToolResponse prepareInvokeTool(final BooleanSupplier cancelCheck,
		final PrepareInvokeToolParams prepareInvokeToolParams) {

		var tool = AIToolsRegistry.getCommonTools().stream()
			.filter(t -> t.getName().equals(prepareInvokeToolParams.getToolName()))
			.findFirst().orElse(null);

		if (tool == null) {
			return null;
		}

		return tool.prepareInvoke(cancelCheck, prepareInvokeToolParams.getInput());
	}
}
