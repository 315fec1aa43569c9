package ro.evvono.dvt.ai.tools;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import ro.evvono.dvt.interpreter.XUtils;

/**
 * The three getters build identical lists, so any difference in tool sets between the assistant,
 * the MCP proxy and the cache invalidation must be introduced here.
 */
public class AIToolsRegistry {

    /**
     * Returns all tools suitable for the DjAI assistant.
     * Combines common tools with GUI-specific tools and conditionally includes hidden tools.
     *
     * @return List of tools for DjAI
     */
    public static List<AITool> getToolsForAIAssistant() {
        // A fresh mutable list is returned on every call, so callers may add or remove entries
        // without touching the shared static lists.
        List<AITool> aiTools = new ArrayList<>();

        // Add common and GUI-specific tools
        aiTools.addAll(Stream.concat(AIToolsRegistryCommon.COMMON_TOOLS.stream(),
                                    AIToolsRegistryCommon.GUI_SPECIFIC_TOOLS.stream())
                            .toList());

        // Conditionally add hidden tools
        if (XUtils.DVT_ENABLE_SV_INTERP_DEBUG) {
            // Hidden tools are appended last and only when the interpreter debug flag is set, so
            // list order is common, then GUI-specific, then hidden.
            aiTools.addAll(AIToolsRegistryCommon.HIDDEN_TOOLS);
        }

        return aiTools;
    }

    /**
     * Returns all tools suitable for the DVT MCP Proxy.
     * Combines common tools with GUI-specific tools and conditionally includes hidden tools.
     *
     * @return List of tools for DVT MCP Proxy
     */
    public static List<AITool> getToolsForMcpIde() {
        List<AITool> aiTools = new ArrayList<>();

        // Add common and GUI-specific tools
        aiTools.addAll(Stream.concat(AIToolsRegistryCommon.COMMON_TOOLS.stream(),
                                    AIToolsRegistryCommon.GUI_SPECIFIC_TOOLS.stream())
                            .toList());

        // Conditionally add hidden tools
        if (XUtils.DVT_ENABLE_SV_INTERP_DEBUG) {
            aiTools.addAll(AIToolsRegistryCommon.HIDDEN_TOOLS);
        }

        return aiTools;
    }

    /**
     * Returns all tools (common + GUI-specific + conditional hidden tools).
     *
     * @return List of all tools
     */
    public static List<AITool> getAllTools() {
        // Used by cache invalidation, so any tool missing from this list never has its paginated
        // cache cleared.
        List<AITool> aiTools = new ArrayList<>();

        // Add common and GUI-specific tools
        aiTools.addAll(Stream.concat(AIToolsRegistryCommon.COMMON_TOOLS.stream(),
                                    AIToolsRegistryCommon.GUI_SPECIFIC_TOOLS.stream())
                            .toList());

        // Conditionally add hidden tools
        if (XUtils.DVT_ENABLE_SV_INTERP_DEBUG) {
            aiTools.addAll(AIToolsRegistryCommon.HIDDEN_TOOLS);
        }

        return aiTools;
    }
}
