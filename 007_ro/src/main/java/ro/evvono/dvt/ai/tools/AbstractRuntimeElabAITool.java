/*
 * Defines the shared input handling for a tool that starts a Runtime Elaboration session. invoke
 * resolves the project and reads the optional argumentsFile, arguments and isDebug members and the
 * uvmTestName member. It turns these into a list of command-line style arguments: the
 * +UVM_TESTNAME flag first, then an optional "-f" entry, then the manual flags. It hands that list
 * to startRuntimeElab, which subclasses implement; its string is the tool's reply.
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
 * uvmTestName is the only required schema property; invoke also checks for it and answers with a
 * message when it is absent.
 */
@ToolIncludeInVSCode(true)
@ToolName("dvt_start_runtime_elaboration")
@ToolDisplayName("Start Runtime Elaboration (DVT)")
@ToolDescription(" Starts the Runtime Elaboration for the SystemVerilog project currently loaded in DVT MCP.\n"
+ "\n"
+ " Runtime Elaboration is a feature that executes the testbench structure to reflect the actual environment at the start of simulation.\n"
+ "\n"
+ "**When to use**\n"
+ "\n"
+ " Use this tool to start a Runtime Elaboration session when you need to explore the UVM verification environment structure,\n"
+ " inspect component hierarchies, or prepare for debugging sessions.\n"
+ "\n"
+ "**Usage**\n"
+ "\n"
+ " Before calling this tool, determine the correct argument source:\n"
+ " 1. Search for any `.args` or `.f` files in the current project. _The args file with 'dvt' in their name have precedence over other args files. The args files can be anywhere inside the project._\n"
+ " 2. If a file exists, you MUST use the `argumentsFile` parameter with the file's path. The `arguments` parameter should be left empty/null.\n"
+ " 3. Only if NO `.args` or `.f` file is found, should you construct runtime flags and pass them via the `arguments` parameter. Use these common defaults:\n"
+ "    - `+UVM_VERBOSITY=<level>`: Sets verbosity (UVM_LOW, UVM_MEDIUM, UVM_HIGH, UVM_NONE). Default: UVM_MEDIUM.\n"
+ "    - `+SEED=<value>` : Sets Runtime Elaboration seed.\n"
+ "    - `+dvtx_native_jimpl_uvm`: Uses the built-in library of UVM DPI-C implementations.\n"
+ "\n"
+ " The `uvmTestName` parameter is MANDATORY for UVM projects and specifies the UVM test to run.\n"
+ "\n"
+ "**Important**\n"
+ "\n"
+ " - After starting Runtime Elaboration, use `dvt_debugger_wait` to check if the elaboration has completed or hit a breakpoint.\n"
+ "\n"
+ "**Output format**\n"
+ "\n"
+ " Returns the Runtime Elaboration state. If a breakpoint was hit, returns suspension information:\n"
+ " - call_stack: a list of stack frames, each containing:\n"
+ "   - index: the frame index (0 is the top/current frame)\n"
+ "   - name: the function/task name\n"
+ "   - file_path: the source file for this frame\n"
+ "   - line_number: the line number for this frame\n")

@ToolConfirmationMessage(AbstractRuntimeElabAITool.CONFIRMATION_MESSAGE)
@ToolNeedsConfirmation(false)
@ToolInputSchema("{\n"
+ "  \"type\": \"object\",\n"
+ "  \"properties\": {\n"
+ "\t  \"argumentsFile\": {\n"
+ "\t    \"type\": \"string\",\n"
+ "\t    \"description\": \"Path to a .args or .f file containing Runtime Elaboration arguments. Use this if a file exists. Takes priority over 'arguments'.\"\n"
+ "\t  },\n"
+ "\t  \"arguments\": {\n"
+ "\t    \"type\": \"string\",\n"
+ "\t    \"description\": \"Manual runtime arguments (e.g., +UVM_VERBOSITY=...). ONLY use this if no .args/.f file is found.\"\n"
+ "\t  },\n"
+ "\t  \"uvmTestName\": {\n"
+ "\t    \"type\": \"string\",\n"
+ "\t    \"description\": \"The UVM test name to run (e.g., 'my_test'). This is MANDATORY for UVM projects.\"\n"
+ "\t  },\n"
+ "\t  \"isDebug\" : {\n"
+ "\t\t\"type\": \"boolean\",\n"
+ "\t\t\"description\": \"Start Runtime Elaboration in debug mode.\"\n"
+ "\t  }\n"
+ "  },\n"
+ "  \"required\": [\"uvmTestName\"],\n"
+ "  \"additionalProperties\": true\n"
+ "}\n")
public abstract class AbstractRuntimeElabAITool extends AITool {

	// Returned as the tool's reply, not thrown, when uvmTestName is missing; no session is started
	// in that case.
	private static final String NO_UVM_TEST_NAME_PROVIDED = "No UVM Test Name provided!";
	// These four keys must match the property names in the @ToolInputSchema annotation above.
	private static final String IS_DEBUG = "isDebug";
	private static final String UVM_TEST_NAME = "uvmTestName";
	private static final String ARGUMENTS = "arguments";
	private static final String ARGUMENTS_FILE = "argumentsFile";
	// Public compile-time constant so the @ToolConfirmationMessage annotation can refer to it.
	public static final String CONFIRMATION_MESSAGE = "This tool will start a Runtime Elaboration session.\n"
			+ "Do you want to continue?\n";

	@Override
	protected String invoke(BooleanSupplier isCanceled, JsonObject input) {

		IProject project = AIToolUtils.INSTANCE.getToolCallProject(input);
		// A project that cannot be resolved ends the call with an internal-error exception before
		// any argument is read.
		if (project == null) {
			throw new AIInternalErrorException(new AIExceptionData(AIExceptionKind.INTERNAL_ERROR.KIND,
					"Failed to determine the current working project!", 0));
		}

		// The defaults are "" and false, so the isEmpty checks below treat an absent member and an
		// empty string the same way.
		String argsFileJson = SchemaUtils.INSTANCE.getOptionalStringMember(input, ARGUMENTS_FILE, "");
		String argsJson = SchemaUtils.INSTANCE.getOptionalStringMember(input, ARGUMENTS, "");
		boolean isDebug = SchemaUtils.INSTANCE.getOptionalBooleanMember(input, IS_DEBUG, false);

		JsonElement testNameJsonElement = input.get(UVM_TEST_NAME);
		// Only a missing member is caught here; the test name is read without trimming.
		if (testNameJsonElement == null) {
			return NO_UVM_TEST_NAME_PROVIDED;
		}

		String testName = testNameJsonElement.getAsString();
		// For a test name "my_test" this produces "+UVM_TESTNAME=my_test", always the first list
		// element.
		var uvmTestName = new StringBuilder("+UVM_TESTNAME=").append(testName).toString();
		List<String> args = new ArrayList<>();
		args.add(uvmTestName);

		if (!argsFileJson.isEmpty()) {
			// The flag and path form a single list element. For example, "sim.args" becomes "-f
			// sim.args".
			args.add(new StringBuilder("-f ").append(argsFileJson).toString());
		}

		if (!argsJson.isEmpty()) {
			// Splits on single spaces. "+UVM_VERBOSITY=UVM_LOW +SEED=1" becomes two elements,
			// while two spaces in a row produce an empty element that is passed on as well.
			args.addAll(Arrays.asList(argsJson.split(" ")));
		}

		// When both a file and manual flags are given, both are kept in the list, in the order
		// built above.
		return startRuntimeElab(project, isDebug, args, testName);
	}

	// The confirmation text and the display name below are constants and do not depend on the
	// input.
	@Override
	public String getPreInvokeConfirmationMessage(BooleanSupplier isCanceled, JsonObject input) {
		return CONFIRMATION_MESSAGE;
	}

	@Override
	public String getPreInvokeDisplayName(BooleanSupplier isCanceled, JsonObject input) {
		return "Start Runtime Elaboration";
	}

	// Subclass hook; it receives a non-null project, the assembled arguments with the test-name
	// flag first, and the raw test name separately.
	protected abstract String startRuntimeElab(IProject project, boolean isDebug, List<String> args, String testName);
}
