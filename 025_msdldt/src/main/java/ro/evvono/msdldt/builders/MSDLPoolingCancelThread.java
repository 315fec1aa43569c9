package ro.evvono.msdldt.builders;

import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.preference.IPreferenceStore;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.model.FullBuildTimeoutException;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.BuildInterruptedDialog;
import ro.evvono.msdldt.parser.MSDLCompiler;

/**
 * Periodically checks, on a timer, whether the parser must be interrupted because of a cancel or a timeout.
 */
public class MSDLPoolingCancelThread {

  /**
   * The duration of a single pooling step.
   */
  private static final long POOLING_STEP_DURATION = 250;

  /**
   * The status of the pooling thread. Thread is running.
   */
  public static final int RUNNING = 0;

  /**
   * The status of the pooling thread. Thread was canceled from UI.
   */
  public static final int CANCELED = 1;

  /**
   * The status of the pooling thread. Thread is stopped.
   */
  public static final int STOPPED = 2;

  /**
   * The status of the pooling thread. Thread was reached maximum duration.
   */
  public static final int FORCED = 3;

  /**
   * Progress monitor.
   */
  private IProgressMonitor fMonitor;

  /**
   * The parser that will perform the operations.
   */
  private MSDLCompiler fParser;

  /**
   * The project on which the pooling mechanism is running.
   */
  private IProject fProject;

  /**
   * The number of steps awaited.
   */
  private int fPoolingSteps;

  /**
   * The status of the pooling thread.
   */
  private int fPoolingStatus;

  /**
   * The timer that will schedule the task.
   */
  private Timer fTimer;

  /**
   * Task to run.
   */
  private PoolingTask fPoolingTask;

  /**
   * Only one notification per file.
   */
  private boolean fNotify;

  /**
   * True if incremental build is running.
   */
  private boolean fIncremental;

  /**
   * Name of the file being parsed.
   */
  private String fFileName;

  /**
   * Maximum parse duration in seconds; 0 disables the timeout.
   */
  private int fPoolingMaxDuration = 0;

  /**
   * The task that will run on the timer.
   */
  class PoolingTask extends TimerTask {

    @Override
    public void run() {
      try {
        // Check if build was canceled through monitor
        if (fMonitor != null && fMonitor.isCanceled()) {
          interrupt(fParser, fProject, false);

          // A concurrent stopPoolingThread may already have set STOPPED; that status is kept.
          if (fPoolingStatus != STOPPED) {
            fPoolingStatus = CANCELED;
          }

          return;
        }

        // Check if max duration was reached
        if (fPoolingMaxDuration != 0 && (fPoolingSteps >= (fPoolingMaxDuration * 1000) / POOLING_STEP_DURATION)) {
          interrupt(fParser, fProject, true);

          if (fPoolingStatus != STOPPED) {
            fPoolingStatus = FORCED;
          }

          DVTLogger.INSTANCE.logError(new FullBuildTimeoutException("Parser was interrupted by timeout."));
          return;
        }

        // Increase the number of past steps
        fPoolingSteps++;
      } catch (Exception e) {
        DVTLogger.INSTANCE.logError(e);
      }
    }
  }

  /**
   * Stops the pooling thread.
   */
  public void stopPoolingThread() {
    // The monitor and parser are cleared, so a tick that is still running sees no cancel.
    fMonitor = null;
    fPoolingSteps = 0;

    fParser = null;
    fPoolingStatus = STOPPED;
    // Re-arms the single notification for the next file.
    fNotify = true;

    if (fTimer != null) {
      // A cancelled Timer cannot be reused, which is why startPoolingThread builds a new one.
      fTimer.cancel();
    }
  }

  /**
   * Resets the counter of pooling thread steps.
   */
  public void resetPoolingThread() {
    fPoolingSteps = 0;
  }

  /**
   * Returns the status of the pooling thread.
   * @return The status of the pooling thread.
   */
  public int getPoolingStatus() {
    return fPoolingStatus;
  }

  /**
   * Run the thread that check for project build cancel flag.
   * @param monitor Progress monitor.
   * @param parser The parser that will perform the operations.
   * @param project The project on which the pooling mechanism will run.
   * @param incrementalCompilation True if incremental compilation
   */
  public void startPoolingThread(IProgressMonitor monitor, MSDLCompiler parser, IProject project,
      boolean incrementalCompilation) {
    fMonitor = monitor;
    fParser = parser;
    fProject = project;

    fPoolingSteps = 0;
    fPoolingStatus = RUNNING;
    fNotify = true;
    fIncremental = incrementalCompilation;

    Integer backwardPoolingMaxDuration = null;

    IPreferenceStore preferenceStore = DVTPlugin.getInstance().getPreferenceStore();
    // A plugin customization default for these keys takes effect only when the buildconfig has no
    // timeout directive of its own.
    if (preferenceStore.contains("ro.evvono.dvt.STOP_TIME_DISABLE")
        && preferenceStore.getDefaultBoolean("ro.evvono.dvt.STOP_TIME_DISABLE")) {
      backwardPoolingMaxDuration = 0;
    } else if (preferenceStore.contains("ro.evvono.dvt.STOP_TIME_AUTOBUILD")
        && (preferenceStore.getDefaultInt("ro.evvono.dvt.STOP_TIME_AUTOBUILD") != 40)) {
      backwardPoolingMaxDuration = preferenceStore.getDefaultInt("ro.evvono.dvt.STOP_TIME_AUTOBUILD");
    }

    if (fIncremental) {
      if (!BuildConfigManager.isDirectiveSet(fProject.getProject(),
          IBuildConfigParserConstants.Directive.incrementalCompileTimeout) && (backwardPoolingMaxDuration != null)) {
        fPoolingMaxDuration = backwardPoolingMaxDuration;
        DVTLogger.INSTANCE.logInfo("Incremental build timeout set to " + fPoolingMaxDuration
            + " because it is specified via -pluginCustomization and no +dvt_incremental_compile_timeout directives are present");
      } else {
        fPoolingMaxDuration = BuildConfigManager.getIncrementalCompileTimeout(fProject.getProject());
      }
    } else {
      if (!BuildConfigManager.isDirectiveSet(fProject.getProject(),
          IBuildConfigParserConstants.Directive.fileCompileTimeout) && (backwardPoolingMaxDuration != null)) {
        fPoolingMaxDuration = backwardPoolingMaxDuration;
        DVTLogger.INSTANCE.logInfo("Full build timeout set to " + fPoolingMaxDuration
            + " because it is specified via -pluginCustomization and no +dvt_file_compile_timeout directives are present");
      } else {
        fPoolingMaxDuration = BuildConfigManager.getFileCompileTimeout(fProject.getProject());
      }
    }

    fTimer = new Timer();
    fPoolingTask = new PoolingTask();
    // The first check runs after one step, then every 250 ms on the timer thread.
    fTimer.schedule(fPoolingTask, POOLING_STEP_DURATION, POOLING_STEP_DURATION);
  }

  /**
   * Interrupts the parser and notifies the user that this action took place.
   * @param parser Parser to be interrupted.
   * @param p Project that is parsed.
   * @param timeout True if interruption was due to exceeding max duration.
   */
  public void interrupt(MSDLCompiler parser, IProject p, boolean timeout) {
    // The warning dialog opens at most once per file, while parser.interrupt runs on every call.
    if (fNotify) {
      fNotify = false;
      if (timeout) {
        // Display warning to let the user know that the build is incomplete
        BuildInterruptedDialog.show(fProject.getProject(), fFileName, fIncremental);
      }
    }

    parser.interrupt();
  }

  public void setFileName(String fileName) {
    fFileName = fileName;
  }
}
