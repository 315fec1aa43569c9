package ro.evvono.dvt.model.floatingwidgets;

import java.util.HashMap;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.jobs.Job;

import ro.evvono.dvt.model.reflection.RfGUIUtils;
import ro.evvono.dvt.ui.preferences.PrefConst;

/**
 * Keeps one fix job per project.
 * <p>
 * The job brings the database up to date in the background.
 */

public enum FIncrementalNotificationFixer {
  INSTANCE;

  public final static String NAME = "Database Update";

  /**
   * Access goes through synchronized methods, since jobs may be scheduled and cleared from
   * different threads.
   */
  private HashMap<IProject, FIncrementalFixJob> fixJobMap = new HashMap<IProject, FIncrementalFixJob>(1);
  private RfGUIUtils guiUtils = new RfGUIUtils();

  /**
   * Schedules a job to fix the supplied project.
   * <p>
   * An existing job for the project is reused.
   * 
   * @param project
   *          project
   */
  public synchronized void scheduleFixJob(IProject project) {
    FIncrementalFixJob fixJob = fixJobMap.get(project);

    if (null == fixJob) {
      fixJob = new FIncrementalFixJob(project);
    }

    // Put is needed only for a new job; for an existing one it stores the same instance again.
    fixJobMap.put(project, fixJob);
    // Scheduling an already waiting or running job does not queue a second copy, so bursts of
    // requests fold into one job per project.
    fixJob.schedule(0);
  }

  /**
   * Releases the fix job of a project and removes it.
   * 
   * @param project
   *          project
   */
  protected synchronized void clearJob(IProject project) {
    if (null == project) {
      return;
    }

    FIncrementalFixJob fixJob = fixJobMap.get(project);

    if (null != fixJob) {
      fixJob.releaseProject();
    }

    fixJobMap.remove(project);
  }

  /**
   * Returns the job state or {@link Job#NONE} if there is no job for the given
   * project.
   * 
   * @param project
   *          project
   * @return job state, one of {@link Job#RUNNING}, {@link Job#WAITING},
   *         {@link Job#NONE}, {@link Job#SLEEPING}
   */
  protected synchronized int getFixJobState(IProject project) {
    if (null == project) {
      return Job.NONE;
    }

    FIncrementalFixJob fixJob = fixJobMap.get(project);

    return (null != fixJob ? fixJob.getState() : Job.NONE);
  }

  public synchronized void startTimer(IProject project) {
    if (null == project) {
      return;
    }
    // When database updates are disabled, the largest int is used so the timer in effect never
    // fires.
    int timeout = (PrefConst.isDatabaseUpdateEnable() ? PrefConst.getDatabaseUpdate() : Integer.MAX_VALUE);
    guiUtils.startTimer(timeout, project, NAME, null);
  } // startTimer

  /**
   * Reports whether the timer's cancel checking is active; it does not read any job's monitor.
   */
  public synchronized boolean isCanceled() {
    return guiUtils.isCancelChecking();
  } // isCanceled

  public synchronized void stopTimer() {
    guiUtils.stopTimer();
  } // stopTimer

}
