/*
 * Holds the shared tool instances as static lists grouped by role (core, debug and run-all), which
 * AIToolsRegistry combines into the lists offered to clients. initPaginatedTools clears stored
 * results on every paginated tool across all registered lists. toTool copies a tool's
 * annotation-derived metadata and converted input schema into a Tool.
 */
package ro.evvono.dvt.ai.tools;

import java.util.Arrays;
import java.util.List;

import ro.evvono.dvt.ai.model.Tool;
import ro.evvono.dvt.ai.tools.waveform.viewer.WaveformGetSignalValueChangesAITool;
import ro.evvono.dvt.ai.tools.waveform.viewer.WaveformLoadFileAITool;
import ro.evvono.dvt.ai.tools.waveform.viewer.WaveformSearchSignalsPathsAITool;

public class AIToolsRegistryCommon {

	protected static final List<AITool> coreTools = Arrays.asList(
			new GetSymbolDefinitionsAITool(), new GetSymbolLocationsAITool(),
			new GetSymbolReferencesAITool(), new GetIdentifierReferencesAITool(),
			new GetSymbolDependenciesAITool(), new GetIdentifierInfoAITool(), new GetCompiledFilesAITool(),
			new GetDesignTopAITool(), new SetDesignTopAITool(), new SearchDesignHierarchyAITool(),
			new GetVerificationTopAITool(), new SetVerificationTopAITool(),
			new SearchVerificationHierarchyAITool(), new GetFileIdentifiersAITool(),
			new GetProblemsAITool(), new BuildProjectAITool(),
			new GetFieldConstraintsAITool(),
			new GetSimulationLogMessagesAITool(),
			new WaveformLoadFileAITool(), new WaveformSearchSignalsPathsAITool(),
			new WaveformGetSignalValueChangesAITool(), new GetLintingFailuresAITool());

	protected static final List<AITool> debugTools = Arrays.asList(new GetCursorScopeAITool(),
			new RuntimeElabAITool(), new StopRuntimeElaborationAITool(), new WaitDebuggerAITool(),
			new DebuggerSteppingAITool(), new DebuggerEvaluateExpressionAITool(),
			new ToggleBreakpointAITool(), new GetActiveBreakpointsAITool());

	/**
	 * AIToolsRegistry adds these only while XUtils.debugEnabled is set.
	 */
	protected static final List<AITool> runAllTools = Arrays.asList(
			new RunAllAITool(), new StopRunAllAITool());

	/**
	 * Because every registry list reuses these same instances, clearing them here resets the
	 * results seen through any list; the extra tools are included via getAllRegisteredTools.
	 */
	public static void initPaginatedTools() {
		AIToolsRegistry.getAllRegisteredTools()
					   .forEach((aiTool) -> {
						   if (aiTool instanceof PaginatedAITool) ((PaginatedAITool) aiTool).clearResults();
					   });
	}

	/**
	 * The name, display name, description and confirmation message are null when the tool's class
	 * lacks the matching annotation, and needsConfirmation falls back to false.
	 */
	public static Tool toTool(AITool tool) {
		return new Tool(
				tool.getName(),
				tool.getDisplayName(),
				tool.getDescription(),
				tool.needsConfirmation(),
				tool.getConfirmationMessage(),
				SchemaUtils.INSTANCE.convertSchema(tool.getInputSchema()));
	}
}
