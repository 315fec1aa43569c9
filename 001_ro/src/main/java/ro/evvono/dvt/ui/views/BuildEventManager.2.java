package ro.evvono.dvt.ui.views;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.interpreter.IDVTXModelManager;
import ro.evvono.dvt.interpreter.XUpdateEvent;
import ro.evvono.dvt.model.FileCompileInfo;

/**
 * Process-wide hub that relays build and update notifications to every registered listener.
 */
public class BuildEventManager {
  private static volatile BuildEventManager instance;
  private static final Object lock = new Object();

  public static BuildEventManager getInstance() {
    // Double-checked locking; the volatile field lets the unlocked first read see a fully built
    // instance.
    if (instance == null) {
      synchronized (lock) {
        if (instance == null)
          instance = new BuildEventManager();
      }
    }
    return instance;
  }

  private final Set<IBuildEventManagerListener> listeners;

  public BuildEventManager() {
    // A concurrent backing set lets listeners add or remove themselves while a fire loop is
    // iterating, with no ConcurrentModificationException.
    listeners = Collections.newSetFromMap(new ConcurrentHashMap<IBuildEventManagerListener, Boolean>());
  }

  public boolean hasListener(IBuildEventManagerListener listener) {
    return listeners.contains(listener);
  }

  public void addListener(IBuildEventManagerListener listener) {
    listeners.add(listener);
  }

  public void removeListener(IBuildEventManagerListener listener) {
    listeners.remove(listener);
  }

  /**
   * Delivery order is that of the concurrent map, not registration order; a listener that throws
   * stops delivery to the rest.
   */
  public void fireFullBuild(IProject project) {
    for (IBuildEventManagerListener listener : listeners)
      listener.notifyFullBuild(project);
  }

  public void fireIncrementalBuild(IProject project,
                                   Map<LanguageKind, Set<FileCompileInfo>> compileInfos,
                                   Set<String> changedPaths) {
    for (IBuildEventManagerListener listener : listeners)
      listener.notifyIncrementalBuild(project, compileInfos, changedPaths);
  }

  public void fireCleanBuild(IProject project) {
    for (IBuildEventManagerListener listener : listeners)
      listener.notifyCleanBuild(project);
  }

  /**
   * Only listeners that also implement IDVTXModelManager receive update events; all others are
   * skipped.
   */
  public void forwardUpdateEvent(IProject project, XUpdateEvent elem) {
    for (IBuildEventManagerListener listener : listeners)
      if(listener instanceof IDVTXModelManager)  ((IDVTXModelManager)listener).handleUpdateEvent(project, elem);
  }

}
