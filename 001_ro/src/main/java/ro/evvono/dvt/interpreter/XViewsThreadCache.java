/*
 * A lazily created, process-wide cache that hands out one XThread per project and view type.
 * findOrCreateThread first makes sure the project has a list, then returns a thread already
 * registered for the view type. Otherwise it asks the simulator for a new thread definition,
 * builds the thread on the simulator's scheduler, attaches it and records it. clear drops every
 * cached thread.
 */
package ro.evvono.dvt.interpreter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.reflection.ParserPath;

/**
 * Singleton cache of threads, kept per project and view type.
 */
public class XViewsThreadCache {

  private Map<IProject, List<ThreadByViewWrapper>> threadsByProject = new LinkedHashMap<>();

  private static volatile XViewsThreadCache instance;

  private final static Object lock = new Object();

  private XViewsThreadCache() {
  }

  /**
   * Double-checked locking; the volatile field makes the fully constructed instance visible to
   * other threads.
   */
  public static XViewsThreadCache getInstance() {
    if (instance == null) {
      synchronized (lock) {
        if (instance == null) {
          instance = new XViewsThreadCache();
        }
      }
    }
    return instance;
  }

  private void addWrapper(IProject project, XThread xthread, ThreadByViewType viewType) {
    // With a null argument nothing is cached, so a later call for the same key creates another
    // thread.
    if (project == null || xthread == null || viewType == null) {
      return;
    }

    List<ThreadByViewWrapper> threadsByProj = threadsByProject.get(project);
    threadsByProj.add(new ThreadByViewWrapper(viewType, xthread));
  }

  public XThread findOrCreateThread(IProject project, IXSim sim, ThreadByViewType viewType) {
    List<ThreadByViewWrapper> wrapperList = threadsByProject.get(project);
    if (wrapperList == null) {
      wrapperList = new ArrayList<>();
      threadsByProject.put(project, wrapperList);
    }

    for (ThreadByViewWrapper wrapper : wrapperList) {
      if (wrapper.getViewType() == viewType) {
        return wrapper.getThread();
      }
    }

    XThreadDefinition definition = sim.createThread(null, null, new ParserPath(""), null,
        XThreadDefinition.ThreadKind.NONE);

    XThread newThread = new XThread(definition, 1, -2, null, sim.getThreadScheduler(), null);

    definition.attachThread(newThread, false);
    
    addWrapper(project, newThread, viewType);

    return newThread;
  }

  public void clear() {
    threadsByProject.clear();
  }
}
