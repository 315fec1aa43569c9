/*
 * Starts a simulation of the current project on a background thread and replies with the first
 * lines of its console output. execute reads either an arguments file path or a space-separated
 * argument string from the JSON input and hands the result to an XSimDebugAction running on a new
 * thread. It then polls once a second until that thread returns a status, the simulator reports
 * ready, or 30 seconds pass. The worker thread and the polling loop share a one-element status
 * array. The reply is the head of the console's output file plus that file's absolute path.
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

@ToolIncludeInVSCode(false)
@ToolName("dvt_start_sim")
@ToolDisplayName("Start Simulation (DVT)")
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
@ToolConfirmationMessage("""
This tool will set the verification top.
Do you want to continue?
""")
@ToolNeedsConfirmation(false)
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
public class RunAllAITool extends AITool{

	// Upper bound on how many leading output lines go into the reply; the rest is reachable only
	// through the file path appended after them.
	private static int MAX_OUTPUT_LINES = 50;

	@Override
	protected String execute(BooleanSupplier isInterrupted, JsonObject arguments) {
		IProject iProject = DVTFileUtils.getInstance().getIProject();
		RfProject rfProject = RfManager.getInstance().getVlogProject(iProject);
		String argumentsFile = "";
		String vlogArguments = "";

		if(arguments.get("argumentsFile")!=null) {
			argumentsFile = arguments.get("argumentsFile").getAsString();
		}

		if(arguments.get("arguments")!=null) {
			vlogArguments = arguments.get("arguments").getAsString();
		}

		List<String> argList = new ArrayList<String>();
		// A file path wins over the free-form arguments, which are then ignored; the flag and path
		// stay one element, so "sim/dvt.args" becomes the single entry "-f sim/dvt.args".
		if(!argumentsFile.isEmpty()) {			
			argList.add("-f " + argumentsFile);	
		} else {
			// Splitting on one space keeps empty tokens between repeated spaces, so "+A  +B" gives
			// ["+A", "", "+B"]; with neither input field present, the list holds one empty string.
			argList.addAll(Arrays.asList(vlogArguments.split(" ")));
		}

		// A one-element array lets the lambda store the result that the loop below reads; it stays
		// null until runWithArguments returns.
		IStatus[] status = {null};
		XSimDebugAction simAction = new XSimDebugAction(null, null, rfProject, null, new NullProgressMonitor(), false, true);
		// Running the simulation on its own thread lets execute poll and return while the
		// simulation may still be running.
		new Thread(() -> status[0] = simAction.runWithArguments(argList.toArray(new String[0]), true, iProject)).start();

		// This console's output file is what readOutputHead reads after the wait.
		var shellConsole = XConsoleRegistry.getConsole(iProject, true, true);
		File output = shellConsole.getOutputFile();

		long enterTime = System.currentTimeMillis();
		// The cancel check comes first and returns a message instead of output; otherwise the loop
		// ends on any non-null status, on a ready simulator, or after more than 30000 ms, which
		// takes about 31 one-second sleeps.
		while (true){
			XSimVlog xSimVlog = simAction.getXsimVlog();

			if (status[0] == Status.CANCEL_STATUS) {
				return "Sim has ended unexpectedly! Possible causes: another sim is already running or an exception was thrown.";
			}

			//wait for the simulation to start
			if (status[0] != null
					||
					(xSimVlog != null &&
							xSimVlog.isReady())
					||
					(System.currentTimeMillis()-enterTime) > 30000
					) break;

			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				DVTLogger.INSTANCE.logError(e);
			}
		}
		// The file is read once, so the reply holds only what had been written when the wait
		// ended.
		String result = readOutputHead(output, MAX_OUTPUT_LINES);
		String fullOutputMsg = "\n You have the full output of the simulation in " +
				output.getAbsolutePath();
		
		return result + fullOutputMsg;
	}

	// Returns at most maxLines lines joined by newlines; on an IOException it logs the error and
	// returns an empty string.
	private String readOutputHead(File output, int maxLines) {
		String result = "";
		try {
			try (Stream<String> lines = Files.lines(output.toPath())){
				List<String> firstLines = lines
						.limit(maxLines)
						.collect(Collectors.toList());

				result = DVTStringUtil.joinIterable(firstLines, "\n");
			}
		} catch (IOException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return result;
	}


	// Both texts are fixed and do not depend on the arguments.
	@Override
	public String getConfirmationPrompt(BooleanSupplier isInterrupted, JsonObject arguments) {
		return "Do you want to start the simulation?";
	}

	@Override
	public String getInvocationSummary(BooleanSupplier isInterrupted, JsonObject arguments) {
		return "Start Simulation";
	}
}
