/*
 * Runs only the last task of a burst. Each debounce call cancels the still-pending task and
 * schedules the new one on a single background thread after the fixed delay.
 */
package ro.evvono.dvt.wizards.specador;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

class Debouncer {
  private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
  private final long delayMillis;
  private ScheduledFuture<?> pendingTask;

  public Debouncer(long delayMillis) {
    this.delayMillis = delayMillis;  
  }

  public synchronized void debounce(Runnable r) {
    if (pendingTask != null) {
        // Passing false lets a task that has already started run to its end.
        pendingTask.cancel(false);
      }
    pendingTask = executor.schedule(r, delayMillis, TimeUnit.MILLISECONDS);
  }

  public void shutdown()
  {
      executor.shutdown();
  }
}
