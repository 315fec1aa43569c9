package ro.evvono.dvt.altera.autoconfig;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.tcl.model.DVTDebugKind;
import ro.evvono.dvt.tcl.model.DVTTclUtils;

/**
 * Looks for the .qip files a file assigns but that were not found: each missing name (without
 * ".qip") gets the path of the first file of that name the walk meets; the walk stops when all are
 * found or the monitor is canceled.
 */
public class DVTQuartusMonitorFileVisitor extends SimpleFileVisitor<java.nio.file.Path> {

	private final String fileName;
	private final Map<String, IPath> missingQips;
	private final AlteraAutoconfigModel model;
	private final IProgressMonitor monitor;

	public DVTQuartusMonitorFileVisitor(String fileName, IPath compilationRoot, Map<String, IPath> missingQips,
			AlteraAutoconfigModel model, IProgressMonitor monitor) {
		this.fileName = fileName;
		this.missingQips = missingQips;
		this.model = model;
		this.monitor = monitor;
	}

	@Override
	public FileVisitResult visitFile(java.nio.file.Path file, BasicFileAttributes attrs) {
		// Checked for each file, so canceling stops the walk early.
		if (monitor != null && monitor.isCanceled()) {
			return FileVisitResult.TERMINATE;
		}
		String name = file.getFileName().toString();
		if (name.endsWith(".qip")) {
			// The key drops the suffix, e.g. fifo.qip gives fifo, to match how the missing names
			// are stored.
			String key = name.substring(0, name.length() - ".qip".length());
			// Only a name still mapped to null is filled, so the first file found wins and names
			// not in the map are ignored.
			if (missingQips.containsKey(key) && missingQips.get(key) == null) {
				missingQips.put(key, Path.fromOSString(file.toAbsolutePath().toString()));
				DVTTclUtils.printMessage("[Quartus] Found " + file + " for " + fileName, model.getProject(), 6,
						DVTDebugKind.QUARTUS_DEBUG_INFO, model.isVerbose());
			}
		}
		// The walk ends once no entry is null; an empty map stops it after the first file.
		return missingQips.containsValue(null) ? FileVisitResult.CONTINUE : FileVisitResult.TERMINATE;
	}

	@Override
	public FileVisitResult visitFileFailed(java.nio.file.Path file, IOException exc) {
		// A file or folder that cannot be read is skipped instead of failing the walk.
		return FileVisitResult.CONTINUE;
	}
}
