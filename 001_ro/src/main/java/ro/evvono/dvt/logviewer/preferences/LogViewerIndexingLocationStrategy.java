package ro.evvono.dvt.logviewer.preferences;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Objects;

import ro.evvono.dvt.logviewer.LogViewerConsole;
import ro.evvono.dvt.logviewer.LogViewerConst;
import ro.evvono.dvt.logviewer.LogViewerUtils;
import ro.evvono.dvt.ui.preferences.PrefConst;

/**
 * Defines the available strategies for determining where the LogViewer
 * indexing directories are created.
 */
public enum LogViewerIndexingLocationStrategy {
	
	/**
	 * Stores the index beside the log file and falls back to the global indexing root when the
	 * log's directory is missing or not writable; the boolean passed to indexingFileName is false
	 * only for the beside-the-file location.
	 */
	SAME_AS_FILE("Same as file") {
		
		@Override
		public Path resolveIndexingLocation(String absoluteFilePath) {
			if (absoluteFilePath == null) {
				return null;
			}
			
			Path parentDir = getParentDirectory(absoluteFilePath);
			if (isUsableLocation(parentDir)) {
				return parentDir.resolve(LogViewerConst.indexingFileName(absoluteFilePath, false));
			}
			
			if (parentDir != null) {
				LogViewerConsole.INSTANCE.logWarning(LogViewerConst.indexingLocationMissingMessage(parentDir.toString()));
			}
			
			// fallback to the default indexing root
			Path dvtRoot = LogViewerConst.indexingRootPath;
			// Returns null when neither the parent directory nor the indexing root can be written.
			if (!isUsableLocation(dvtRoot)) {
				return null;
			}
			LogViewerConsole.INSTANCE.logWarning(LogViewerConst.indexingLocationFallbackMessage(dvtRoot.toString()));
			return dvtRoot.resolve(LogViewerConst.indexingFileName(absoluteFilePath, true));
		}
	},
	
	/**
	 * Tries the user directory, then the indexing root, then the log's own directory, logging a
	 * warning before each fallback is used.
	 */
	CUSTOM("Custom") {
		
		@Override
		public Path resolveIndexingLocation(String absoluteFilePath) {
			// Assumes the preference getter never returns null, since trim() is called on its
			// result directly.
			String rawPath = PrefConst.getLogViewerIndexingLocationCustom().trim();
			String resolvedPath = LogViewerUtils.replaceSystemVariables(rawPath);
			
			Path directory;
			// A blank setting, or one that resolves to nothing, falls back to the indexing root as
			// the first candidate.
			if (resolvedPath != null && !resolvedPath.isEmpty()) {
				directory = Paths.get(resolvedPath);
			} else {
				directory = LogViewerConst.indexingRootPath;
			}
			
			if (isUsableLocation(directory)) {
				return directory.resolve(LogViewerConst.indexingFileName(absoluteFilePath, true));
			}
			if (directory != null) {
				LogViewerConsole.INSTANCE.logWarning(LogViewerConst.indexingLocationMissingMessage(directory.toString()));
			}
			
			// fallback to the default indexing root if it is not already being tried
			if (!Objects.equals(directory, LogViewerConst.indexingRootPath)) {
				Path dvtRoot = LogViewerConst.indexingRootPath;
				if (isUsableLocation(dvtRoot)) {
					LogViewerConsole.INSTANCE.logWarning(LogViewerConst.indexingLocationFallbackMessage(dvtRoot.toString()));
					return dvtRoot.resolve(LogViewerConst.indexingFileName(absoluteFilePath, true));
				}
			}
			
			// ultimate fallback to the parent directory
			Path parentDir = getParentDirectory(absoluteFilePath);
			// Reached only after both earlier candidates fail; a null path or a root-level file
			// yields no parent and hence null.
			if (!isUsableLocation(parentDir)) {
				return null;
			}
			LogViewerConsole.INSTANCE.logWarning(LogViewerConst.indexingLocationFallbackMessage(parentDir.toString()));
			return parentDir.resolve(LogViewerConst.indexingFileName(absoluteFilePath, false));
		}
	};
	
	private final String label;
	
	private LogViewerIndexingLocationStrategy(String label) {
		this.label = label;
	}
	
	@Override
	public String toString() {
		return label;
	}
	
	/**
	 * Resolves the location where the indexing artifacts for the given log
	 * file should be stored according to the current strategy.
	 * 
	 * @param absoluteFilePath absolute path of the log file being indexed
	 * @return location for the indexing artifacts, or <code>null</code> if no usable location is found
	 */
	public abstract Path resolveIndexingLocation(String absoluteFilePath);
	
	/**
	 * Treats a null path as unusable so callers can pass getParent() results straight through.
	 */
	private static boolean isUsableLocation(Path location) {
		if (location == null) {
			return false;
		}
		if (!LogViewerUtils.isWritable(location)) {
			return false;
		}
		return true;
	}
	
	/**
	 * Paths.get().getParent() returns null for a path with no parent, e.g. "/".
	 */
	private static Path getParentDirectory(String absoluteFilePath) {
		if (absoluteFilePath == null) {
			return null;
		}
		return Paths.get(absoluteFilePath).getParent();
	}
	
	/**
	 * Returns the strategy with the given label, or null if no such strategy
	 * exists.
	 * 
	 * @param label the value returned by {@link #toString()}
	 * @return matching strategy or <code>null</code>
	 */
	public static LogViewerIndexingLocationStrategy from(String label) {
		for (LogViewerIndexingLocationStrategy strategy : values()) {
			if (strategy.toString().equals(label)) {
				return strategy;
			}
		}
		return null;
	}
}
