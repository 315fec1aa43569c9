/*
 * Starts a runtime elaboration. It joins the extra arguments with spaces, registers a placeholder
 * job for the project, asks the language server to start a debug session for the file, and returns
 * what the wait for the debugger to suspend reports.
 */
package ro.evvono.dvt.ai.tools;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;

import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.ai.extendedDataTypes.StartRuntimeElabParams;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.interpreter.view.XVlogUVMElaborationStarter;

public class RuntimeElabAITool extends AbstractRuntimeElabAITool {

    @Override
    protected String runElaboration(IProject iProject, boolean compileTestsuites, List<String> arguments, String filePath) {
        final String additionalArguments = DVTStringUtil.joinIterable(arguments, " ");
        
        Job ai_job = new Job("AI_job") {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					return null;
				};
			};
			// The job is only created and stored under the project here, never scheduled.
			XVlogUVMElaborationStarter.jobsByProject.put(iProject, ai_job);

   		LClient.INSTANCE.run(server -> { server.startDebug(new StartRuntimeElabParams(filePath, additionalArguments)); });
        return AIDebuggerUtils.waitForSuspend(iProject);
    }
}
