package ro.evvono.vlogdt.ui.search;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBufferManager;
import org.eclipse.core.filebuffers.LocationKind;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/**
 * Keeps track of the text file buffers connected during a search over multiple files, so that they are
 * disconnected only once the entire search is finished.
 */
public class MultipleSearchTextFileBufferManager {
	/**
	 * Whether currently in a search for multiple files (only during which this class is functional).
	 */
	private static boolean activated = false;

	/**
	 * Save the 'connected' IPaths until the end of search
	 */
	private static Collection<IPath> trackedPaths = new ArrayList<>();

	/**
	 * Starts 'tracking' from now on. Throws if already activated.
	 */
	public static void activate() {
		// State is static, so only one multi-file search can track buffers at a time; nested
		// activation throws.
		if (activated) {
			throw new IllegalStateException("MultipleSearchTextFileBufferManager already activated!");
		}

		activated = true;
	}

	/**
	 * Throws if already de-activated, otherwise disconnect all the files that were being tracked,
	 * reset internal status and stop any further 'tracking'.
	 */
	public static void deactivate() throws CoreException {
		if (!activated) {
			throw new IllegalStateException("MultipleSearchTextFileBufferManager already de-activated!");
		}

		// The flag is cleared before disconnecting, so if a disconnect throws, tracked paths stay
		// in the list and a later activation still sees them.
		activated = false;

		ITextFileBufferManager bufferManager = FileBuffers.getTextFileBufferManager();
		if (bufferManager == null) {
			throw new IllegalStateException("FileBuffers plugin not active!");
		}

		for (IPath path : trackedPaths) {
			bufferManager.disconnect(path, LocationKind.NORMALIZE, null);
		}

		trackedPaths.clear();
	}

	/**
	 * Info about filePaths that are supposed to be disconnected after this whole search is finished.
	 * @param path the path to disconnect at the end of the search
	 * @return if {@code true} it means tracking was performed successfully, that is we are inside a
	 * 		   part that requires multiple text files buffering.
	 */
	public static boolean trackPath(IPath path) {
		// Outside an active search nothing is recorded, and false tells the caller to disconnect
		// the buffer itself.
		if (activated) {
			trackedPaths.add(path);
		}

		return activated;
	}
}
