/*
 * Records which files incremental compiles and lints have reported for each project, and lets a
 * caller wait until a given list of files appears in those records. startListening clears both
 * maps and stamps the start time. The notify methods record files only while listening is on.
 * waitForIncremental polls the records every 100 ms and always turns listening off when it
 * returns. startListening must therefore be called before the build whose results are awaited, and
 * again before each new wait. All callers share one set of records, because the enum is a
 * singleton.
 */
package ro.evvono.dvt.ai.build.incremental;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.ai.AIPathUtils;
import ro.evvono.dvt.ai.AIUtils;
import ro.evvono.dvt.ai.model.WaitForIncrementalResult;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.VerissimoChecksKind;
import ro.evvono.dvt.buildconfig.VerissimoCompilationChecks;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.startup.core.DVTLogger;

public enum AIIncrementalBuildManager {
	INSTANCE;

	private static final long POLLING_INTERVAL_MILLIS = 100;
	/**
	 * Maps each project to the paths reported by incremental compiles. The values are concurrent
	 * key sets, so notifications can add paths while waitForIncremental iterates over them.
	 */
	private Map<IProject, Set<String>> projToIncrementallyCompFiles = new ConcurrentHashMap<>();
	private Map<IProject, Set<String>> projToIncrementallyLintFiles = new ConcurrentHashMap<>();

	/**
	 * Volatile, so a change made by startListening or stopListening is seen by notifications
	 * running on other threads.
	 */
	private volatile boolean listeningForIncrementals;

	/**
	 * The deadline in waitForIncremental is measured from this value, not from the wait call. For
	 * example, with startTime 10000 and a 5000 ms timeout, the deadline is 15000, so any time
	 * between startListening and the wait counts against the timeout.
	 */
	private long startTime;

	/**
	 * Returns SUCCESS once every relevant file has been reported, TIMEOUT at the deadline,
	 * CANCELLED when isCanceled says so, and INTERNAL_ERROR if the sleep is interrupted. A null
	 * projectPath uses the selected project.
	 */
	public WaitForIncrementalResult waitForIncremental(List<String> filePaths, String projectPath, int noLintTimeoutMil,
			int withLintTimeoutMil, BooleanSupplier isCanceled) {
		try {
			IProject project = projectPath == null ? AIUtils.getInstance().getSelectedProject()
					: AIUtils.getInstance().getProjectByPath(projectPath);
			VerissimoCompilationChecks lintChecks = BuildConfigManager.getVerissimoChecks(project);
			// Lint waiting applies only when the project's checks include INCREMENTAL_BUILD. In
			// that case each file needs both a compile report and a lint report, and the with-lint
			// timeout is used.
			boolean waitForLints = lintChecks != null
					&& lintChecks.getChecksKind().contains(VerissimoChecksKind.INCREMENTAL_BUILD);
			long when = startTime + (waitForLints ? withLintTimeoutMil : noLintTimeoutMil);

			if (isCanceled != null && isCanceled.getAsBoolean()) {
				return WaitForIncrementalResult.CANCELLED;
			}

			// normalize all file paths to absolute paths and only keep the
			// files which are compiled in the project
			Set<String> remaining = filePaths.stream()
					.map(p -> AIPathUtils.INSTANCE.normalizeAndMakePathAbsolute(p, project))
					.filter(p -> isFileCompiled(project, p)).collect(Collectors.toSet());

			// Files that are not among the project's compiled files are dropped first, so a list
			// containing none of them succeeds without waiting.
			if (remaining.isEmpty()) {
				return WaitForIncrementalResult.SUCCESS;
			}
			while (System.currentTimeMillis() < when) {
				if (isCanceled != null && isCanceled.getAsBoolean()) {
					return WaitForIncrementalResult.CANCELLED;
				}
				// Files that are already satisfied are removed, so each later pass checks only the
				// files still missing.
				Iterator<String> it = remaining.iterator();
				while (it.hasNext()) {
					String next = it.next();
					boolean lintsOkAndCompiled = waitForLints && wasFileIncrementallyLinted(project, next)
							&& wasFileIncrementallyCompiled(project, next);
					// At most one of the two conditions can hold, because waitForLints decides
					// which rule applies.
					boolean compiledOk = !waitForLints && wasFileIncrementallyCompiled(project, next);
					if (lintsOkAndCompiled || compiledOk) {
						it.remove();
					}
				}
				if (remaining.isEmpty()) {
					return WaitForIncrementalResult.SUCCESS;
				}
				try {
					Thread.sleep(POLLING_INTERVAL_MILLIS);
				} catch (InterruptedException e) {
					DVTLogger.INSTANCE.logError(e);
					return WaitForIncrementalResult.INTERNAL_ERROR;
				}
			}
			return WaitForIncrementalResult.TIMEOUT;
		} finally {
			// Listening is turned off on every exit path, including exceptions. Later reports are
			// ignored until startListening runs again.
			stopListening();
		}
	}

	/**
	 * Does nothing for a null or empty list. Any failure is logged and not rethrown, so the caller
	 * gets no signal that it failed.
	 */
	public void forceIncrementalBuild(List<String> incrementalBuildFiles) {
		if (incrementalBuildFiles == null || incrementalBuildFiles.isEmpty()) {
			return;
		}
		try {
			AIUtils.getInstance().forceIncremental(new HashSet<>(incrementalBuildFiles));
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	public void notifyIncrementalBuildDone(IProject prj, List<String> files) {
		if (listeningForIncrementals) {
			// compute creates the set atomically on a project's first report, so two concurrent
			// notifications cannot replace each other's set.
			projToIncrementallyCompFiles.compute(prj, (k, v) -> {
				if (v == null) {
					v = ConcurrentHashMap.newKeySet();
				}
				v.addAll(files);
				return v;
			});
		}
	}

	public void notifyIncrementalLintDone(IProject prj, List<String> files) {
		if (listeningForIncrementals) {
			projToIncrementallyLintFiles.compute(prj, (k, v) -> {
				if (v == null) {
					v = ConcurrentHashMap.newKeySet();
				}
				v.addAll(files);
				return v;
			});
		}
	}

	public void startListening() {
		listeningForIncrementals = true;
		// Clearing discards reports from earlier rounds, so a file compiled before this call does
		// not count toward the next wait.
		projToIncrementallyCompFiles.clear();
		projToIncrementallyLintFiles.clear();
		startTime = System.currentTimeMillis();
	}

	private void stopListening() {
		listeningForIncrementals = false;
	}

	/**
	 * Matches through pathsAreEqual instead of a set lookup, so different spellings of the same
	 * path still match. The cost grows with the number of files reported.
	 */
	private boolean wasFileIncrementallyCompiled(IProject prj, String file) {
		Set<String> files = projToIncrementallyCompFiles.get(prj);
		if (files == null) {
			return false;
		}
		for (String f : files) {
			if (AIPathUtils.INSTANCE.pathsAreEqual(f, prj, file, prj)) {
				return true;
			}
		}
		return false;
	}

	private boolean wasFileIncrementallyLinted(IProject prj, String file) {
		Set<String> files = projToIncrementallyLintFiles.get(prj);
		if (files == null) {
			return false;
		}
		for (String f : files) {
			if (AIPathUtils.INSTANCE.pathsAreEqual(f, prj, file, prj)) {
				return true;
			}
		}
		return false;
	}

	// returns true if the file is among the compiled files of the project
	private boolean isFileCompiled(IProject project, String file) {
		// A file counts if any single-language project's compiled-file set contains it. With no
		// mixed-language project the answer is false, so the file is filtered out of the wait.
		RfMixedLangProject rfMLProject = RfMixedLangManager.getInstance().getRfMixedLangProject(project, false);
		if (rfMLProject == null) {
			return false;
		}
		Collection<IRfSingleLangProject> slps = rfMLProject.getSingleLangProjects();
		for (IRfSingleLangProject slp : slps) {
			Set<ParserPath> compilUnitsFiles = slp.getCompiledFilesSet();
			if (compilUnitsFiles != null && compilUnitsFiles.contains(new ParserPath(file))) {
				return true;
			}
		}
		return false;
	}
}
