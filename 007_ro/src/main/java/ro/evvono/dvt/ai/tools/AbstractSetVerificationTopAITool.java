/*
 * Defines the shared behaviour of a tool that sets the project's UVM verification top. invoke
 * resolves the project and reads the required verification_top string, trimmed, then passes both
 * to invokeInternal, which subclasses implement. topNotFound builds the failure reply listing the
 * available tops. The constants supply the success text, the failure formats and the list header.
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

@ToolIncludeInVSCode(true)
@ToolName("dvt_set_verification_top")
@ToolDisplayName("Set Verification Top (DVT)")
@ToolDescription("Sets the top-level UVM verification element of the project.\n"
+ "\n"
+ "The UVM verification top is the wrapper that ties the hardware design to the UVM environment and serves as "
+ "the sole entry point for simulation. In UVM, a \"top\" is any component that "
+ "extends `uvm_test`.\n"
+ "\n"
+ "**When to use**\n"
+ "\n"
+ "Use this tool when the top is not set or when you need to change the current top in order to investigate and understand "
+ "the multiple hierarchies of the UVM verification code within the active project.\n"
+ "\n"
+ "**Output format**\n"
+ "\n"
+ "This tool returns whether or not the verification top was successfully set. If the input "
+ "parameter doesn't match any verification tops, a list of available tops is "
+ "returned.\n")

@ToolConfirmationMessage(AbstractSetVerificationTopAITool.CONFIRMATION_MESSAGE)
@ToolNeedsConfirmation(false)
@ToolInputSchema("{\n"
+ "  \"type\": \"object\",\n"
+ "  \"properties\": {\n"
+ "    \"verification_top\": {\n"
+ "      \"type\": \"string\",\n"
+ "      \"description\": \"The name of the UVM verification top element to be set.\"\n"
+ "    }\n"
+ "  },\n"
+ "  \"required\": [\"verification_top\"],\n"
+ "  \"additionalProperties\": true\n"
+ "}\n")
public abstract class AbstractSetVerificationTopAITool extends AITool {

	static final String SET_TOP_SUCCESSFULL = "Successfully set UVM verification top!";
	static final String SET_TOP_FAILED = "Set UVM verification top failed! Reason: %s";
	/**
	 * The leading newline puts the reason on its own line after "Reason: ". The single remaining
	 * %s receives the top name, because String.format inserts the inner "%s" literally.
	 */
	static final String TOP_NOT_FOUND = String.format(SET_TOP_FAILED, "\nTop element `%s` not found in the available tops! ");
	/**
	 * Follows the not-found text directly; the trailing space of TOP_NOT_FOUND separates the two.
	 */
	static final String AVAILABLE_TOPS_HEADER = "Here is the list of available tops:\n\n### Available Tops\n\n";
	static final String CONFIRMATION_MESSAGE = "This tool will set the verification top.\n"
			+ "Do you want to continue?\n";

	/**
	 * Package-private, so only subclasses in this package can implement it; it receives the name
	 * already trimmed.
	 */
	abstract String invokeInternal(BooleanSupplier isCanceled, IProject project, String verificationTop);

	/**
	 * Unlike the design-top variant, this sorts the caller's list in place, so the list must be
	 * mutable and stays reordered afterwards. No entry is filtered out. Each name becomes a "-
	 * name" line, and the final separator is trimmed.
	 */
	protected String topNotFound(String verificationTop, List<String> verificationHierarchyTops) {

		StringBuilder builder = new StringBuilder(new StringBuilder(String.format(TOP_NOT_FOUND, verificationTop))
				.append(AVAILABLE_TOPS_HEADER)
				.toString());
		verificationHierarchyTops.sort(String::compareTo);
		verificationHierarchyTops.forEach(top -> builder.append(new StringBuilder("- ")
				.append(top)
				.append(System.lineSeparator())
				.toString()));
		return builder.toString().trim();
	}

	@Override
	protected String invoke(BooleanSupplier isCanceled, JsonObject input) {
		IProject iProject = AIToolUtils.INSTANCE.getToolCallProject(input);
		String verificationTop = input.get("verification_top").getAsString();
		// Trimming means "  my_test " is looked up as "my_test".
		return invokeInternal(isCanceled, iProject, verificationTop.trim());
	}

	/**
	 * The confirmation text and the display name below are constants and do not depend on the
	 * input.
	 */
	@Override
	public String getPreInvokeConfirmationMessage(BooleanSupplier isCanceled, JsonObject input) {
		return CONFIRMATION_MESSAGE;
	}

	@Override
	public String getPreInvokeDisplayName(BooleanSupplier isCanceled, JsonObject input) {
		return "Set Verification Top";
	}
}
