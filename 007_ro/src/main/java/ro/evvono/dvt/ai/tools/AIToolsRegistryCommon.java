package ro.evvono.dvt.ai.tools;

import java.util.Arrays;
import java.util.List;

import ro.evvono.dvt.ai.model.Tool;
import ro.evvono.dvt.ai.tools.waveform.viewer.WaveformGetSignalValueChangesAITool;
import ro.evvono.dvt.ai.tools.waveform.viewer.WaveformLoadFileAITool;
import ro.evvono.dvt.ai.tools.waveform.viewer.WaveformSearchSignalsPathsAITool;

/**
 * Shared tool registry holding the tool list definitions used by {@link AIToolsRegistry}.
 */
public class AIToolsRegistryCommon {

    /**
     * Common tools shared across all agents and IDEs.
     * These tools expose SystemVerilog code navigation and analysis features.
     */
    protected static final List<AITool> COMMON_TOOLS = Arrays.asList(
        new GetSymbolDefinitionsAITool(),
        new GetSymbolLocationsAITool(),
        new GetSymbolReferencesAITool(),
        new GetIdentifierReferencesAITool(),
        new GetSymbolDependenciesAITool(),
        new GetIdentifierInfoAITool(),
        new GetCompiledFilesAITool(),
        new GetDesignTopAITool(),
        new SetDesignTopAITool(),
        new SearchDesignHierarchyAITool(),
        new GetVerificationTopAITool(),
        new SetVerificationTopAITool(),
        new SearchVerificationHierarchyAITool(),
        new GetFileIdentifiersAITool(),
        new GetProblemsAITool(),
        new BuildProjectAITool(),
        new GetFieldConstraintsAITool(),
        new GetSimulationLogMessagesAITool(),
        new WaveformLoadFileAITool(),
        new WaveformSearchSignalsPathsAITool(),
        new WaveformGetSignalValueChangesAITool(),
        new GetLintingFailuresAITool()
    );

    /**
     * Tools that work only in the context of GUI features.
     */
    protected static final List<AITool> GUI_SPECIFIC_TOOLS = Arrays.asList(
        new GetCursorScopeAITool(),
        new RuntimeElabAITool(),
        new StopRuntimeElaborationAITool(),
        new WaitDebuggerAITool(),
        new DebuggerSteppingAITool(),
        new DebuggerEvaluateExpressionAITool(),
        new ToggleBreakpointAITool(),
        new GetActiveBreakpointsAITool()
    );

    /**
     * Hidden/experimental tools that should be registered conditionally.
     */
    protected static final List<AITool> HIDDEN_TOOLS = Arrays.asList(
        new RunAllAITool(),
        new StopRunAllAITool()
    );

    /**
     * Invalidates all cached results for paginated tools.
     */
    public static void invalidateToolsCache() {
        // This walks the same instances held in the static lists, so invalidation reaches the
        // tools the assistant actually uses. Hidden tools are skipped while the debug flag is off.
        AIToolsRegistry.getAllTools().forEach(t -> {
            // Tools that do not implement PaginatedAITool hold no cache and are skipped.
            if (t instanceof PaginatedAITool) {
                ((PaginatedAITool) t).invalidateCache();
            }
        });
    }

    /**
     * Converts an {@link AITool} to the internal {@link Tool} DTO.
     */
    public static Tool convertTool(AITool tool) {
        // The input schema string is converted through SchemaUtils, and every other field is
        // copied from the tool's getters unchanged.
        Tool dto = new Tool(
            tool.getName(),
            tool.getDisplayName(),
            tool.getDescription(),
            tool.getNeedsConfirmation(),
            tool.getConfirmationMessage(),
            SchemaUtils.INSTANCE.convertSchema(tool.getInputSchema())
        );

        return dto;
    }
}
