package ro.evvono.dvt.buildconfig;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigParser.AutoConfigParameters;
import ro.evvono.dvt.builders.DVTBuildConsole;

/**
 * Breadth-first scan of the auto-config scan roots: every directory of one depth is visited
 * before the next depth, so files near a root are given to the configs first. Files and
 * directories are handled as by the depth-first walk of {@link AutoConfig}: skipped paths,
 * already seen real paths and symbolic-link jumps beyond the limit are left out, and the scan
 * stops when the scan timer expires or the monitor is cancelled.
 */
public class AutoConfigFileScan {

	private final AutoConfigParameters parameters;
	private final IProgressMonitor monitor;
	private final DVTBuildConsole console;
	private final Map<LanguageKind, AutoConfig> configs;
	/**
	 * Zero or less means no directory that is a symbolic link is entered at all.
	 */
	private final int symlinkLimit;

	/** A directory to visit with the number of symbolic-link directories crossed to reach it */
	private static class Entry {
		final Path dir;
		/**
		 * Counts only the links above dir; dir itself is counted when it is polled from the queue.
		 */
		final int symlinks;

		Entry(Path dir, int symlinks) {
			this.dir = dir;
			this.symlinks = symlinks;
		}
	}

	public AutoConfigFileScan(AutoConfigParameters parameters, IProgressMonitor monitor, DVTBuildConsole console,
			Map<LanguageKind, AutoConfig> configs, int symlinkLimit) {
		this.parameters = parameters;
		this.monitor = monitor;
		this.console = console;
		this.configs = configs;
		this.symlinkLimit = symlinkLimit;
	}

	private boolean mustStop() {
		return AutoConfig.SCAN_TIMER.hasExpired() || monitor.isCanceled();
	}

	public void scan() {
		Deque<Entry> queue = new ArrayDeque<>();
		// Roots are already nested-free, so no directory is queued twice from two roots.
		for (Path root : getRoots()) {
			// A root that is missing or is a plain file is dropped without notice.
			if (Files.isDirectory(root)) {
				queue.add(new Entry(root, 0));
			}
		}
		while (!queue.isEmpty() && !mustStop()) {
			Entry entry = queue.poll();
			Path dir = entry.dir;
			IPath dirPath = org.eclipse.core.runtime.Path.fromOSString(dir.toString());
			if (AutoConfig.shouldSkipPath(dirPath, false)) {
				continue;
			}
			int symlinks = entry.symlinks;
			if (Files.isSymbolicLink(dir)) {
				symlinks++;
				// With a limit of 2, a directory reached through two linked directories is scanned
				// and one reached through a third is not.
				if (symlinkLimit <= 0 || symlinks > symlinkLimit) {
					continue;
				}
			}
			long startTime = System.currentTimeMillis();
			boolean debug = parameters.autoconfigDebugKind.contains(AutoconfigDebugKind.SCAN);
			if (debug) {
				console.println("Scanning " + dir.toString());
			}
			monitor.subTask(dir.toString());
			if (configs.containsKey(LanguageKind.VLOG)) {
				((AutoConfigVlog) configs.get(LanguageKind.VLOG)).addKnownFile(dir);
			}

			List<Path> children = new ArrayList<>();
			try (DirectoryStream<Path> stream = Files.newDirectoryStream(dir)) {
				for (Path child : stream) {
					children.add(child);
				}
			} catch (IOException | SecurityException e) {
				// an unreadable directory does not stop the scan
				continue;
			}
			// Sorting by name makes the order within a directory the same on every file system, so
			// the configs see files in a repeatable order.
			children.sort((p1, p2) -> p1.getFileName().toString().compareTo(p2.getFileName().toString()));
			for (Path child : children) {
				// Checked per child so that a huge directory cannot run past the timer; return
				// ends the whole scan, not just this directory.
				if (mustStop()) {
					return;
				}
				// Files.isDirectory follows links, so a linked directory is queued here and its
				// link is counted when it is visited.
				if (Files.isDirectory(child)) {
					queue.add(new Entry(child, symlinks));
				} else if (Files.isRegularFile(child)) {
					visitFile(child);
				}
			}
			if (debug) {
				console.println("Done " + dir.toString() + " [" + (System.currentTimeMillis() - startTime) + " ms]");
			}
		}
	}

	private void visitFile(Path file) {
		IPath realFile = null;
		// A symbolic-link file keeps realFile null, so it skips the seen check and is never passed
		// to processRealPath.
		if (!Files.isSymbolicLink(file)) {
			try {
				realFile = org.eclipse.core.runtime.Path.fromOSString(file.toRealPath().toString());
			} catch (IOException e) {
				return;
			}
		}
		IPath filePath = org.eclipse.core.runtime.Path.fromOSString(file.toString());
		// Each return below ends the visit for this config and every config after it in the map.
		for (AutoConfig config : configs.values()) {
			// a real path seen before was reached again through a symbolic link
			if (realFile != null && config.getSourceRoots() != null && config.getSourceRoots().contains(realFile)) {
				return;
			}
			if (AutoConfig.shouldSkipPath(filePath, true)) {
				return;
			}
			if (AutoConfig.matchesAnySuffix(file.getFileName().toString(), config.getExtensions())
					|| config.isSourceFile(filePath)) {
				config.processFile(filePath);
				if (realFile != null) {
					config.processRealPath(realFile);
				}
			} else {
				config.skipPath(filePath);
			}
		}
	}

	/** The scan roots, absolute and normalized, without those nested in another root */
	private List<Path> getRoots() {
		List<String> scanDirs = parameters.autoconfigScanDirs;
		List<Path> roots = new ArrayList<>();
		// No scan directories means no roots, and scan() does nothing.
		if (scanDirs == null) {
			return roots;
		}
		// Sorting puts a parent before anything under it, so a nested dir meets its root already
		// in the list.
		List<Path> dirs = scanDirs.stream().map(s -> Paths.get(s).toAbsolutePath().normalize()).sorted()
				.collect(Collectors.toList());
		for (Path dir : dirs) {
			// Path.startsWith compares whole name elements: /a/b is under /a, but /ab is not.
			if (roots.stream().noneMatch(root -> dir.startsWith(root))) {
				roots.add(dir);
			}
		}
		return roots;
	}
}
