/*
 * Turns a tool call's JSON input into a list of runtime elaboration arguments and hands it,
 * together with the project and a debug flag, to the subclass's runElaboration. execute first
 * resolves the working project and throws an internal-error exception if there is none. It then
 * reads the optional argumentsFile, arguments and isDebug members, using empty or false defaults,
 * and requires uvmTestName. The argument order is fixed: the test name flag first, then the "-f"
 * file option, then the manual arguments. The confirmation prompt and the invocation summary are
 * constant strings.
 */
package ro.evvono.dvt.ai.tools;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.ai.model.exceptions.AIExceptionData;
import ro.evvono.dvt.ai.model.exceptions.AIExceptionKind;
import ro.evvono.dvt.ai.model.exceptions.AIInternalErrorException;
import ro.evvono.dvt.ai.tools.annotations.ToolConfirmationMessage;
import ro.evvono.dvt.ai.tools.annotations.ToolDescription;
import ro.evvono.dvt.ai.tools.annotations.ToolDisplayName;
import ro.evvono.dvt.ai.tools.annotations.ToolIncludeInVSCode;
import ro.evvono.dvt.ai.tools.annotations.ToolInputSchema;
import ro.evvono.dvt.ai.tools.annotations.ToolName;
import ro.evvono.dvt.ai.tools.annotations.ToolNeedsConfirmation;

/**
 * Implements *dvt_start_runtime_elaboration* tool. It starts the runtime
 * elaboration for the current working project.
 */
@ToolIncludeInVSCode(true)
@ToolName("dvt_start_runtime_elaboration")
@ToolDisplayName("Start Runtime Elaboration (DVT)")
@ToolDescription(" Starts the Runtime Elaboration for the SystemVerilog project currently loaded in DVT MCP.\n\n"
		+ " Runtime Elaboration is a feature that executes the testbench structure to reflect the actual environment at the start of simulation.\n\n"
		+ "**When to use**\n\n"
		+ " Use this tool to start a Runtime Elaboration session when you need to explore the UVM verification environment structure,\n"
		+ " inspect component hierarchies, or prepare for debugging sessions.\n\n"
		+ "**Usage**\n\n"
		+ " Before calling this tool, determine the correct argument source:\n"
		+ " 1. Search for any `.args` or `.f` files in the current project. _The args file with 'dvt' in"
		+ " their name have precedence over other args files. The args files can be anywhere inside the project._\n"
		+ " 2. If a file exists, you MUST use the `argumentsFile` parameter with the file's path. The `arguments` parameter should be left empty/null.\n"
		+ " 3. Only if NO `.args` or `.f` file is found, should you construct runtime flags and pass them via the `arguments` parameter. Use these common defaults:\n"
		+ "    - `+UVM_VERBOSITY=<level>`: Sets verbosity (UVM_LOW, UVM_MEDIUM, UVM_HIGH, UVM_NONE). Default: UVM_MEDIUM.\n"
		+ "    - `+SEED=<value>` : Sets Runtime Elaboration seed.\n"
		+ "    - `+dvtx_native_jimpl_uvm`: Uses the built-in library of UVM DPI-C implementations.\n\n"
        + " The `uvmTestName` parameter is MANDATORY for UVM projects and specifies the UVM test to run.\n\n"
        + "**Important**\n\n"
        + " - After starting Runtime Elaboration, use `dvt_debugger_wait` to check if the elaboration"
        + " has completed or hit a breakpoint.\n\n"
		+ "**Output format**\n\n"
		+ " Returns the Runtime Elaboration state. If a breakpoint was hit, returns suspension information:\n"
		+ " - call_stack: a list of stack frames, each containing:\n"
		+ "   - index: the frame index (0 is the top/current frame)\n"
		+ "   - name: the function/task name\n"
		+ "   - file_path: the source file for this frame\n"
		+ "   - line_number: the line number for this frame\n")
@ToolConfirmationMessage("This tool will start a Runtime Elaboration session.\n" + "Do you want to continue?\n")
@ToolNeedsConfirmation(false)
@ToolInputSchema("{\n" //
		+ "  \"type\": \"object\",\n" //
		+ "  \"properties\": {\n"//
		+ "\t  \"argumentsFile\": {\n"//
		+ "\t    \"type\": \"string\",\n" //
		+ "\t    \"description\": \"Path to a .args or .f file containing Runtime Elaboration arguments. Use this if a file exists. Takes priority over 'arguments'.\"\n"
        + "\t  },\n"//
		+ "\t  \"arguments\": {\n"//
		+ "\t    \"type\": \"string\",\n" //
		+ "\t    \"description\": \"Manual runtime arguments (e.g., +UVM_VERBOSITY=...). ONLY use this if no .args/.f file is found.\"\n"
        + "\t  },\n"//
		+ "\t  \"uvmTestName\": {\n"//
		+ "\t    \"type\": \"string\",\n" //
		+ "\t    \"description\": \"The UVM test name to run (e.g., 'my_test'). This is MANDATORY for UVM projects.\"\n"
		+ "\t  },\n"//
		+ "\t  \"isDebug\" : {\n"//
		+ "\t\t\"type\": \"boolean\",\n"//
		+ "\t\t\"description\": \"Start Runtime Elaboration in debug mode.\"\n"//
		+ "\t  }\n"//
		+ "  },\n"//
		+ "  \"required\": [\"uvmTestName\"],\n"//
		+ "  \"additionalProperties\": true" //
        + "\n}\n")
public abstract class AbstractRuntimeElabAITool extends AITool {

	// Returned as the tool's result text, not thrown, when the input has no uvmTestName member.
	private static final String MISSING_TEST_NAME_MESSAGE = "No UVM Test Name provided!";

	// These keys must match the property names in the input schema above; if a key differs, that
	// member is read as its default value.
	private static final String DEBUG_KEY = "isDebug";
	private static final String TEST_NAME_KEY = "uvmTestName";
	private static final String ARGUMENTS_KEY = "arguments";
	private static final String ARGUMENTS_FILE_KEY = "argumentsFile";

	/** This is the message to display before user has to confirm the tool request to start Runtime Elaboration. */
	public static final String CONFIRMATION_MESSAGE = "This tool will start a Runtime Elaboration session.\n"
            + "Do you want to continue?\n";

	@Override
	@SuppressWarnings("java:S2229")
	protected String execute(BooleanSupplier isCanceled, JsonObject toolInputJson) {

		// The project is resolved before any input is parsed, so a missing project raises the
		// exception even when the test name is also absent.
		IProject project = AIToolUtils.INSTANCE.getToolCallProject(toolInputJson);
		if (project == null) {
			throw new AIInternalErrorException(new AIExceptionData(AIExceptionKind.INTERNAL_ERROR.KIND,
					"Failed to determine the current working project!", 0));
		}
		// The empty-string defaults let the isEmpty checks below decide whether an option is
		// added; if both a file and manual arguments are given, both are added, because nothing
		// here makes one take priority.
		String argumentsFile = SchemaUtils.INSTANCE.getOptionalStringMember(toolInputJson, ARGUMENTS_FILE_KEY, "");
        String manualArguments = SchemaUtils.INSTANCE.getOptionalStringMember(toolInputJson, ARGUMENTS_KEY, "");
		boolean isDebug = SchemaUtils.INSTANCE.getOptionalBooleanMember(toolInputJson, DEBUG_KEY, false);

		// Only an absent member is rejected here; a member that is present but holds a JSON null,
		// object or array reaches getAsString, which in Gson throws for those element kinds.
		JsonElement testNameElem = toolInputJson.get(TEST_NAME_KEY);
		if (testNameElem == null) {
			return MISSING_TEST_NAME_MESSAGE;
		}
		String testName = testNameElem.getAsString();
		// For example, testName "my_test" gives "+UVM_TESTNAME=my_test", which always becomes the
		// first list element.
		String uvmTestArgument = "+UVM_TESTNAME=" + testName;

		// Build the full argument list
		List<String> runtime_args = new ArrayList<>();

		// 1. UVM Test Name (always added)
		runtime_args.add(uvmTestArgument);

		// 2. Arguments file (from tool input)
		if (!argumentsFile.isEmpty()) {
			// The flag and the path form one list element with a space inside, so "run.f" yields
			// the single element "-f run.f" rather than two items.
			runtime_args.add("-f " + argumentsFile);
		}

		// 3. Manual runtime arguments (from tool input)
		if (!manualArguments.isEmpty()) {
			// Splitting uses a single space, so "+SEED=5 +dvtx_native_jimpl_uvm" adds two elements
			// after the file option, while two consecutive spaces would also add an empty element
			// between them.
			runtime_args.addAll(Arrays.asList(manualArguments.split(" ")));
		}

		// The bare test name is passed alongside the list, so the subclass need not parse it back
		// out of the "+UVM_TESTNAME=" flag.
		return runElaboration(project, isDebug, runtime_args, testName);
	}

	/**
	 * Runs the runtime elaboration and provides the resulting text.
	 *
	 * @param project the current working project
	 * @param isDebug tells if the runtime elaboration is started in debug mode
	 * @param runtime_args list of args needed for runtime elaboration (e.g. UVM test name, arguments file, manual arguments)
	 * @param testName String with UVM test name
	 *
	 * @return Returns a string with elaboration result.
	 */
	@SuppressWarnings("java:S1133")
	protected abstract String runElaboration(IProject project, boolean isDebug, List<String> runtime_args, String testName);

	@Override
	public String getConfirmationPrompt(BooleanSupplier isCanceled, JsonObject toolInputJson) {
		// Holds the same text as the ToolConfirmationMessage annotation on this class, so the two
		// must be edited together.
		return CONFIRMATION_MESSAGE;
	}

	/**
	 * Returns a brief explanation of what the tool is doing, which will be used to show the
	 * user the usage of this tool before executing it.
	 */
	@Override
	public String getInvocationSummary(BooleanSupplier isCanceled, JsonObject toolInputJson) {
		return "Start Runtime Elaboration";
	}
}
