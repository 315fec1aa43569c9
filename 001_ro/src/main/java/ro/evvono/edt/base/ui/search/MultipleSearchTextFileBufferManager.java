package ro.evvono.edt.base.ui.search;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBufferManager;
import org.eclipse.core.filebuffers.LocationKind;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/**
 * Helper class that keeps track of the paths connected to file buffers while it is active and disconnects them from the
 * ITextFileBufferManager on deactivation.
 */
public class MultipleSearchTextFileBufferManager {
	/**
	 * State is static, so only one activation can be open at a time in the whole process; a nested
	 * activation throws.
	 */
	private static boolean active = false;
	private static Collection<IPath> connectedPaths = new ArrayList<IPath>();

	/**
	 * Activates the MultipleSearchTextFileBufferManager. Used to allow later on the same instance to connect paths to file
	 * buffers.
	 */
	public static void activate() {
		if (active) {
			throw new IllegalStateException("MultipleSearchTextFileBufferManager already activated!");
		}
		active = true;
	}

	/**
	 * Deactivates the MultipleSearchTextFileBufferManager. Will disconnect all the paths that were connected.
	 */
	public static void deactivate() throws CoreException {
		// The flag is cleared before disconnecting, so if a disconnect throws, the remaining paths
		// are never disconnected and stay in the list.
		if (!active) {
			throw new IllegalStateException("MultipleSearchTextFileBufferManager already de-activated!");
		}
		active = false;

		ITextFileBufferManager fileBufferManager = FileBuffers.getTextFileBufferManager();
		if (fileBufferManager == null) {
			throw new IllegalStateException("FileBuffers plugin not active!");
		}

		for (IPath curentPath : connectedPaths) {
			// Every registered path gets exactly one disconnect, so a caller should register a
			// path once for each connect it makes.
			fileBufferManager.disconnect(curentPath, LocationKind.NORMALIZE, null);
		}

		connectedPaths.clear();
	}

	/**
	 * Register a path in the list of paths that were connected to buffers. If the MultipleSearchTextFileBufferManager is
	 * currently deactivated it returns <b>false</b>, to notify the fact that it shouldn't connect the path to a buffer.
	 *
	 * @param path
	 *            The path that will need to be disconnected at the deactivation of the
	 *            {@link MultipleSearchTextFileBufferManager} .
	 * @return <b>true</b> if the path was registered successfully
	 */
	public static boolean registerPath(IPath path) {
		// While inactive, nothing is recorded and false tells the caller not to connect a buffer
		// it would have to release itself.
		if (active) {
			connectedPaths.add(path);
		}

		return active;
	}
}
