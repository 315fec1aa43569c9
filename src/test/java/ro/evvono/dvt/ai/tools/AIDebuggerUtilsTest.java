/*
 * Stores an elaboration job in the starter's per-project map and waits for the debugger to
 * suspend. Meanwhile a second thread swaps the entry for a plain placeholder job after 1.5 seconds
 * and removes it after 3 seconds. The wait must end with the finished result when the entry
 * changes under it.
 */
package ro.evvono.dvt.ai.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.jobs.Job;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.evvono.dvt.main.builder.BuilderMainRunProject;
import ro.evvono.vlogdt.interpreter.XUVMElaborationJob;
import ro.evvono.vlogdt.interpreter.view.XVlogUVMElaborationStarter;

/**
 * Waiting for the debugger while the project's job entry changes, as a new runtime elaboration
 * tool call does when it registers its placeholder job.
 */
class AIDebuggerUtilsTest {

	@TempDir
	java.nio.file.Path dir;

	@Test
	void placeholderJobReplacingElaborationWhileWaitingEndsAsFinished() throws Exception {
		IProject project = BuilderMainRunProject.create(Path.fromOSString(dir.toString()), ResourcesPlugin.getWorkspace());
		// The job built with null arguments is only the entry that is present when the wait
		// starts.
		XVlogUVMElaborationStarter.jobsByProject.put(project, new XUVMElaborationJob(null, null));
		Thread replacer = new Thread(() -> {
			try {
				Thread.sleep(1500);
				// The placeholder is never scheduled. It only stands in the map.
				XVlogUVMElaborationStarter.jobsByProject.put(project, new Job("AI_job") {
					@Override
					protected IStatus run(IProgressMonitor monitor) {
						return null;
					}
				});
				Thread.sleep(1500);
				// Removing the entry leaves the project with no job, and the wait must report that
				// state as finished.
				XVlogUVMElaborationStarter.jobsByProject.remove(project);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		replacer.start();

		assertEquals(AIDebuggerUtils.RUNTIME_ELABORATION_HAS_FINISHED, AIDebuggerUtils.waitForSuspend(project));
		// Joining lets the replacer finish before the shared map is used again.
		replacer.join();
	}
}
