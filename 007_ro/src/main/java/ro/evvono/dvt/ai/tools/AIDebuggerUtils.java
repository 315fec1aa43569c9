/*
 * Polls the runtime elaboration job registered for a project in
 * XVlogUVMElaborationStarter.PROJECT_TO_JOB, once per second. It stops when that job's debug
 * target is suspended with its current statement finished, and then returns the interpreter stack
 * as text. Otherwise it returns one of the fixed status messages. One start time covers both
 * waiting phases: waiting for the map entry to be an XUVMElaborationJob, and waiting for the
 * suspend. If the job appears after 10 s, about 20 s remain for the suspend.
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

public enum AIDebuggerUtils
{
	INSTANCE;

	/**
	 * Returned on timeout; the text tells the caller to invoke the wait tool again.
	 */
	final public static String RUNTIME_ELABORATION_IS_STILL_RUNNING = "Runtime Elaboration is still running and no breakpoint was hit! Call the Wait Debugger tool!";
	final public static String RUNTIME_ELABORATION_HAS_FINISHED = "Runtime Elaboration has finished!";
	final public static String RUNTIME_ELABORATION_IS_NOT_RUNNING = "Runtime Elaboration is not running!";
	final public static String INTERNAL_ERROR = "Internal error!";
	/**
	 * Both values are in milliseconds: the poll interval and the total limit across both phases.
	 */
	final public static int THREAD_SLEEP_DURATION = 1000;
	final public static int WAIT_FOR_SUSPEND_DURATION = 30000;

	public static String waitForSuspend(IProject iProject)
	{
		long timeBefore = System.currentTimeMillis();

		//wait for runtime elaboration for 30 secs
		//wait for debug target for 30 secs too
		Job job = XVlogUVMElaborationStarter.PROJECT_TO_JOB.get(iProject);
		// A null entry is not an XUVMElaborationJob, so it enters the loop and is reported at once
		// as finished.
		while (!(job instanceof XUVMElaborationJob)) {
			//check RE is still running
			if (job == null)
				return RUNTIME_ELABORATION_HAS_FINISHED;

			if (System.currentTimeMillis() - timeBefore > WAIT_FOR_SUSPEND_DURATION)
				return RUNTIME_ELABORATION_IS_STILL_RUNNING;

			// An interrupted sleep is logged and polling continues.
			try {
				Thread.sleep(THREAD_SLEEP_DURATION);
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			}
			//cache job, if available
			job = XVlogUVMElaborationStarter.PROJECT_TO_JOB.get(iProject);
		}
		XUVMElaborationJob reJob = (XUVMElaborationJob) job;

		//wait for RE
		while (reJob != null) {
			IntrpStartAction startAction = reJob.getIntrpStartAction();
			if (startAction != null && startAction.getDebugTarget() != null) {
				// Both conditions are required; a suspended target whose current statement has not
				// finished keeps polling.
				if (startAction.getDebugTarget().isSuspended() && startAction.getDebugTarget().isMCPCurrentStatementFinished()) {
					return getSuspendedInfo(startAction);
				}
			}

			//check timeout
			if (System.currentTimeMillis() - timeBefore > WAIT_FOR_SUSPEND_DURATION)
				return RUNTIME_ELABORATION_IS_STILL_RUNNING;

			reJob = (XUVMElaborationJob) XVlogUVMElaborationStarter.PROJECT_TO_JOB.get(iProject);
			try {
				Thread.sleep(THREAD_SLEEP_DURATION);
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			}
		}

		//report RE has finished
		return RUNTIME_ELABORATION_HAS_FINISHED;
	}

	/**
	 * Returns INTERNAL_ERROR when the debug target, the active thread or its XThread is missing.
	 */
	protected static String getSuspendedInfo(IntrpStartAction startAction)
	{
		IntrpDebugTarget debugTarget = startAction.getDebugTarget();
		if (debugTarget == null)
			return INTERNAL_ERROR;
		IntrpDebugThread activeThread = debugTarget.getActiveThread();
		if (activeThread == null)
			return INTERNAL_ERROR;
		XThread xThread = activeThread.getXThread();
		if (xThread == null)
			return INTERNAL_ERROR;

		return "Suspended in " + computeStackTrace(xThread);
	}

	private static String computeStackTrace(XThread xThread)
	{
		StringBuilder sb = new StringBuilder();
		int index = 0;
		for (IStackFrame frame : xThread.getStackFrames()) {
			if (!(frame instanceof IntrpStackFrame))
				continue;
			IntrpStackFrame intrpStackFrame = (IntrpStackFrame) frame;
			sb.append(intrpStackFrame.getParserPath() + " line " + intrpStackFrame.currLine + "; " + intrpStackFrame.getName() + " frame_index: " + index++ + '\n');
		}
		return sb.toString();
	}

}
