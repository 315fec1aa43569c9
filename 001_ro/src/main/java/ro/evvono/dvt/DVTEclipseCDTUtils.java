package ro.evvono.dvt;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Helpers for the CDT settings of a project.
 */
public enum DVTEclipseCDTUtils {
	INSTANCE;

	/**
	 * Copies the project's ".cproject" (its CDT settings) to ".cproject.bak" beside it, replacing
	 * an older copy. A project without ".cproject" is left as it is.
	 */
	public void backupDotCProjectFile(IProject project, IProgressMonitor monitor) {
		IPath location = project.getLocation();
		// getLocation answers null when the project's location cannot be determined, and then
		// there is nothing to copy.
		if (location == null) {
			return;
		}
		File cproject = new File(location.toFile(), ".cproject");
		if (!cproject.isFile()) {
			return;
		}
		try {
			// COPY_ATTRIBUTES keeps the original's attributes, such as timestamps, on the backup.
			// The monitor is not used.
			Files.copy(cproject.toPath(), new File(location.toFile(), ".cproject.bak").toPath(),
					StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
		} catch (IOException e) {
			// A failed copy is only logged; the caller is not told.
			DVTLogger.INSTANCE.logError(e);
		}
	}
}
