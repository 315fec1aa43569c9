/*
 * Implements an AI tool that reports the project's UVM verification top. invoke resolves the
 * project from the tool input and asks AIToolUtils for the current top. If none is set, it builds
 * a Markdown reply listing the available tops in sorted order, so the caller can choose one. The
 * two pre-invoke overrides return fixed texts and never read their arguments.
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
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.vlogdt.model.reflection.views.VHHistoryItem;

@ToolIncludeInVSCode(true)
@ToolName("dvt_get_verification_top")
@ToolDisplayName(value = "Get Verification Top (DVT)")
@ToolDescription("""
		Retrieves the top-level UVM verification element of the project.
		
		The UVM verification top is the wrapper that ties the hardware design to the UVM environment and serves as the sole entry point for simulation.

		**When to use**

		Use this tool, along with the *dvt_search_verification_hierarchy* tool, to explore and understand the architecture of the UVM verification code of the working project.

		**Output format**

		This tool returns the name of the UVM verification top element or a list of available UVM tops if no top was set.
		""")
@ToolConfirmationMessage(GetVerificationTopAITool.CONFIRMATION_MESSAGE)
@ToolNeedsConfirmation(false)
@SuppressWarnings("restriction")
@ToolInputSchema("""
		{
		  "type": "object",
		  "properties": {},
		  "additionalProperties": true
		}
		""")
public class GetVerificationTopAITool extends AITool {

	/**
	 * Used both by the ToolConfirmationMessage annotation and by getPreInvokeConfirmationMessage,
	 * so both places show the same text.
	 */
	static final String CONFIRMATION_MESSAGE = """
			This tool will retrieve the top-level UVM verification element of the project.
			Do you want to continue?
			""";

	/**
	 * Header of the reply when no top is set. It ends with a blank line, so the first list item
	 * starts below the heading instead of running into it.
	 */
	private static final String TOP_NOT_SET = """
			Verification top element is not set! Below you will find a list of available tops.
			Use *dvt_set_verification_top* on one of the provided tops.

			### Available Tops

			""";

	/**
	 * Returned on its own, without the header, when no top is set and no candidates are found.
	 */
	private static final String NO_TOPS_AVAILABLE = "Failed to identify verification top elements in the current project!";

	@Override
	protected String invoke(BooleanSupplier isCanceled, JsonObject input) {

		IProject iProject = AIToolUtils.INSTANCE.getToolCallProject(input);

		HistoryItem topHistoryItem = AIToolUtils.INSTANCE.getVHTop(iProject);
		// A null top means none has been set, so the reply switches to listing the candidates.
		if (topHistoryItem == null) {
			StringBuilder builder = new StringBuilder(TOP_NOT_SET);
			List<String> availableVHTops = AIToolUtils.INSTANCE.getAvailableVHTops(iProject);
			// A null list and an empty list are treated alike: both fall through to
			// NO_TOPS_AVAILABLE.
			if (availableVHTops != null && !availableVHTops.isEmpty()) {
				// Sorting gives a stable order and works on the returned list in place. For
				// example, tb_b and tb_a become the lines "- tb_a" and "- tb_b".
				availableVHTops.sort(String::compareTo);
				availableVHTops.forEach(top -> {
					builder.append("- " + top);
					builder.append(System.lineSeparator());
				});
				// trim drops the line separator that follows the last item.
				return builder.toString().trim();
			}

			return NO_TOPS_AVAILABLE;

		} else {
			// A VHHistoryItem answers with its element name; any other HistoryItem falls back to
			// its toString text.
			return topHistoryItem instanceof VHHistoryItem ? topHistoryItem.getElementName()
					: topHistoryItem.toString();
		}
	}

	@Override
	public String getPreInvokeConfirmationMessage(BooleanSupplier isCanceled, JsonObject input) {
		return CONFIRMATION_MESSAGE;
	}

	@Override
	public String getPreInvokeDisplayName(BooleanSupplier isCanceled, JsonObject input) {
		return "Get Verification Top";
	}
}
