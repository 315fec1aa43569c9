package ro.evvono.vhdldt.builders;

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
import ro.evvono.vhdldt.parser.VhdlAMS;

/**
 * Class that supports time-out of the build process.
 */
public class VhdlPoolingCancelThread {
	
	/** Polling period (in milliseconds). */
	private static final long POLL_PERIOD_MS = 250;
	
	/** Running state. */
	public static final int STATE_RUNNING = 0;
	
	/** State cancelled. */
	public static final int STATE_CANCELLED = 1;
	
	/** Stopped state. */
	public static final int STATE_STOPPED = 2;
	
	/** State timed out. */
	public static final int STATE_TIMED_OUT = 3;
	
	/** The progress monitor. */
	private IProgressMonitor progressMonitor;
	
	/** The parser. */
	private VhdlAMS parser;

	/** The project. */
	private IProject project;

	/** Number of polls elapsed. */
	private int elapsedPolls;

	/** The state. */
	private int state;
	
	/** The timer. */
	private Timer timer;
	
	/** The polling task. */
	private PoolingTask pollingTask;
	
	/** The dialog pending. */
	private boolean dialogPending;

	/** Whether the build is incremental. */
	private boolean incremental;
	
	/** The label. */
	private String label;
	
	/** The timeout seconds. */
	private int timeoutSeconds = 0;
	
	/**
	 * Class that supports time-out functionality during parsing.
	 */
	class PoolingTask extends TimerTask {
		
		/** 
		 * Periodical method to check the cancellation status of the build.
		 * 
		 * @see java.util.TimerTask#run()
		 */
		@Override
		public void run() {
				// Runs every POLL_PERIOD_MS on the timer thread. Cancellation is checked first,
				// then an ongoing incremental notification update, then the timeout.
				try {
					//If the progress monitor was cancelled, signal this to the build process.
					if ((progressMonitor != null && progressMonitor.isCanceled())) {
						//Finish things up.
						finish(parser, false);
						
						//Notify the build process to stop if needed.
						if (state != STATE_STOPPED) {
							// A stopped state is not overwritten, so a late poll after stop()
							// cannot turn a finished build into a cancelled one.
							state = STATE_CANCELLED;
						}
					} else if (FIncrementalNotificationTracker.INSTANCE.isUpdating(project)) {
						if (FIncrementalNotificationFixer.INSTANCE.isCanceled()) {
							finish(parser, false);
							if (state != STATE_STOPPED) {
								state = STATE_CANCELLED;
							} else {
								return;
							}
						} else {
							// While a notification update is running and not cancelled, the poll
							// returns early and elapsedPolls is not incremented, so the update
							// time does not count toward the timeout.
							return;
						}
					} else if (timeoutSeconds != 0 && elapsedPolls >= (timeoutSeconds * 1000) / POLL_PERIOD_MS) {
						finish(parser, true);
						if (state != STATE_STOPPED) {
							state = STATE_TIMED_OUT;
						}
						DVTLogger.INSTANCE.logError(new FullBuildTimeoutException("Parser was interrupted by timeout."));
					} else {
						elapsedPolls++;
					}
				} catch (Exception e) {
					DVTLogger.INSTANCE.logError(e);
				}
		}
	}

	/** Stops this cancel thread. */
	public void stop() {
		this.progressMonitor = null;
		this.elapsedPolls = 0;
		parser = null;
		state = STATE_STOPPED;
		// Set back to true so the interrupted dialog can be shown again after the next start.
		dialogPending = true;
		if (timer != null) {
			timer.cancel();
		}
	}

	/** Resets time elapsed so far for the build to completion. */
	public void resetElapsed() {
		elapsedPolls = 0;
	}

	/**
	 * Returns the state of the cancel thread.
	 * 
	 * @return int - the state.
	 */
	public int getState() {
		return state;
	}

	/**
	 * Starts the cancel thread.
	 * 
	 * @param monitor - the monitor checked for cancellation.
	 * @param parser - the parser 
	 * @param currentProject  - the project being built.
	 * @param incremental - true if the build is incremental, false otherwise.
	 */
	public void start(
		IProgressMonitor monitor,
		VhdlAMS parser,
		IProject currentProject,
		boolean incremental) {
			
			this.progressMonitor = monitor;
			this.parser = parser;
			this.project = currentProject;
			elapsedPolls = 0;
			state = STATE_RUNNING;
			dialogPending = true;
			this.incremental = incremental;
			Integer timeout = null;
		    IPreferenceStore store = DVTPlugin.getInstance().getLsPreferenceStore();
		    // A plugin-customization default takes priority: the disable flag forces timeout 0,
		    // and an autobuild default other than 40 is used as the timeout. Otherwise timeout
		    // stays null.
		    if (store.contains("ro.evvono.dvt.STOP_TIME_DISABLE") && store.getDefaultBoolean("ro.evvono.dvt.STOP_TIME_DISABLE")) {
		    	timeout = 0;
		    } else if (store.contains("ro.evvono.dvt.STOP_TIME_AUTOBUILD") && store.getDefaultInt("ro.evvono.dvt.STOP_TIME_AUTOBUILD") != 40) {
			    timeout = store.getDefaultInt("ro.evvono.dvt.STOP_TIME_AUTOBUILD");
		    }
			// The customization value is used only when the matching timeout directive is absent
			// from the build configuration.
			if (incremental) {
				if (!BuildConfigManager.isDirectiveSet(project.getProject(), IBuildConfigParserConstants.Directive.incrementalCompileTimeout) &&
						timeout != null) {
					timeoutSeconds = timeout;
					DVTLogger.INSTANCE.logInfo("Incremental build timeout set to " + timeoutSeconds + " because it is specified via -pluginCustomization and no +dvt_incremental_compile_timeout directives are present"); 
				} else {
					timeoutSeconds = BuildConfigManager.getIncrementalCompileTimeout(project.getProject());
				}
			} else {
				if (!BuildConfigManager.isDirectiveSet(project.getProject(), IBuildConfigParserConstants.Directive.fileCompileTimeout) &&
						timeout != null) {
					timeoutSeconds = timeout;
					DVTLogger.INSTANCE.logInfo("Full build timeout set to " + timeoutSeconds + " because it is specified via -pluginCustomization and no +dvt_file_compile_timeout directives are present"); 
				} else {
					timeoutSeconds = BuildConfigManager.getFileCompileTimeout(project.getProject());
				}
			}
			timer = new Timer();
			pollingTask = new PoolingTask();
			// The first poll runs one period after start, not immediately.
			timer.schedule(pollingTask, POLL_PERIOD_MS, POLL_PERIOD_MS);
	}
	
	/**
	 * Called when the build is cancelled or timed out.
	 * 
	 * @param file - the parser to notify.
	 * @param timeouted - if true, the build terminated due to time-out, false otherwise.
	 */
	private void finish(VhdlAMS file, boolean timeouted){
		// The dialog is shown at most once per start; for cancellation it is never shown, only the
		// flag is cleared.
		if (dialogPending) {
			dialogPending = false;
			if (timeouted) {
				BuildInterruptedDialog.show(project.getProject(), label, incremental);
			}
		}

		// This dereferences the parser, so it would fail if stop() had already set the parser to
		// null; the exception is caught and logged by run().
		file.resumeParsing();
	}

	/**
	 * Sets the label to use for showing a time-out message if needed.
	 * 
	 * @param label - the label to display.
	 */
	public void setLabel(String label) {
		this.label = label;
	}
}
