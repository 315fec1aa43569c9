/*
 * Backs the dvt_set_design_top tool. execute reads the requested top name and the project from the
 * tool call and passes both to resolveDesignTop, and the string that comes back becomes the tool's
 * reply. Subclasses build that reply from the package-visible message constants, and use
 * formatNotFoundMessage when the name matches no candidate. The confirmation and invocation texts
 * are fixed strings.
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

/**
 * Abstract superclass that encapsulates tool identification metadata and execution logic for AI tool integration.
 */
@ToolIncludeInVSCode(true)
@ToolName("dvt_set_design_top")
@ToolDisplayName("Set Design Top (DVT)")
@ToolDescription("""
Sets the name of the highest-level design element in the project: the top design element that directly or indirectly instantiates every other RTL block.

**When to use**

Use this tool when the top is not set or when you need to change the current top in order to investigate and understand the multiple hierarchies of the RTL structure within the active project.

**Output format**

This tool returns whether or not the design top was successfully set. If the input parameter doesn't match any candidate design tops, a list of available tops is returned.
""")
@ToolInputSchema("""
{
  "type": "object",
  "properties": {
    "design_top": {
	  "type": "string",
	  "description": "The name of the design top that is to be set"
    }
  },
  "required": ["design_top"],
  "additionalProperties": true
}
""")
@ToolNeedsConfirmation(false)
public abstract class AbstractSetDesignTopAITool extends AITool {

	final static String successMessage = "Successfully set RTL design top!";
	final static String failureTemplate = "Set RTL design top failed! Reason: %s";
	/**
	 * The failure template is formatted with an argument that itself contains %s, and that %s is
	 * left intact, so this constant is a second template that still takes the top name.
	 */
	final static String topNotFoundMessage = String.format(failureTemplate, "Top element `%s` not found in the available tops!");
	final static String confirmationMessage = "This tool will set the design top.\n" +
			"Do you want to continue?\n";

	/**
	 * Whatever string this returns, execute returns unchanged as the tool result.
	 */
	protected abstract String resolveDesignTop(String topName, IProject project);

	/**
	 * For topName cpu and tops [b, a], the result is the not-found line, the list header and a
	 * blank line, followed by "- a" and "- b". The sort runs on a stream, so the caller's list
	 * keeps its order.
	 */
	protected String formatNotFoundMessage(String topName, List<String> availableTops){
		StringBuilder response = new StringBuilder(String.format(topNotFoundMessage, topName));
		response.append(" Here is the list of available tops:\n\n");
		availableTops.stream().sorted().forEach(tp -> {
			// The $root entry is left out of the listing, and the final trim drops the line
			// separator after the last item.
			if(!tp.equals("$root"))
				response.append("- ").append(tp).append(System.lineSeparator());
		});

		return response.toString().trim();
	}

	@Override
	protected String execute(BooleanSupplier needsCancel, JsonObject toolCall) {
		IProject toolProject = AIToolUtils.INSTANCE.getToolCallProject(toolCall);
		// The schema marks design_top as required, and the name is passed on without trimming.
		String designTop = toolCall.get("design_top").getAsString();

		// The project is passed on exactly as getToolCallProject returned it, with no null check
		// here.
		return resolveDesignTop(designTop, toolProject);
	}

	@Override
	public String getConfirmationPrompt(BooleanSupplier needsCancel, JsonObject toolCall) {
		return confirmationMessage;
	}

	@Override
	public String getInvocationSummary(BooleanSupplier needsCancel, JsonObject toolCall) {
		return "Set Design Top";
	}
}
