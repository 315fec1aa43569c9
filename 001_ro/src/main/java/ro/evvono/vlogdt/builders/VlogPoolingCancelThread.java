package ro.evvono.vlogdt.builders;

import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.preference.IPreferenceStore;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.model.FullBuildTimeoutException;
import ro.evvono.dvt.model.floatingwidgets.FIncrementalNotificationFixer;
import ro.evvono.dvt.model.floatingwidgets.FIncrementalNotificationTracker;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.BuildInterruptedDialog;
import ro.evvono.vlogdt.parser.VlogSVlog;

/**
 * This class is used to poll the progressMonitor and check for cancel requests
 * and timeouts inside a VlogSVlog parsing operation
 * 
 */
public class VlogPoolingCancelThread {

	/**
	 * Poll interval, so one elapsed tick equals 250 ms and the timeout check converts seconds into
	 * ticks with it.
	 */
	private static final long POLL_PERIOD_MS = 250L;

	public static final int STATE_STARTED = 0;

	public static final int STATE_CANCELLED = 1;

	public static final int STATE_STOPPED = 2;

	public static final int STATE_TIMED_OUT = 3;

	private IProgressMonitor progressMonitor;

	private VlogSVlog parser;

	private IProject project;

	private int elapsedTicks;

	private int state;

	private Timer timer;

	private PoolingTask pollingTask;

	private boolean active;
	
	private boolean incremental;
	
	private boolean timeoutDisabled;
	
	private String buildLabel;

	private int timeoutTicks = 0;

	class PoolingTask extends TimerTask {

		@Override
		public void run() {
			try {
				// Returning early skips the tick increment, but the timer keeps firing, so
				// interruptBuild and parser.abort() repeat on every tick until stop() cancels the
				// timer.
				if (progressMonitor != null && progressMonitor.isCanceled()) {
					interruptBuild(parser, false);
					// A stop() that raced ahead wins, so a finished parse is never reported as
					// cancelled.
					if (state != STATE_STOPPED)
						state = STATE_CANCELLED;
					return; // monitor is canceled and the build is
							// interrupted, stop the timer by returning
				}
				
				// While an incremental notification is updating, only the fixer's cancel flag is
				// honoured and elapsed time is not counted.
				if (FIncrementalNotificationTracker.INSTANCE.isUpdating(project)){
					if (FIncrementalNotificationFixer.INSTANCE.isCanceled()){
						interruptBuild(parser, false);
						if (state != STATE_STOPPED)
							state = STATE_CANCELLED;
					}
				return;
				}	

				// A timeout of 0 means no limit; the limit is in seconds, so 30 becomes 30 * 1000
				// / 250 = 120 ticks.
				if (timeoutTicks != 0
						&& elapsedTicks >= (timeoutTicks * 1000) / POLL_PERIOD_MS) {
					interruptBuild(parser, true);
					if (state != STATE_STOPPED)
						state = STATE_TIMED_OUT;

					DVTLogger.INSTANCE
							.logError(new FullBuildTimeoutException(
									"Parser was interrupted by timeout.")); //$NON-NLS-1$
					return; // we timed out, stop the timer by returning
				}
				elapsedTicks++;
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			}

		}

	}

	/**
	 * Cancel the timer as the parsing operation is executed and this thread is
	 * not needed anymore.
	 */
	public void stop() {
		// Clearing the monitor and parser makes any tick that still runs skip the cancel branch.
		progressMonitor = null;
		elapsedTicks = 0;
		parser = null;
		state = STATE_STOPPED;
		// Setting active here means a late timeout or cancel after stop can still show the dialog
		// once.
		active = true;
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * Reset the elapsed time count to 0, make it gain for a timeout occurrence
	 */
	public void resetElapsed() {
		elapsedTicks = 0;
	}

	public int getState() {
		return state;
	}

	/**
	 * Start the timer.
	 * 
	 * @param progressMonitor
	 *            the progress monitor used to know if the user cancelled the
	 *            build
	 * @param svlog
	 *            the parser we are controlling
	 * @param project
	 *            the project in which we are currently parsing
	 * @param suppressProgress
	 *            whether the build is incremental
	 * @param timeoutDisabled
	 *            whether no timeout should be configured
	 */
	public void start(IProgressMonitor progressMonitor, VlogSVlog svlog,
			IProject project, boolean suppressProgress, boolean timeoutDisabled) {
		this.progressMonitor = progressMonitor;
		this.parser = svlog;
		this.project = project;
		
		elapsedTicks = 0;
		state = STATE_STARTED;
		active = true;
		this.incremental = suppressProgress;
		this.timeoutDisabled = timeoutDisabled;
		// When disabled, timeoutTicks stays 0, which means no limit.
		timeoutTicks = 0;
		if (!this.timeoutDisabled) {
			Integer customSetTimeout = null;
			IPreferenceStore preferenceStore = DVTPlugin.getInstance()
					.getLsPreferenceStore();
			// A default STOP_TIME_DISABLE of true forces a custom timeout of 0, and a default
			// STOP_TIME_AUTOBUILD other than 40 is used as a custom value.
			if (preferenceStore
					.contains("ro.evvono.dvt.STOP_TIME_DISABLE") //$NON-NLS-1$
					&& preferenceStore
							.getDefaultBoolean("ro.evvono.dvt.STOP_TIME_DISABLE")) { //$NON-NLS-1$
				customSetTimeout = 0;

			} else if (preferenceStore
					.contains("ro.evvono.dvt.STOP_TIME_AUTOBUILD") //$NON-NLS-1$
					&& preferenceStore
							.getDefaultInt("ro.evvono.dvt.STOP_TIME_AUTOBUILD") != 40) { //$NON-NLS-1$
				customSetTimeout = preferenceStore
						.getDefaultInt("ro.evvono.dvt.STOP_TIME_AUTOBUILD"); //$NON-NLS-1$
			}

			if (incremental) {
				// A build config directive wins over the customization, and with no customization
				// the build config value is always used.
				if (BuildConfigManager
						.isDirectiveSet(
								project.getProject(),
								IBuildConfigParserConstants.Directive.incrementalCompileTimeout)
						|| customSetTimeout == null) {
					timeoutTicks = BuildConfigManager.getIncrementalCompileTimeout(project
							.getProject());
				} else {
					timeoutTicks = customSetTimeout.intValue();
					DVTLogger.INSTANCE
							.logInfo("Incremental build timeout set to " + timeoutTicks //$NON-NLS-1$
									+ " because it is specified via -pluginCustomization"
									+ " and no +dvt_incremental_compile_timeout directives are present"); //$NON-NLS-1$
				}
			} else {
				if (BuildConfigManager
						.isDirectiveSet(
								project.getProject(),
								IBuildConfigParserConstants.Directive.fileCompileTimeout)
						|| customSetTimeout == null) {
					timeoutTicks = BuildConfigManager.getFileCompileTimeout(project
							.getProject());
				} else {
					timeoutTicks = customSetTimeout.intValue();
					DVTLogger.INSTANCE
							.logInfo("Full build timeout set to " + timeoutTicks //$NON-NLS-1$
									+ " because it is specified via -pluginCustomization "
									+ "and no +dvt_file_compile_timeout directives are present"); //$NON-NLS-1$
				}
			}
		}

		// Each start creates a new Timer thread; the first tick fires one poll period after start.
		timer = new Timer();
		pollingTask = new PoolingTask();
		timer.schedule(pollingTask, POLL_PERIOD_MS, POLL_PERIOD_MS);
	}

	/**
	 * Only the first interruption while active can show the dialog, and only for a timeout; the
	 * parser is aborted on every call.
	 */
	private void interruptBuild(final VlogSVlog parser, boolean timeout) {
		if (active) {
			active = false;
			if (timeout) {
				BuildInterruptedDialog.show(project, buildLabel, incremental);
			}
		}
		parser.abort();
	}
	
	public void setBuildLabel(String buildLabel) {
		this.buildLabel = buildLabel;
	}

}
