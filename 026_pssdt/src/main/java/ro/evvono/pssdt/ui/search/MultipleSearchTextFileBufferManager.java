/*
 * Records file buffer paths in static, shared state while active, then disconnects each one from
 * the platform text file buffer manager on deactivation. Calls must follow the order activate, any
 * number of manage calls, then deactivate.
 */
package ro.evvono.pssdt.ui.search;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBufferManager;
import org.eclipse.core.filebuffers.LocationKind;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/**
 * Keeps a list of the files for which a text file buffer was created while
 * active, and disconnects them all on deactivation.
 */
public class MultipleSearchTextFileBufferManager {

	private static boolean fActive;
	/**
	 * A list, so a path managed twice is also disconnected twice.
	 */
	private static Collection<IPath> fManagedFiles;

	static {
		fManagedFiles = new ArrayList<IPath>();
	}

	public static void activate() {
		// Activation does not nest, so a second activate before deactivate throws.
		if (fActive) {
			throw new IllegalStateException("MultipleSearchTextFileBufferManager already activated!");
		}
		fActive = true;
	}

	public static void deactivate() throws CoreException {
		if (!fActive) {
			throw new IllegalStateException("MultipleSearchTextFileBufferManager already de-activated!");
		}
		fActive = false;

		ITextFileBufferManager joinManager = FileBuffers.getTextFileBufferManager();
		if (joinManager == null) {
			throw new IllegalStateException("FileBuffers plugin not active!");
		}
		for (IPath p : fManagedFiles) {
			joinManager.disconnect(p, LocationKind.NORMALIZE, null);
		}
		fManagedFiles.clear();
	}

	/**
	 * Returns false and records nothing while inactive, so the caller learns whether deactivate
	 * will disconnect this path.
	 */
	public static boolean manage(IPath location) {
		if (fActive) {
			fManagedFiles.add(location);
		}
		return fActive;
	}

}
