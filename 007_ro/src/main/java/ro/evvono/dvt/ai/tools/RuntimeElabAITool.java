/*
 * Supplies the start step for AbstractRuntimeElabAITool. It builds a UVM runtime elaboration setup
 * for the selected project from the given arguments, starts it, and returns the text from
 * AIDebuggerUtils.waitForSuspend.
 */
package ro.evvono.dvt.ai.tools;

import java.util.List;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.interpreter.XUVMElaborationSetup;
import ro.evvono.vlogdt.interpreter.view.XVlogUVMElaborationStarter;
import ro.evvono.vlogdt.interpreter.view.XVlogUVMElaborationStarterCommon;

public class RuntimeElabAITool extends AbstractRuntimeElabAITool{

	@Override
	protected String startRuntimeElab(IProject selectedProject, boolean isDebug, List<String> args, String uvmTestName) {
		
		XVlogUVMElaborationStarterCommon runtimeElabStarter = new XVlogUVMElaborationStarter(false);
		XUVMElaborationSetup runtimeElabSetUp = runtimeElabStarter.buildSetupFromCustomArgs(args.toArray(new String[0]), selectedProject,
                selectedProject.getName(), true, true, isDebug, false);
		// start is called before the wait, so the wait below observes this run.
		runtimeElabStarter.start(runtimeElabSetUp);
		
        // Blocks until the debugger suspends for this project.
        return AIDebuggerUtils.waitForSuspend(selectedProject);
	}
	
	
}
