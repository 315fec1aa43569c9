/*
 * Defines the shared behaviour of a tool that sets the project's RTL design top. invoke resolves
 * the project and reads the required design_top string, then passes both to invokeInternal, which
 * subclasses implement and whose string is the reply. topNotFound builds the failure reply that a
 * subclass can return when the name matches no candidate. The message constants give subclasses
 * the success text and the failure formats.
 */
package ro.evvono.dvt.ai.tools;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.ai.tools.annotations.ToolDescription;
import ro.evvono.dvt.ai.tools.annotations.ToolDisplayName;
import ro.evvono.dvt.ai.tools.annotations.ToolIncludeInVSCode;
import ro.evvono.dvt.ai.tools.annotations.ToolInputSchema;
import ro.evvono.dvt.ai.tools.annotations.ToolName;
import ro.evvono.dvt.ai.tools.annotations.ToolNeedsConfirmation;

@ToolIncludeInVSCode(true)
@ToolName("dvt_set_design_top")
@ToolDisplayName("Set Design Top (DVT)")
@ToolDescription("Sets the name of the highest-level design element in the project: the top design element that directly or "
+ "indirectly instantiates every other RTL block.\n"
+ "\n"
+ "**When to use**\n"
+ "\n"
+ "Use this tool when the top is not set or when you need to change the current top in order to investigate and "
+ "understand the multiple hierarchies of the RTL structure within the active project.\n"
+ "\n"
+ "**Output format**\n"
+ "\n"
+ "This tool returns whether or not the design top was successfully set. If the input "
+ "parameter doesn't match any candidate design tops, a list of available tops is "
+ "returned.\n")

@ToolNeedsConfirmation(false)
@ToolInputSchema("{\n"
+ "  \"type\": \"object\",\n"
+ "  \"properties\": {\n"
+ "    \"design_top\": {\n"
+ "\t  \"type\": \"string\",\n"
+ "\t  \"description\": \"The name of the design top that is to be set\"\n"
+ "    }\n"
+ "  },\n"
+ "  \"required\": [\"design_top\"],\n"
+ "  \"additionalProperties\": true\n"
+ "}\n")
public abstract class AbstractSetDesignTopAITool extends AITool {

	static final String SET_TOP_SUCCESSFULL = "Successfully set RTL design top!";
	/**
	 * The single %s takes the failure reason.
	 */
	static final String SET_TOP_FAILED = "Set RTL design top failed! Reason: %s";
	/**
	 * Pre-formats the failure message with a reason that itself contains %s; String.format inserts
	 * it literally, leaving one placeholder for the top name. For "foo" the result reads "Set RTL
	 * design top failed! Reason: Top element `foo` not found in the available tops!".
	 */
	static final String TOP_NOT_FOUND = String.format(SET_TOP_FAILED, "Top element `%s` not found in the available tops!");
	/**
	 * Not referenced by an annotation here; getPreInvokeConfirmationMessage returns it.
	 */
	static final String CONFIRMATION_MESSAGE = "This tool will set the design top.\n"
			+ "Do you want to continue?\n";

	protected abstract String invokeInternal(String designTop, IProject project);

	/**
	 * Sorts through a stream, so the caller's list is left unchanged. Writes each name except
	 * "$root" as a "- name" line after the not-found message and trims the trailing separator. For
	 * ["b", "$root", "a"] the list shows "- a" then "- b".
	 */
	protected String topNotFound(String designTop, List<String> availableTops) {

		StringBuilder builder = new StringBuilder(new StringBuilder(String.format(TOP_NOT_FOUND, designTop))
				.append(" Here is the list of available tops:\n\n").toString());
		availableTops.stream()
				.sorted()
				.forEach(top -> {
					// the implicit root is not a selectable top
					if (!top.equals("$root")) {
						builder.append(new StringBuilder("- ").append(top).append(System.lineSeparator()).toString());
					}
				});
		return builder.toString().trim();
	}

	@Override
	protected String invoke(BooleanSupplier isCanceled, JsonObject input) {

		var project = AIToolUtils.INSTANCE.getToolCallProject(input);
		// The name is passed to invokeInternal exactly as sent, without trimming.
		String designTop = input.get("design_top").getAsString();
		return invokeInternal(designTop, project);
	}

	@Override
	public String getPreInvokeConfirmationMessage(BooleanSupplier isCanceled, JsonObject input) {
		return CONFIRMATION_MESSAGE;
	}

	@Override
	public String getPreInvokeDisplayName(BooleanSupplier isCanceled, JsonObject input) {
		return "Set Design Top";
	}
}
