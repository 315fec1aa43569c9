/*
 * Abstract base for managers that clean, reparse and compile projects and files: subclasses supply
 * those operations, and this class keeps two listener registries along with the methods that
 * notify them. Reparse listeners and build listeners each sit in their own list, behind their own
 * lock object. Every fire method copies its list while holding the lock, then calls the listeners
 * on that copy outside the lock. A listener may therefore add or remove listeners during a
 * callback without disturbing the loop or blocking other threads. The mixed-language fire methods
 * reach only the build listeners that also implement IDVTMixedLangBuildListener.
 */
package ro.evvono.dvt.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.ChecksKindWrapper;
import ro.evvono.dvt.model.floatingwidgets.DVTFNotificationProvider;
import ro.evvono.dvt.model.floatingwidgets.FIncrementalDirtyFile;
import ro.evvono.dvt.model.floatingwidgets.FIncrementalNotificationTracker;
import ro.evvono.dvt.model.floatingwidgets.FNotificationDirtyReason;
import ro.evvono.dvt.ui.preferences.PreferenceUtils;

public abstract class DVTModelManager {

	public abstract int getBuildState();

	/**
	 * Managers are dispatched in ascending priority; one that gives none comes first.
	 */
	public int getPriority() {
		return 0;
	}

	public abstract void cleanProject(IProject project);

	/**
	 * By default the waitIfNotReady flag is ignored and the call is just a reparse of the project;
	 * a subclass that can wait must override this.
	 */
	public void updateProject(IProject project, boolean waitIfNotReady) {
		reparseProject(project);
	}

	public abstract void reparseProject(IProject project);

	public abstract void cleanFile(IFile file);

	public abstract void cleanFileInfo(DVTFileInfo info);

	public abstract void reparseProjectForced(IProject projectName, boolean waitIfNotReady);

	public abstract void compileFile(IProgressMonitor progressMonitor, FileCompileInfo compileFile, IDocument document, boolean reportErrorsOnTime);

	public abstract void reparseFile(IFile file);

	///////////////////////////////////////////////////////////
	// reparse listeners

	private List<IDVTReparseListener> reparseListeners = new ArrayList<IDVTReparseListener>();
	/**
	 * Guards reparseListeners only; build listeners use buildLock, so registering in one registry
	 * never waits on the other.
	 */
	private final Object reparseLock = new Object();

	/**
	 * The list keeps duplicates, so a listener added twice is notified twice per event.
	 */
	public void addReparseListener(IDVTReparseListener listener) {
		synchronized (reparseLock) {
			reparseListeners.add(listener);
		}
	}

	/**
	 * Removes only the first matching entry, so a listener added twice stays registered once;
	 * removing one that was never added does nothing.
	 */
	public void removeReparseListener(IDVTReparseListener listener) {
		synchronized (reparseLock) {
			reparseListeners.remove(listener);
		}
	}

	/**
	 * Each file is reported to every listener with its current errors, warnings and tasks, and
	 * only after all listeners have seen it are its errors and warnings cleared; tasks stay on the
	 * file. With two listeners and files A and B, the calls run A to listener 1, A to listener 2,
	 * clear A, then the same for B.
	 */
	public void fireReparseFiles(int state, int incremental, List<IDVTFile> files) {
		List<IDVTReparseListener> listeners = new ArrayList<IDVTReparseListener>();
		synchronized (reparseLock) {
			listeners.addAll(reparseListeners);
		}
		// A null or empty list ends here without calling any listener.
		if (files == null || files.isEmpty()) {
			return;
		}
		for (IDVTFile file : files) {
			// An entry with no file, no underlying IFile or no location is skipped; later files in
			// the list are still reported.
			if (file == null || file.getFile() == null || file.getFile().getLocation() == null) {
				continue;
			}
			for (IDVTReparseListener listener : listeners) {
				listener.reparseDone(state, incremental, file.getFile(), file.getCompileErrors(), file.getCompileWarnings(), file.getCompileTasks());
			}
			// Clearing must wait until the inner loop ends; done inside it, later listeners would
			// receive the cleared values.
			file.setCompileErrors(null);
			file.setCompileWarnings(null);
		}
	}

	/**
	 * The project itself is passed as the resource, with incremental 0 and null error, warning and
	 * task collections.
	 */
	public void fireReparseProject(int state, IProject project) {
		List<IDVTReparseListener> listeners = new ArrayList<IDVTReparseListener>();
		synchronized (reparseLock) {
			listeners.addAll(reparseListeners);
		}
		for (IDVTReparseListener listener : listeners) {
			listener.reparseDone(state, 0, project, null, null, null);
		}
	}

	/**
	 * A null file yields an empty list, which fireReparseFiles returns on at once, so no listener
	 * is called.
	 */
	public void fireReparseFile(int state, int incremental, IDVTFile file) {
		List<IDVTFile> files = new ArrayList<IDVTFile>(1);
		if (file != null) {
			files.add(file);
		}
		fireReparseFiles(state, incremental, files); 
	}

	///////////////////////////////////////////////////////////
	// files build listeners

	private List<IDVTBuildListener> buildListeners = new ArrayList<IDVTBuildListener>();
	private final Object buildLock = new Object();

	public void addBuildListener(IDVTBuildListener listener) {
		synchronized (buildLock) {
			buildListeners.add(listener);
		}
	}

	public void removeBuildListener(IDVTBuildListener listener) {
		synchronized (buildLock) {
			buildListeners.remove(listener);
		}
	}

	/**
	 * Listeners receive the two-argument clean, whose default in IDVTBuildListener drops the flag
	 * and calls the one-argument clean.
	 */
	protected void fireProjectClean(IDVTProject project, boolean b) {
		List<IDVTBuildListener> listeners = new ArrayList<IDVTBuildListener>();
		synchronized (buildLock) {
			listeners.addAll(buildListeners);
		}
		for (IDVTBuildListener listener : listeners) {
			listener.clean(project, b);
		}
	}

	protected void fireFileClean(IDVTFile file) {
		List<IDVTBuildListener> listeners = new ArrayList<IDVTBuildListener>();
		synchronized (buildLock) {
			listeners.addAll(buildListeners);
		}
		for (IDVTBuildListener listener : listeners) {
			listener.clean(file);
		}
	}

	public void fireFullBuild(DVTFileInfo info) {
		List<IDVTBuildListener> listeners = new ArrayList<IDVTBuildListener>();
		synchronized (buildLock) {
			listeners.addAll(buildListeners);
		}
		for (IDVTBuildListener listener : listeners) {
			listener.fullBuild(info);
		}
	}

	protected void firePostIncrementalBuild(DVTFileInfo info) {
		List<IDVTBuildListener> listeners = new ArrayList<IDVTBuildListener>();
		synchronized (buildLock) {
			listeners.addAll(buildListeners);
		}
		for (IDVTBuildListener listener : listeners) {
			listener.postIncrementalBuild(info);
		}
	}

	protected void fireIncrementalBuild(DVTFileInfo info) {
		List<IDVTBuildListener> listeners = new ArrayList<IDVTBuildListener>();
		synchronized (buildLock) {
			listeners.addAll(buildListeners);
		}
		for (IDVTBuildListener listener : listeners) {
			listener.incrementalBuild(info);
		}
	}

	protected void firePostFullBuild(IDVTProject project, boolean reset) {
		List<IDVTBuildListener> listeners = new ArrayList<IDVTBuildListener>();
		synchronized (buildLock) {
			listeners.addAll(buildListeners);
		}
		for (IDVTBuildListener listener : listeners) {
			listener.postFullBuild(project, reset);
		}
	}

	protected void fireFileRemove(IDVTFile file) {
		List<IDVTBuildListener> listeners = new ArrayList<IDVTBuildListener>();
		synchronized (buildLock) {
			listeners.addAll(buildListeners);
		}
		for (IDVTBuildListener listener : listeners) {
			listener.remove(file);
		}
	}

	/**
	 * Build listeners that do not implement IDVTMixedLangBuildListener are skipped; the map of
	 * FileCompileInfo sets grouped by language is passed as given to every matching listener.
	 */
	public void fireMixedIncrementalBuild(IProject project, Map<LanguageKind, Set<FileCompileInfo>> nATmap) {
		List<IDVTBuildListener> listeners = new ArrayList<>();
		synchronized (buildLock) {
			listeners.addAll(buildListeners);
		}
		for (IDVTBuildListener listener : listeners) {
			if (listener instanceof IDVTMixedLangBuildListener) {
				((IDVTMixedLangBuildListener) listener).postIncrementalBuild(project, nATmap);
			}
		}
	}

	/**
	 * Same filter as fireMixedIncrementalBuild; the namespaces set travels with the map to each
	 * matching listener.
	 */
	public void fireMixedIncrementalBuildPreElab(IProject project, Map<LanguageKind, Set<FileCompileInfo>> nATmap, Set<String> namespaces) {
		List<IDVTBuildListener> listeners = new ArrayList<>();
		synchronized (buildLock) {
			listeners.addAll(buildListeners);
		}
		for (IDVTBuildListener listener : listeners) {
			if (listener instanceof IDVTMixedLangBuildListener) {
				((IDVTMixedLangBuildListener) listener).postMixedLangIncrementalBuildPreElab(project, nATmap, namespaces);
			}
		}
	}

	/**
	 * IDVTMixedLangBuildListener gives this callback an empty default, so matching listeners that
	 * do not override it are reached but do nothing.
	 */
	public void fireMixedIncrementalBuildPostElab(IProject project, Map<LanguageKind, Set<FileCompileInfo>> nATmap, Set<String> namespaces) {
		List<IDVTBuildListener> listeners = new ArrayList<>();
		synchronized (buildLock) {
			listeners.addAll(buildListeners);
		}
		for (IDVTBuildListener listener : listeners) {
			if (listener instanceof IDVTMixedLangBuildListener) {
				((IDVTMixedLangBuildListener) listener).postMixedLangIncrementalBuildPostElab(project, nATmap, namespaces);
			}
		}
	}

	public void fireBuildConfigIncrementalBuild(IProject project) {
		List<IDVTBuildListener> listeners = new ArrayList<>();
		synchronized (buildLock) {
			listeners.addAll(buildListeners);
		}
		for (IDVTBuildListener listener : listeners) {
			if (listener instanceof IDVTMixedLangBuildListener) {
				((IDVTMixedLangBuildListener) listener).postBuildConfigIncrementalBuild(project);
			}
		}
	}

	public void fireMixedFullBuildPreElab(IProject project) {
		List<IDVTBuildListener> listeners = new ArrayList<>();
		synchronized (buildLock) {
			listeners.addAll(buildListeners);
		}
		for (IDVTBuildListener listener : listeners) {
			if (listener instanceof IDVTMixedLangBuildListener) {
				((IDVTMixedLangBuildListener) listener).postMixedLangFullBuildPreElab(project);
			}
		}
	}

	/**
	 * This callback also has an empty default, unlike the full-build pre-elaboration one, which
	 * every IDVTMixedLangBuildListener must implement.
	 */
	public void fireMixedFullBuildPostElab(IProject project) {
		List<IDVTBuildListener> listeners = new ArrayList<>();
		synchronized (buildLock) {
			listeners.addAll(buildListeners);
		}
		for (IDVTBuildListener listener : listeners) {
			if (listener instanceof IDVTMixedLangBuildListener) {
				((IDVTMixedLangBuildListener) listener).postMixedLangFullBuildPostElab(project);
			}
		}
	}

	/**
	 * Extended checks go only to mixed-language listeners; the ChecksKindWrapper is forwarded as
	 * given.
	 */
	public void fireExtendedChecks(IProject project, ChecksKindWrapper buildKind) {
		List<IDVTBuildListener> listeners = new ArrayList<>();
		synchronized (buildLock) {
			listeners.addAll(buildListeners);
		}
		for (IDVTBuildListener listener : listeners) {
			if (listener instanceof IDVTMixedLangBuildListener) {
				((IDVTMixedLangBuildListener) listener).performExtendedChecks(project, buildKind);
			}
		}
	}

	/**
	 * With addFile true the file is registered with the tracker as dirty for reason PARSE_TIMEOUT,
	 * together with the notification provider; with addFile false it is removed. The preference is
	 * read only on the add path, so when canceling of ongoing incremental builds is enabled an add
	 * does nothing while a remove still runs.
	 */
	protected void trackDirtyFile(DVTFNotificationProvider notificationProvider, IProject project, IFile file, boolean addFile) {
		if (addFile) {
			if (PreferenceUtils.INSTANCE.getBoolean("ro.evvono.dvt.CANCEL_ONGOING_INCREMENTAL_ENABLE")) {
				// dirty files are not tracked when canceling ongoing incremental builds is enabled
				return;
			}
			FIncrementalNotificationTracker.INSTANCE.addDirtyResource(project, new FIncrementalDirtyFile(file, FNotificationDirtyReason.PARSE_TIMEOUT,
					notificationProvider));
		} else {
			FIncrementalNotificationTracker.INSTANCE.removeDirtyResource(project, file);
		}
	}

}
