/*
 * Process-wide broadcaster of build events. Producers call the fire methods for a full,
 * incremental or clean build, and each event is passed to every registered listener. Model updates
 * go only to listeners that are also IDVTXModelManager. The listener set is backed by
 * ConcurrentHashMap, so listeners can be added or removed while an event is being sent without a
 * ConcurrentModificationException.
 */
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

public class BuildEventManager {
	
	private static volatile BuildEventManager instance;
	private static final Object instanceLock = new Object();

	/**
	 * Double-checked locking: the volatile field makes a fully built instance visible to other
	 * threads, and the lock ensures only one instance is created.
	 */
	public static BuildEventManager getInstance() {
		if (instance == null) {
			synchronized (instanceLock) {
				if (instance == null) {
					instance = new BuildEventManager();
				}
			}
		}
		return instance;
	}

	/**
	 * The set holds no duplicates and, being backed by ConcurrentHashMap, rejects a null listener;
	 * iteration does not fail on changes made during it.
	 */
	private final Set<IBuildEventManagerListener> listeners = Collections
			.newSetFromMap(new ConcurrentHashMap<IBuildEventManagerListener, Boolean>());

	public boolean hasListener(IBuildEventManagerListener listener) {
		return listeners.contains(listener);
	}

	public void addListener(IBuildEventManagerListener listener) {
		listeners.add(listener);
	}

	public void removeListener(IBuildEventManagerListener listener) {
		listeners.remove(listener);
	}

	public void fireFullBuild(IProject project) {
		for (IBuildEventManagerListener listener : listeners) {
			listener.notifyFullBuild(project);
		}
	}

	public void fireIncrementalBuild(IProject project, Map<LanguageKind, Set<FileCompileInfo>> deltaData,
			Set<String> changedSetOfFiles) {
		for (IBuildEventManagerListener listener : listeners) {
			listener.notifyIncrementalBuild(project, deltaData, changedSetOfFiles);
		}
	}

	public void fireCleanBuild(IProject project) {
		for (IBuildEventManagerListener listener : listeners) {
			listener.notifyCleanBuild(project);
		}
	}
	
	/**
	 * Listeners that are not IDVTXModelManager are skipped; forwardUpdateEvent below does the
	 * same.
	 */
	public void notifyModelUpdate(IProject project, @SuppressWarnings("rawtypes") XUpdateEvent event) {
	    for (IBuildEventManagerListener listener : listeners) {
	        if (listener instanceof IDVTXModelManager) {
	            ((IDVTXModelManager)listener).applyUpdate(project, event);
	        }
		}
        
	}
	

  public void forwardUpdateEvent(IProject project, XUpdateEvent elem) {
    for (IBuildEventManagerListener listener : listeners)
      if(listener instanceof IDVTXModelManager)  ((IDVTXModelManager)listener).applyUpdate(project, elem);
  }
}
