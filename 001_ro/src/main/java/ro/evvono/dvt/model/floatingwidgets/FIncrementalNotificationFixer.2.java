package ro.evvono.dvt.model.floatingwidgets;

import java.util.HashMap;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.reflection.RfGUIUtils;
import ro.evvono.dvt.ui.preferences.PrefConst;

/**
 * Single holder of one fix job per project, with every access synchronized.
 */
public enum FIncrementalNotificationFixer {
  INSTANCE;

  public static final String NAME = "Database Update";
  private HashMap<IProject, FIncrementalFixJob> fixJobMap = new HashMap<IProject, FIncrementalFixJob>(1);
  private RfGUIUtils guiUtils = new RfGUIUtils();

  /**
   * Run the out of sync database fixer. There will be no duplicate threads, one for each project.
   */
  public synchronized void scheduleFixJob(IProject p) {
    // The cached job is reused, so rescheduling a running job queues one more run instead of
    // starting a parallel one.
    FIncrementalFixJob fixJob = fixJobMap.get(p);

    if (fixJob == null) fixJob = new FIncrementalFixJob(p);

    fixJobMap.put(p, fixJob);

    fixJob.schedule(0L);
  }

  /**
   * Erase the cache reference for a project.
   */
  protected synchronized void clearJob(IProject p) {
    // Null project is ignored; otherwise the job loses its project and the cache entry is removed.
    if (p == null) return;

    FIncrementalFixJob fixJob = fixJobMap.get(p);

    if (fixJob != null) fixJob.clearProject();

    fixJobMap.remove(p);
  }

  /**
   * Returns the state of the fixer job of a project, or 0 if there is no project or no job.
   */
  protected synchronized int getFixJobState(IProject p) {
    if (p == null) return 0;

    FIncrementalFixJob fixJob = fixJobMap.get(p);
    if (fixJob == null) return 0;

    return fixJob.getState();
  }

  public synchronized void startTimer(IProject p) {
    if (p == null) return;

    // With the timeout turned off the limit is Integer.MAX_VALUE seconds, which in practice never
    // ends the update.
    final int allowedSeconds = PrefConst.isDatabaseUpdateTimeoutEnabled() ? PrefConst.getDatabaseUpdateTimeout() : Integer.MAX_VALUE;

    guiUtils.startTimer(allowedSeconds, p, NAME, null);
  }

  public synchronized boolean isCanceled() {
    return guiUtils.isCancelChecking();
  }

  public synchronized void stopTimer() {
    guiUtils.stopTimer();
  }
}
