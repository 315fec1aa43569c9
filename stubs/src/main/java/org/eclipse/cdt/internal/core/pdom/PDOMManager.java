package org.eclipse.cdt.internal.core.pdom;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.cdt.core.index.IIndex;
import org.eclipse.cdt.core.index.IIndexManager;
import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.runtime.CoreException;

/**
 * Stand-in for Eclipse CDT's PDOMManager (org.eclipse.cdt.core, not on Maven Central): keeps the C
 * index of each project, builds it on first use and again after {@link #reindex(ICElement)}.
 * Indexing runs in the calling thread for a first use and in a background thread for a reindex;
 * the indexer is idle when no build runs.
 */
public class PDOMManager implements IIndexManager {

	private final Map<String, PDOM> fIndexes = new HashMap<>();
	private final Map<String, Thread> fBuilds = new HashMap<>();

	@Override
	public IIndex getIndex(ICProject project) throws CoreException {
		return getPDOM(project);
	}

	/**
	 * The projects a project depends on are not indexed apart: its index is the same with or
	 * without {@link #ADD_DEPENDENCIES}.
	 */
	@Override
	public IIndex getIndex(ICProject project, int options) throws CoreException {
		// The options are ignored here, unlike in CDT, where ADD_DEPENDENCIES also brings in the
		// indexes of referenced projects.
		return getPDOM(project);
	}

	/**
	 * @return the index of the project, built now when there is none yet
	 */
	public PDOM getPDOM(ICProject project) {
		String name = project.getElementName();
		Thread build;
		synchronized (this) {
			build = fBuilds.get(name);
		}
		if (build != null) {
			try {
				build.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		synchronized (this) {
			PDOM pdom = fIndexes.get(name);
			if (pdom == null) {
				pdom = new PDOMIndexer(project).index();
				fIndexes.put(name, pdom);
			}
			return pdom;
		}
	}

	@Override
	public synchronized boolean isIndexerIdle() {
		fBuilds.values().removeIf(build -> !build.isAlive());
		return fBuilds.isEmpty();
	}

	@Override
	public void reindex(ICElement element) {
		if (element == null || element.getCProject() == null) {
			return;
		}
		ICProject project = element.getCProject();
		String name = project.getElementName();
		synchronized (this) {
			fIndexes.remove(name);
			Thread build = new Thread(() -> {
				PDOM pdom = new PDOMIndexer(project).index();
				synchronized (PDOMManager.this) {
					fIndexes.put(name, pdom);
				}
			}, "C/C++ indexer: " + name);
			build.setDaemon(true);
			fBuilds.put(name, build);
			build.start();
		}
	}

	/**
	 * Forgets the index of a project that is going away.
	 */
	public synchronized void removeProject(String name) {
		fIndexes.remove(name);
	}
}
