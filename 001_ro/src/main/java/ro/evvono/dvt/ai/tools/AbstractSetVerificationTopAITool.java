/*
 * Backs the dvt_set_verification_top tool. execute trims the requested name, resolves the project
 * from the tool call and passes both, along with the cancel check, to resolveVerificationTop,
 * whose string is the reply. formatNotFoundMessage builds the reply for a name that matches no
 * available top. The message constants are package-visible, so subclasses in the same package can
 * build success and failure replies from them.
 */
package ro.evvono.dvt.ai.tools;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.ai.tools.annotations.ToolConfirmationMessage;
import ro.evvono.dvt.ai.tools.annotations.ToolDescription;
import ro.evvono.dvt.ai.tools.annotations.ToolDisplayName;
import ro.evvono.dvt.ai.tools.annotations.ToolIncludeInVSCode;
import ro.evvono.dvt.ai.tools.annotations.ToolInputSchema;
import ro.evvono.dvt.ai.tools.annotations.ToolName;
import ro.evvono.dvt.ai.tools.annotations.ToolNeedsConfirmation;

/**
 * The class annotation refers to confirmationMessage, so that field must remain a compile-time
 * constant built only from literals.
 */
@ToolIncludeInVSCode(true)
@ToolName("dvt_set_verification_top")
@ToolDisplayName("Set Verification Top (DVT)")
@ToolDescription("""
Sets the top-level UVM verification element of the project.

The UVM verification top is the wrapper that ties the hardware design to the UVM environment and serves as the sole entry point for simulation. In UVM, a "top" is any component that extends `uvm_test`.

**When to use**

Use this tool when the top is not set or when you need to change the current top in order to investigate and understand the multiple hierarchies of the UVM verification code within the active project.

**Output format**

This tool returns whether or not the verification top was successfully set. If the input parameter doesn't match any verification tops, a list of available tops is returned.
""")
@ToolInputSchema("""
{
  "type": "object",
  "properties": {
    "verification_top": {
      "type": "string",
      "description": "The name of the UVM verification top element to be set."
    }
  },
  "required": ["verification_top"],
  "additionalProperties": true
}
""")
@ToolNeedsConfirmation(false)
@ToolConfirmationMessage(AbstractSetVerificationTopAITool.confirmationMessage)
public abstract class AbstractSetVerificationTopAITool extends AITool {

	final static String successMessage = "Successfully set UVM verification top!";
	final static String failureTemplate = "Set UVM verification top failed! Reason: %s";
	/**
	 * The leading newline puts the missing name on its own line after "Reason:", and the trailing
	 * space separates it from availableTopsHeader. The %s survives the outer format and takes the
	 * top name.
	 */
	final static String topNotFoundMessage = String.format(failureTemplate, "\nTop element `%s` not found in the available tops! ");
	final static String availableTopsHeader = "Here is the list of available tops:\n\n### Available Tops\n\n";
	final static String confirmationMessage = "This tool will set the verification top.\n" +
			"Do you want to continue?\n";

	/**
	 * This method is package-private, so only subclasses in this package can implement it, and
	 * needsCancel arrives unchanged from execute.
	 */
	abstract String resolveVerificationTop(BooleanSupplier needsCancel, IProject project, String topName);

	protected String formatNotFoundMessage(String topName, List<String> availableTops){
		StringBuilder response = new StringBuilder(String.format(topNotFoundMessage, topName));
		response.append(availableTopsHeader);
		// The caller's list is sorted in place, so it must be mutable, because an unmodifiable
		// list throws UnsupportedOperationException. Unlike the design-top variant, no entry is
		// filtered out.
		availableTops.sort(String::compareTo);
		availableTops.forEach(tp -> {
			response.append("- ").append(tp).append(System.lineSeparator());
		});
		return response.toString().trim();
	}

	@Override
	protected String execute(BooleanSupplier needsCancel, JsonObject toolCall) {
		IProject toolProject = AIToolUtils.INSTANCE.getToolCallProject(toolCall);
		// Trimming lets a name sent with surrounding spaces still match, and the member must be
		// present, as the schema requires.
		String verificationTop = toolCall.get("verification_top").getAsString().trim();

		return resolveVerificationTop(needsCancel, toolProject, verificationTop);
	}

	@Override
	public String getConfirmationPrompt(BooleanSupplier needsCancel, JsonObject toolCall) {
		return confirmationMessage;
	}

	@Override
	public String getInvocationSummary(BooleanSupplier needsCancel, JsonObject toolCall) {
		return "Set Verification Top";
	}
}
