package ro.evvono.dvt.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Stream;

/**
 * Deletes registered files and directories (with all they hold) when the program exits.
 */
public enum DVTDeleteOnExit {
	INSTANCE;

	/**
	 * Each path is kept once and deleted in the order it was first registered.
	 */
	private final Set<Path> paths = new LinkedHashSet<Path>();
	private boolean hookAdded;

	public synchronized void registerFile(File file) {
		registerPath(file.toPath());
	}

	public synchronized void registerPath(Path path) {
		paths.add(path.toAbsolutePath());
		// The hook is added once, on the first registration.
		if (!hookAdded) {
			hookAdded = true;
			Runtime.getRuntime().addShutdownHook(new Thread(this::deleteAll, "DVT delete on exit"));
		}
	}

	/**
	 * Holding the lock keeps registrations from changing the set while it is walked.
	 */
	private synchronized void deleteAll() {
		for (Path path : paths) {
			// A path already gone is skipped.
			if (!Files.exists(path))
				continue;
			try (Stream<Path> walk = Files.walk(path)) {
				// children before their directories
				walk.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			} catch (IOException e) {
				// the program is exiting; what cannot be deleted stays
			}
		}
	}
}
