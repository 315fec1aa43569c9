package ro.evvono.vlogdt.interpreter;

import ro.evvono.dvt.interpreter.XThread;

/**
 * Guardian whose active thread is set explicitly.
 */
public class XSimVlogGuardianOnCustomThread extends
		XSimVlogDebuggerGuardian {

	/**
	 * ignoreBuildCancel lets evaluation on this thread keep running after the build is cancelled.
	 */
	public XSimVlogGuardianOnCustomThread(XSimVlog n, boolean ignoreBuildCancel) {
		super(n);
		this.ignoreBuildCancel = ignoreBuildCancel;
	}

	private boolean ignoreBuildCancel = false;

	private XThread activeThread;

	@Override
	public XThread getActiveThread() {
		// Returns only the explicitly set thread, never the scheduler's, and is null until
		// setActiveThread is called.
		return activeThread;
	}

	public void setActiveThread(XThread activeThread) {
		this.activeThread = activeThread;
	}
	
	@Override
	public void checkBuildCanceled() {
		if (ignoreBuildCancel) {
			return;
		}
		super.checkBuildCanceled();
	}

}
