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
 * An instance of this class is responsible for pooling progress monitors and
 * canceling the parser if progress monitor is cancelled.
 */
public class EPoolingCancelThread {
  /**
   * Pooling task is executed every POLLING_STEP_MILIS.
   */
  static final private long POLLING_STEP_MILIS = 250;

  /**
   * Timer that executes the task.
   */
  private Timer timer;

  /**
   * Pooling task.
   */
  private PoolingTask pollingTask;

  /**
   * Number of polling ticks since the last reset.
   */
  private int elapsedTicks;

  /**
   * Progress monitor to be canceled.
   */
  private IProgressMonitor monitor;

  /**
   * EParser being run.
   */
  private EParser parser;
  
  /**
   * The current project.
   */
  private IEProject project;

  /*
   * Whether the current build is incremental.
   */
  private boolean incremental;
  
  /*
   * An optional message to be displayed when the parser is interrupted
   */
  private String interruptMessage;

  /**
   * State can be one of the STATE_* constants.
   */
  private int state;

  /**
   * Timeout in seconds; 0 disables the timeout.
   */
  private int timeoutSeconds = 0;

  /**
   * State representing initial state or waiting.
   */
  static public final int STATE_IDLE = 0;

  /**
   * State indicating that a cancel request was detected.
   */
  static public final int STATE_CANCELLED = 1;

  /**
   * State indicating that work has been done.
   */
  static public final int STATE_FINISHED = 2;

  /**
   * State indicating that a timeout has been reached.
   */
  static public final int STATE_TIMED_OUT = 3;

  /**
   * Flag indicating that the interruption dialog may still be shown.
   */
  private boolean active;

  /**
   * Pooling task.
   */
  class PoolingTask extends TimerTask {
    @Override
    public void run() {
      try {
        if (monitor != null && monitor.isCanceled()) {
          // Cancel Requested
          interrupt(parser, project,
              false);
          // A finish that has already run keeps STATE_FINISHED, so a late tick cannot overwrite
          // the final state.
          if (state != STATE_FINISHED)
            state = STATE_CANCELLED;
          return;
        }
        if (FIncrementalNotificationTracker.INSTANCE
            .isUpdating(project.getProject())) {
          if (FIncrementalNotificationFixer.INSTANCE.isCanceled()) {
            // Cancel Requested
            interrupt(parser, project,
                false);
            if (state != STATE_FINISHED)
              state = STATE_CANCELLED;
            return;
          }
          // While the incremental notification update runs, ticks are not counted, so that time
          // does not count toward the timeout.
          return;
        }
        if (timeoutSeconds != 0) {
          // Ticks are 250 ms, so for example a 40 second timeout fires after 40000 / 250 = 160
          // ticks.
          if (elapsedTicks >= ((timeoutSeconds * 1000) / POLLING_STEP_MILIS)) {
            // timed out
            interrupt(parser, project,
                true);
            if (state != STATE_FINISHED)
              state = STATE_TIMED_OUT;
            DVTLogger.INSTANCE.logError(new FullBuildTimeoutException(
                "Parser was interrupted by timeout.")); //$NON-NLS-1$
            return;
          }
        }
        
        elapsedTicks++;
      }
      catch (Exception e) {
        DVTLogger.INSTANCE.logError(e);
      }
    }
  }

  /**
   * Marks run as being finished or clients stopped listening.
   */
  public void finish() {
    monitor = null;
    elapsedTicks = 0;
    parser = null;
    state = STATE_FINISHED;
    // Setting active back to true lets the next start show the interruption dialog again.
    active = true;
    if (timer != null) {
      timer.cancel();
    }
  }

  /**
   * Resets elapsed ticks to synchronize time with similar actions that reset
   * at the end only.
   */
  public void resetTicks() {
    elapsedTicks = 0;
  }

  /**
   * Returns state after a cancel run.
   * 
   * @return One of the STATE_* constants
   */
  public int getState() {
    return state;
  }

  /**
   * Starts pooling of the progress monitor.
   * @param incremental whether the build is incremental
   */
  public void start(IProgressMonitor monitor,
      EParser parser, IEProject project, boolean incremental) {
    this.monitor = monitor;
    this.parser = parser;
    this.project = project;
    this.elapsedTicks = 0;
    this.state = STATE_IDLE;
    this.active = true;
    this.incremental = incremental;
    
    Integer stopAutoBuild = null;
    IPreferenceStore ls = DVTPlugin.getInstance().getLsPreferenceStore();
    String STOP_TIME_DISABLE = "ro.evvono.dvt.STOP_TIME_DISABLE"; //$NON-NLS-1$
    String STOP_TIME_AUTOBUILD = "ro.evvono.dvt.STOP_TIME_AUTOBUILD"; //$NON-NLS-1$
    // Only the default values of these keys are read; disabling gives timeout 0, which turns the
    // check off, and a default of exactly 40 counts as not customized.
    if (ls.contains(STOP_TIME_DISABLE) &&
        ls.getDefaultBoolean(STOP_TIME_DISABLE)) {
      stopAutoBuild = 0;
    } else if (ls.contains(STOP_TIME_AUTOBUILD) &&
        ls.getDefaultInt(STOP_TIME_AUTOBUILD) != 40) {
      stopAutoBuild = ls.getDefaultInt(STOP_TIME_AUTOBUILD);
    }
    if (incremental) {
      // A build-config directive always wins over the customized preference; the preference is
      // used only when no such directive is present.
      if (BuildConfigManager.isDirectiveSet(project.getProject(), IBuildConfigParserConstants.Directive.incrementalCompileTimeout)
          || stopAutoBuild == null) {
        this.timeoutSeconds = BuildConfigManager.getIncrementalCompileTimeout(project.getProject());
      } else {
        this.timeoutSeconds = stopAutoBuild;
        DVTLogger.INSTANCE.logInfo(
            "Incremental build timeout set to " + this.timeoutSeconds + " because it is specified via -pluginCustomization "
            + "and no +dvt_incremental_compile_timeout directives are present");
      }
    } else {
      if (BuildConfigManager.isDirectiveSet(project.getProject(), IBuildConfigParserConstants.Directive.fileCompileTimeout)
          || stopAutoBuild == null) {
        this.timeoutSeconds = BuildConfigManager.getFileCompileTimeout(project.getProject());
      } else {
        this.timeoutSeconds = stopAutoBuild;
        DVTLogger.INSTANCE.logInfo(
            "Full build timeout set to " + this.timeoutSeconds + " because it is specified via -pluginCustomization "
            + "and no +dvt_file_compile_timeout directives are present");
      }
    }

    timer = new Timer();
    pollingTask = new PoolingTask();

    // The first check runs one step after start, then every 250 ms until finish cancels the timer.
    timer.schedule(pollingTask, POLLING_STEP_MILIS, POLLING_STEP_MILIS);
  }

  public void interrupt(EParser parser, IEProject project, boolean timedOut) {
    // The dialog is shown at most once per run, and only for timeouts; the parser is reset on
    // every call.
    if (active) {
      active = false;
      if (timedOut) 
        BuildInterruptedDialog.show(this.project.getProject(), interruptMessage, incremental);
    }
    // reset the parser instance
    PePe.resetParser(parser);
    // Sets the project's parser instance again after the parser reset.
    project.setParserInstance(project.getParserInstance());
  }

  public void setInterruptMessage(String message) {
    interruptMessage = message;
  }

	
	// CONSTANTS
	public static final int STATE_NONE = 0;

	public static final int STATE_STOPPED = 2;


	private IProgressMonitor progressMonitor;


	private String buildMessage;


	private final static long POLL_INTERVAL_MS = 250L;

	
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
		project.setParserInstance(project.getParserInstance());
	}

	
	public void setBuildMessage(String buildMessage) {
		this.buildMessage = buildMessage;
	}

}
