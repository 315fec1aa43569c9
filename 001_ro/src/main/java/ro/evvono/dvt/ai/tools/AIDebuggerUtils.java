/*
 * Polls the per-project elaboration job map once per second until the debug target of an
 * XUVMElaborationJob reports a suspended thread, then describes where execution stopped as text.
 * waitForSuspend first waits for the map entry to become an XUVMElaborationJob, then waits on that
 * job's start action and debug target. A missing entry in either phase means elaboration has
 * finished. getSuspendedInfo and formatStackFrames turn the target's current thread into one line
 * per interpreter frame.
 */
package ro.evvono.dvt.ai.tools;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.model.IStackFrame;

import ro.evvono.dvt.debug.core.intrp.model.IntrpDebugTarget;
import ro.evvono.dvt.debug.core.intrp.model.IntrpDebugThread;
import ro.evvono.dvt.debug.core.intrp.model.IntrpStackFrame;
import ro.evvono.dvt.interpreter.XThread;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.vlogdt.interpreter.IntrpStartAction;
import ro.evvono.vlogdt.interpreter.XUVMElaborationJob;
import ro.evvono.vlogdt.interpreter.view.XVlogUVMElaborationStarter;

/**
 * Utility class for debugger operations.
 * Provides methods to interact with the debugger state of an Eclipse project,
 * such as waiting for debugger suspension and retrieving suspended state information.
 */
public enum AIDebuggerUtils {

	INSTANCE;

	public static final String RUNTIME_ELABORATION_IS_STILL_RUNNING = "Runtime Elaboration is still running and no breakpoint was hit! Call the Wait Debugger tool!";
	public static final String RUNTIME_ELABORATION_HAS_FINISHED = "Runtime Elaboration has finished!";
	public static final String RUNTIME_ELABORATION_IS_NOT_RUNNING = "Runtime Elaboration is not running!";
	public static final String INTERNAL_ERROR = "Internal error!";
	public static final int THREAD_SLEEP_DURATION = 1000;
	/**
	 * Milliseconds; startTime is taken once, so both polling loops in waitForSuspend share this
	 * single 30-second budget rather than getting 30 seconds each.
	 */
	public static final int WAIT_FOR_SUSPEND_DURATION = 30000;

	public static String waitForSuspend(IProject project) {
		long startTime = System.currentTimeMillis();

		Job job = XVlogUVMElaborationStarter.jobsByProject.get(project);
		// The entry may hold another kind of Job, which is waited on; a null entry ends the wait
		// as finished.
		while (!(job instanceof XUVMElaborationJob runJob)) {
			if (job == null) {
				return RUNTIME_ELABORATION_HAS_FINISHED;
			}
			if (System.currentTimeMillis() - startTime > WAIT_FOR_SUSPEND_DURATION) {
				return RUNTIME_ELABORATION_IS_STILL_RUNNING;
			}
			try {
				Thread.sleep(THREAD_SLEEP_DURATION); // 1 second
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			}
			job = XVlogUVMElaborationStarter.jobsByProject.get(project);
		}

		IntrpStartAction startAction;
		// The loop only ends when the map entry disappears, since runJob becomes null only then.
		while (runJob != null) {
			startAction = runJob.getStartAction();
			if (startAction != null) {
				if (startAction.getDebugTarget() != null) {
					if (startAction.getDebugTarget().isSuspended()) {
						if (startAction.getDebugTarget().getSuspendedThread() != null) {
							{
								return getSuspendedInfo(startAction);
							}
						}
					}
				}
			}
			if (System.currentTimeMillis() - startTime > WAIT_FOR_SUSPEND_DURATION) {
				return RUNTIME_ELABORATION_IS_STILL_RUNNING;
			}
			job = XVlogUVMElaborationStarter.jobsByProject.get(project);
			// If the entry now holds some other Job type, runJob keeps the previous elaboration
			// job and polling continues on it.
			if (job == null || job instanceof XUVMElaborationJob) {
				runJob = (XUVMElaborationJob) job;
			}
			try {
				Thread.sleep(THREAD_SLEEP_DURATION); // 1 second
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			}
		}
		return RUNTIME_ELABORATION_HAS_FINISHED;
	}

	protected static String getSuspendedInfo(IntrpStartAction startAction) {
		IntrpDebugTarget target = startAction.getDebugTarget();
		if (target == null) {
			return INTERNAL_ERROR;
		}

		// Frames are taken from the target's current thread, not from the thread checked by
		// waitForSuspend.
		IntrpDebugThread thread = target.getCurrentThread();
		if (thread == null) {
			return INTERNAL_ERROR;
		}
		XThread xthread = thread.getThread();
		if (xthread == null) {
			return INTERNAL_ERROR;
		}

		return "Suspended in " + formatStackFrames(xthread);
	}

	private static String formatStackFrames(XThread xthread) {
		StringBuilder sb = new StringBuilder();

		int index = 0;
		for (IStackFrame frame : xthread.getStackFrames()) {
			// Frames of other types are skipped and do not advance index, so frame_index counts
			// only printed frames; for example, the third printed frame gets index 2 even if a
			// skipped frame came first.
			if (frame instanceof IntrpStackFrame) {
				IntrpStackFrame isf = (IntrpStackFrame) frame;

				sb.append(isf.getFilePath()).append(" line ").append(isf.lineNumber).append("; ").append(isf.getName())
				  .append(" frame_index: ").append(index++).append('\n');
			}
		}

		return sb.toString();
	}

}
