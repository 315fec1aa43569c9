package ro.evvono.dvt.ai.tools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import ro.evvono.dvt.interpreter.XUtils;

/**
 * Maintains the registry of all available SystemVerilog AI tools.
 * <p>
 * The tool lists are assembled from the core tools, the debug tools and the extra tools.
 * The run-all tools are added only when the {@code XUtils.debugEnabled} flag is set.
 */
public class AIToolsRegistry {

	private static final List<AITool> extraTools = Arrays.asList(new CompileChangedFilesAITool());

	/**
	 * Returns a new list on each call, holding core tools then debug tools, plus run-all tools
	 * when debugging is enabled. Tool instances are shared.
	 */
	public static List<AITool> getCommonTools() {
		List<AITool> tools = new ArrayList<>();
		tools.addAll(Stream.concat(AIToolsRegistryCommon.coreTools.stream(), AIToolsRegistryCommon.debugTools.stream())
						   .toList());
		if (XUtils.debugEnabled)
			tools.addAll(AIToolsRegistryCommon.runAllTools);
		return tools;
	}

	public static List<AITool> getEnabledTools() {
		List<AITool> tools = new ArrayList<>();
		tools.addAll(Stream.concat(AIToolsRegistryCommon.coreTools.stream(), AIToolsRegistryCommon.debugTools.stream())
						   .toList());
		if (XUtils.debugEnabled)
			tools.addAll(AIToolsRegistryCommon.runAllTools);
		return tools;
	}

	/**
	 * Holds core and extra tools only; debug tools are not included in this set.
	 */
	public static List<AITool> getCommonAndLocalTools() {
		List<AITool> tools = new ArrayList<>();
		tools.addAll(Stream.concat(AIToolsRegistryCommon.coreTools.stream(), extraTools.stream()).toList());
		if (XUtils.debugEnabled)
			tools.addAll(AIToolsRegistryCommon.runAllTools);
		return tools;
	}

	/**
	 * Holds core, debug and extra tools, with run-all tools appended only when debugging is
	 * enabled.
	 */
	public static List<AITool> getAllRegisteredTools() {
		List<AITool> tools = new ArrayList<>();
		tools.addAll(Stream.of(AIToolsRegistryCommon.coreTools, AIToolsRegistryCommon.debugTools, extraTools)
						   .flatMap(List::stream)
						   .collect(Collectors.toList()));
		if (XUtils.debugEnabled)
			tools.addAll(AIToolsRegistryCommon.runAllTools);
		return tools;
	}

	/**
	 * Tools offered by a CLI endpoint: no editor or debug session there, so core and extra tools.
	 */
	public static List<AITool> getCliTools() {
		return getCommonAndLocalTools();
	}

	/**
	 * Tools offered by an IDE endpoint: core and debug tools.
	 */
	public static List<AITool> getIdeTools() {
		return getEnabledTools();
	}

}
