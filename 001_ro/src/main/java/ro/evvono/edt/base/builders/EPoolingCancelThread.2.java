package ro.evvono.edt.base.builders;

import java.util.Timer;
import java.util.TimerTask;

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
import ro.evvono.edt.base.model.IEProject;
import ro.evvono.etools.eparser.EParser;

/**
 * Periodically checks whether the running parser has to be stopped
 * (canceled or timed out) and aborts it if so.
 */
public class EPoolingCancelThread {
	
	// CONSTANTS
	public static final int STATE_NONE = 0;
	/**
	 * STATE_STOPPED is never overwritten by the polling task, so an explicit stop takes precedence
	 * over cancel or timeout.
	 */
	public static final int STATE_CANCELLED = 1;
	public static final int STATE_STOPPED = 2;
	public static final int STATE_TIMED_OUT = 3;

	private IProgressMonitor progressMonitor;

	private EParser parser;

	// Aux field for saving the project before parsing
	private IEProject project;

	private int elapsedTicks;

	private int state;

	private Timer timer;

	private PoolingTask pollingTask;

	private boolean active;

	private boolean incremental;

	private String buildMessage;

	private final static long POLL_INTERVAL_MS = 250L;
	
	private int timeoutSeconds = 0;

	class PoolingTask extends TimerTask {
		@Override
		public void run() {
			try {
				// A user cancel is checked before the timeout, and the timeout counter only grows
				// on ticks with no cancel and no notification update.
				if (progressMonitor != null && progressMonitor.isCanceled()) {
					abortParsing(parser, project, false);
					if (state != STATE_STOPPED) {
						state = STATE_CANCELLED;
					}
					return;
				}
				else if (FIncrementalNotificationTracker.INSTANCE.isUpdating(project.getProject())) {
					if (FIncrementalNotificationFixer.INSTANCE.isCanceled()) {
						abortParsing(parser, project, false);
						if (state != STATE_STOPPED) {
							state = STATE_CANCELLED;
							return;
						}
					}
					return;
				}
	 
				
				// Ticks are 250 ms each, so for example a 40 s timeout fires at 40*1000/250 = 160
				// ticks. A value of 0 disables the timeout.
				if (timeoutSeconds != 0 && elapsedTicks >= timeoutSeconds * 1000 / POLL_INTERVAL_MS) {
					abortParsing(parser, project, true);
					if (state != STATE_STOPPED) {
						state = STATE_TIMED_OUT;
					}
					
					// Report error
					DVTLogger.INSTANCE.logError(new FullBuildTimeoutException("Parser was interrupted by timeout."));
					return;
				}
				else {
					elapsedTicks++;
				}
				
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			}
		}
		
	}
	
	public void stop() {
		progressMonitor = null;
		elapsedTicks = 0;
		parser = null;
		state = STATE_STOPPED;
		// The active flag is set here as well, so an abort that runs after stop can still show the
		// timeout dialog.
		active = true;
		if (timer != null) {
			timer.cancel();
		}
	}
	
	public void resetElapsed() {
		elapsedTicks = 0;
	}
	
	public int getState() {
		return state;
	}
	
	public void start(IProgressMonitor monitor, EParser parser, IEProject project, boolean incremental) {
		
		this.progressMonitor = monitor;
		this.parser = parser;
		this.project = project;
		elapsedTicks = 0;
		state = STATE_NONE;
		active = true;
		this.incremental = incremental;

		// Get the stop time value preference for auto-build
		Integer stopTimeout = null;
		IPreferenceStore store = DVTPlugin.getDefault().getPreferenceStore();
		// Only the preference's default values are read, not user-set ones. A stop-time default of
		// 40 is treated as unset.
		if (store.contains("ro.evvono.dvt.STOP_TIME_DISABLE")
				&& store.getDefaultBoolean("ro.evvono.dvt.STOP_TIME_DISABLE")) {
			stopTimeout = 0;
		} else if (store.contains("ro.evvono.dvt.STOP_TIME_AUTOBUILD")
				&& store.getDefaultInt("ro.evvono.dvt.STOP_TIME_AUTOBUILD") != 40) {
			stopTimeout = store.getDefaultInt("ro.evvono.dvt.STOP_TIME_AUTOBUILD");
		}
    
		if (this.incremental) {
			// An explicit build-config directive overrides the preference, and the preference
			// overrides the build-config fallback.
			if (BuildConfigManager.hasDirective(this.project.getProject(), IBuildConfigParserConstants.Directive.DVT_INCREMENTAL_COMPILE_TIMEOUT)) {
				timeoutSeconds = BuildConfigManager.getIncrementalCompileTimeout(this.project.getProject());
			} else if(stopTimeout != null){
				timeoutSeconds = stopTimeout;
				DVTLogger.INSTANCE
				.logInfo("Incremental build timeout set to "+ timeoutSeconds
						+" because it is specified via -pluginCustomization and no +dvt_incremental_compile_timeout directives are present");
			}else {
				timeoutSeconds = BuildConfigManager.getIncrementalCompileTimeout(this.project.getProject());
			}
		}else {
			if (BuildConfigManager.hasDirective(this.project.getProject(), IBuildConfigParserConstants.Directive.DVT_FILE_COMPILE_TIMEOUT)) {
				timeoutSeconds = BuildConfigManager.getFileCompileTimeout(this.project.getProject());
			} else if(stopTimeout !=  null) {
				timeoutSeconds = stopTimeout;
				DVTLogger.INSTANCE
				.logInfo("Full build timeout set to " + timeoutSeconds
						+" because it is specified via -pluginCustomization and no +dvt_file_compile_timeout directives are present");
			}else {
				timeoutSeconds = BuildConfigManager.getFileCompileTimeout(this.project.getProject());
			}
		}
		
		
		timer = new Timer();
		// Execute every 250 ms
		pollingTask = new PoolingTask();
		
		// The first poll runs 250 ms after start and then repeats every 250 ms on the Timer's own
		// thread.
		timer.schedule(pollingTask, POLL_INTERVAL_MS, POLL_INTERVAL_MS);
		 
	}

	public void abortParsing(EParser parser, IEProject project, boolean timedOut) {
		// The dialog is shown at most once per start, but abort and state restore run on every
		// call.
		if (active) {
			active = false;
			if (timedOut) {
  
				BuildInterruptedDialog.show(this.project.getProject(), buildMessage, incremental);
			}
		}
		// Abort is called without the parser lock, since the parsing thread holds that lock while
		// it works.
		PePe.abort(parser);
		// The project's saved pre-parse state is restored after the parser is aborted.
		project.restoreState(project.getSavedState());
	}
	
	public void setBuildMessage(String buildMessage) {
		this.buildMessage = buildMessage;
	}

}
