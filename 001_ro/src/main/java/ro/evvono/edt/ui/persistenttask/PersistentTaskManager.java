/*
 * Provides one lazily created, shared persistent-task manager that hands EPluginConfig to its base
 * class and takes no action on reparse notifications.
 */
package ro.evvono.edt.ui.persistenttask;

import java.util.List;

import org.eclipse.core.resources.IResource;

import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.ui.persistenttask.AbstractPersistentTaskManager;
import ro.evvono.edt.core.EPluginConfig;

public class PersistentTaskManager extends AbstractPersistentTaskManager
{
  private static final Object lock = new Object();
  /**
   * The second null check inside the lock keeps racing threads from building two instances;
   * volatile makes the published instance fully visible.
   */
  private static volatile PersistentTaskManager instance = null;

  public static PersistentTaskManager getInstance()
  {
      if (instance == null) {
          synchronized (lock) {
              if (instance == null) {
                  instance = new PersistentTaskManager();
              }
          }
      }
      return instance;
  }


    @Override
    public IEPluginConfig getPluginConfig() {
        return EPluginConfig.getInstance();
    }

    @Override
    public void reparseDone(int reason, int modificationVersion, IResource resource, List errors, List warnings, List tasks) {

    }
}
