/*
 * Answers a tool call with the project's verification top. execute resolves the project from the
 * call arguments, asks AIToolUtils for the configured top, and returns its element name or its
 * string form. When no top is set, it lists the available tops in sorted order with a hint to set
 * one, or returns a failure message if there are none. The confirmation prompt and invocation
 * summary are fixed strings, and the annotations declare an input with no named properties that
 * needs no confirmation.
 */
package ro.evvono.dvt.ai.tools;

import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.ai.tools.annotations.ToolConfirmationMessage;
import ro.evvono.dvt.ai.tools.annotations.ToolDescription;
import ro.evvono.dvt.ai.tools.annotations.ToolDisplayName;
import ro.evvono.dvt.ai.tools.annotations.ToolIncludeInVSCode;
import ro.evvono.dvt.ai.tools.annotations.ToolInputSchema;
import ro.evvono.dvt.ai.tools.annotations.ToolName;
import ro.evvono.dvt.ai.tools.annotations.ToolNeedsConfirmation;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.vlogdt.model.reflection.views.VHHistoryItem;

@ToolIncludeInVSCode(true)

@ToolName("dvt_get_verification_top")

@ToolDisplayName("Get Verification Top (DVT)")

@ToolDescription("""
        Retrieves the top-level UVM verification element of the project.
         
        The UVM verification top is the wrapper that ties the hardware design to the UVM environment and serves as the sole entry point for simulation.

        **When to use**

        Use this tool, along with the *dvt_search_verification_hierarchy* tool, to explore and understand the architecture of the UVM verification code of the working project.

        **Output format**
        
        This tool returns the name of the UVM verification top element or a list of available UVM tops if no top was set.
        """)

@ToolConfirmationMessage("""
		This tool will retrieve the top-level UVM verification element of the project.
		Do you want to continue?
		""")

@ToolNeedsConfirmation(false)

@ToolInputSchema("""
        {
          "type": "object",
          "properties": {},
          "additionalProperties": true
        }
        """)

public class GetVerificationTopAITool extends AITool {

	
	/**
	 * Same text as the confirmation-message annotation; getConfirmationPrompt returns it.
	 */
	final static String confirmationMessage = """
		This tool will retrieve the top-level UVM verification element of the project.
		Do you want to continue?
		""";
	
	
	@Override
	protected String execute(BooleanSupplier isInterrupted, JsonObject arguments) {
		IProject project = AIToolUtils.INSTANCE.getToolCallProject(arguments);
		HistoryItem top = AIToolUtils.INSTANCE.getVHTop(project);
		// A null top means none is set, so the answer becomes a list of candidates instead of a
		// name.
		if(top == null) {
			final String notSetMessage = "Verification top element is not set! Below you will find a list of available tops.\n"
										+ "Use *dvt_set_verification_top* on one of the provided tops.\n\n"
										+ "### Available Tops\n\n";
			final String failedLookupMessage = "Failed to identify verification top elements in the current project!";
			StringBuilder builder = new StringBuilder(notSetMessage);
			List<String> tops = AIToolUtils.INSTANCE.getAvailableVHTops(project);
			if(tops!=null && !tops.isEmpty()) {
				// Sorts by natural String order, so ["b_top", "a_top"] is listed as "- a_top" then
				// "- b_top".
				tops.sort((Comparator<String>) String::compareTo);
				tops.forEach((Consumer<String>) p->{
					builder.append("- " + p);
					builder.append(System.lineSeparator());
				});
				// trim drops the line separator appended after the last entry.
				return builder.toString().trim();
			} 
			// Reached when the list is null or empty; the header already placed in builder is
			// discarded.
			return failedLookupMessage;
		}
		// VHHistoryItem answers with its element name, and any other HistoryItem falls back to
		// toString.
		if(top instanceof VHHistoryItem) {
			return top.getElementName();
		}
		return top.toString();
	}

	@Override
	public String getConfirmationPrompt(BooleanSupplier isInterrupted, JsonObject arguments) {
		return confirmationMessage;
	}

	@Override
	public String getInvocationSummary(BooleanSupplier isInterrupted, JsonObject arguments) {
		return "Get Verification Top";
	}

}
