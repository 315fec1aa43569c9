/*
 * Starts a simulation of the selected project and returns the start of its console log. invoke
 * turns the tool input into simulator arguments and runs XSimDebugAction on a separate thread. It
 * then polls once per second until the start call returns, the debugger reports the run
 * terminated, or about 30 seconds pass. Except on a cancel status, the reply is the first
 * LINE_NUMBER_LIMIT lines of the log plus the log's path.
 */
package ro.evvono.dvt.ai.tools;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;

import ro.evvono.dvt.ai.tools.annotations.ToolConfirmationMessage;
import ro.evvono.dvt.ai.tools.annotations.ToolDescription;
import ro.evvono.dvt.ai.tools.annotations.ToolDisplayName;
import ro.evvono.dvt.ai.tools.annotations.ToolIncludeInVSCode;
import ro.evvono.dvt.ai.tools.annotations.ToolInputSchema;
import ro.evvono.dvt.ai.tools.annotations.ToolName;
import ro.evvono.dvt.ai.tools.annotations.ToolNeedsConfirmation;
import ro.evvono.dvt.interpreter.console.XConsoleRegistry;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.interpreter.XSimDebugAction;
import ro.evvono.vlogdt.interpreter.XSimVlog;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfProject;

@ToolIncludeInVSCode(value = false)
@ToolName("dvt_start_sim")
@ToolDisplayName(value = "Start Simulation (DVT)")
@ToolDescription("""
		Runs the simulation for the SystemVerilog project currently loaded in DVT MCP.
		Before calling this tool, determine the correct argument source:
		1. Search for any `.args` or `.f` files in the current project. _The args file with 'dvt' in their name have precedence over other args files. The args files can be anywhere inside the project._
		2. If a file exists, you MUST use the `argumentsFile` parameter with the file's path. The `arguments` parameter should be left empty/null.
		3. Only if NO `.args` or `.f` file is found, should you construct runtime flags and pass them via the `arguments` parameter. Use these common defaults:
		   - `+UVM_TESTNAME=<test_name>`: Specifies the test to run.
		   - `+UVM_VERBOSITY=<level>`: Sets verbosity (UVM_LOW, UVM_MEDIUM, UVM_HIGH, UVM_NONE). Default: UVM_MEDIUM.
		   - `+dvtx_native_jimpl_uvm`: Enables native JImple UVM (Use only if dpic is detected).
		   - `+dvtx_native_trace`
		   - `+dvtx_native_verbosity`
		   - `+dvtx_native_no_gen`
		   - `+dvtx_disable_native_compilation`
		   - `+dvtx_32bit`
		   - `+dvtx_ucis`
		   - `+dvtx_coverage`
		   - `+dvtx_assertions`
		Returns the simulation output.
		""")
@ToolConfirmationMessage("This tool will set the verification top.\nDo you want to continue?\n")
@ToolNeedsConfirmation(false)
@SuppressWarnings("restriction")
@ToolInputSchema("""
		{
		  "type": "object",
		  "properties": {
			  "argumentsFile": {
			    "type": "string",
			    "description": "Path to a .args or .f file containing simulation arguments. Use this if a file exists. Takes priority over 'arguments'."
			  },
			  "arguments": {
			    "type": "string",
			    "description": "Manual runtime arguments (e.g., +UVM_TESTNAME=...). ONLY use this if no .args/.f file is found."
			  }
		  },
		  "required": [],
		  "additionalProperties": true
		}
		""")
public class RunAllAITool extends AITool {

	// Caps how many log lines go into the reply; the full output stays in the log file, whose path
	// is appended.
	static private int LINE_NUMBER_LIMIT = 50;

	@Override
	protected String invoke(BooleanSupplier isCanceled, JsonObject input) {
		// The project comes from the current workbench selection, not from the tool input.
		IProject selectedProject = DVTFileUtils.getInstance().getSelectedProject();
		RfProject rfProject = RfManager.getInstance().getRfProject(selectedProject);

		// Empty defaults stand for absent members, so the checks below need no null tests. If both
		// members are absent, splitting the empty string yields one empty argument.
		String argsFileJson = "";
		String argsJson = "";

		// 1. Get the values safely FIRST
		if (input.get("argumentsFile") != null) {
			argsFileJson = input.get("argumentsFile").getAsString();
		}
		if (input.get("arguments") != null) {
			argsJson = input.get("arguments").getAsString();
		}

		List<String> args = new ArrayList<>();

		// 2. Check if the file PATH is present and NOT blank
		if (!argsFileJson.isEmpty()) {
			// Prepend the -f flag required by the simulator
			args.add("-f " + argsFileJson); 
		} else {
			// 3. If no file, treat 'arguments' as standard runtime flags
			args.addAll(Arrays.asList(argsJson.split(" ")));
		}
		// A one-element array lets the lambda, which can only capture effectively final locals,
		// hand back the status from runSimWithArgs. It stays null until that call returns.
		IStatus[] simStartAction = new IStatus[1];

		XSimDebugAction action = new XSimDebugAction(null, null, rfProject, null, new NullProgressMonitor(), false, true);
		
		// Running the simulation off this thread lets invoke keep polling and give up after the
		// timeout, instead of blocking until the run ends.
		new Thread(()->{
			simStartAction[0] = action.runSimWithArgs(args.toArray(new String[0]), true, selectedProject);
		}).start();
		
		// This console log is read once the run finishes or the wait times out.
		File logFile = XConsoleRegistry.getConsole(selectedProject, true, true).getLogFile();

		// Start time for the 30-second limit checked in the loop.
		long timeBefore = System.currentTimeMillis();
		while (true) {
			// The debugger can still be null before the action creates it, so it is read again on
			// every pass.
			XSimVlog vlogDebugger = action.getxVlogDebugger();
			// Only the CANCEL_STATUS constant itself, compared by identity, produces this error
			// text.
			if (simStartAction[0] != null && simStartAction[0] == Status.CANCEL_STATUS) {
				return "Sim has ended unexpectedly! Possible causes: another sim is already running or an exception was thrown.";
			} else if (simStartAction[0] != null || (vlogDebugger != null && vlogDebugger.getFactory().isSimTerminated())) {
				return readFirstNLines(logFile, LINE_NUMBER_LIMIT) + "\n You have the full output of the simulation in " + logFile.getAbsolutePath();
			}
			
			try {
				// 1000 * 30 is 30 000 ms. Past that, whatever the log holds so far is returned,
				// even while the simulation may still run. For example, a 45-second run is
				// reported at the first poll after 30 s.
				if(System.currentTimeMillis() - timeBefore > 1000 * 30) {
					return readFirstNLines(logFile, LINE_NUMBER_LIMIT) + "\n You have the full output of the simulation in " + logFile.getAbsolutePath();
				}
				// Polls once per second.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				// An interruption is logged and the loop goes on, so the timeout still ends the
				// wait.
				DVTLogger.INSTANCE.logError(e);
			}
		}
	}

	private String readFirstNLines(File file, int n) {

		String fileContent = "";
		// try-with-resources closes the lazily read file stream, and limit stops reading after n
		// lines.
		try (Stream<String> stream = Files.lines(file.toPath())) {
			fileContent = DVTStringUtil.join(stream.limit(n).collect(Collectors.toList()), "\n");
		} catch (IOException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return fileContent;
	}

	@Override
	public String getPreInvokeConfirmationMessage(BooleanSupplier isCanceled, JsonObject input) {
		return "Do you want to start the simulation?";
	}

	@Override
	public String getPreInvokeDisplayName(BooleanSupplier isCanceled, JsonObject input) {
		return "Start Simulation";
	}
}
