package ro.evvono.vlogdt.interpreter;

import ro.evvono.dvt.interpreter.XThread;

/**
 * Debugger {@link XSimVlogGuardian} whose active thread is a custom thread set from outside.
 * The build cancel check can optionally be skipped.
 */
public class XSimVlogGuardianOnCustomThread extends XSimVlogDebuggerGuardian {
	/**
	 * The thread on which the interpreting will be made on
	 */
	private XThread customThread;

	/**
	 * When skipCancelCheck is true, checkBuildCanceled never throws, so evaluation continues even
	 * after the simulator becomes ready.
	 */
	public XSimVlogGuardianOnCustomThread(XSimVlog vlog, boolean skipCancelCheck) {
		super(vlog);
		this.skipCancelCheck = skipCancelCheck;
	}

	@Override
	public XThread getActiveThread() {
		return customThread;
	}

	public void setCustomThread(XThread customThread) {
		this.customThread = customThread;
	}
	private boolean skipCancelCheck;
	@Override
	public void checkBuildCanceled() {
		if(skipCancelCheck) {
			return;
		}
		super.checkBuildCanceled();
	}
}
