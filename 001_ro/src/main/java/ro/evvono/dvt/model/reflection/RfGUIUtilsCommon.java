/*
 * Shared state for a repeating "taking too long" watchdog. startTimer clears the counters and
 * schedules one PoolingTask after the interval. Each tick calls the subclass's runPoolingTask,
 * which decides whether to schedule the next one. resetTimer and stopTimer cancel the Timer and
 * mark it stopped.
 */
package ro.evvono.dvt.model.reflection;

import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.ui.RfGUIUtilsDialog;

public abstract class RfGUIUtilsCommon {
  
  protected Timer timer;
  protected long elapsedSeconds;
  protected boolean cancelChecking;
  protected IProject project;
  protected int intervalSeconds;
  protected RfGUIUtilsDialog dialog;
  protected String taskName;
  protected String details;
  protected boolean stopped;
  
  /**
   * One-shot task: repetition comes only from scheduling a new instance.
   */
  class PoolingTask extends TimerTask {
    @Override
    public void run() {
      runPoolingTask();
    }
  }

  public void startTimer(int intervalSeconds, IProject project, String taskName, String details) {
    
    this.elapsedSeconds = 0;
    this.cancelChecking = false;
    this.stopped = false;
    // A new Timer for each start, since a cancelled Timer takes no more tasks.
    this.timer = new Timer();
    this.project = project;
    this.intervalSeconds = intervalSeconds;
    this.taskName = taskName;
    this.details = details;

    // Seconds become milliseconds as a long, so a large interval does not overflow int.
    timer.schedule(new PoolingTask(), this.intervalSeconds*1000L);

  }
  
  /**
   * This sets stopped and cancels the timer, so any pending task does not fire.
   */
  public void resetTimer() {
    if (this.timer != null) {
      this.timer.cancel();
    }
    this.elapsedSeconds = 0;
    this.cancelChecking = false;
    this.stopped = true;
  }
  
  /**
   * Unlike resetTimer, this needs startTimer to have run first and keeps elapsedSeconds and
   * cancelChecking.
   */
  public void stopTimer() {
    this.timer.cancel(); //Terminate the timer thread
    this.stopped = true;
  }
  
  public abstract void runPoolingTask();
  
  public boolean isCancelChecking() {
    return this.cancelChecking;
  }
}
