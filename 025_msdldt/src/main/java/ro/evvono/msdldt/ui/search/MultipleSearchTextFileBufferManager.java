package ro.evvono.msdldt.ui.search;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBufferManager;
import org.eclipse.core.filebuffers.LocationKind;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/**
 * Manages text file buffer usage during a multiple buffer search operation.
 * <p>
 * Files managed are using location kind <code>LocationKind.NORMALIZE</code>.
 * </p>
 *
 * @see ITextFileBufferManager
 */
public class MultipleSearchTextFileBufferManager {
	
	/** Has this been activated? */
	private static boolean fActive = false;

	/** The files being managed as IPath elements. */
	private static Collection<IPath> fManagedFiles = new ArrayList<IPath>();

	/**
	 * Prepares a text file buffer manager instance for use in a search operation.
	 */
	public static void activate() {
		// Activation is not reentrant: a second activate before deactivate throws, since the state
		// is static and shared.
		if (fActive)
			throw new IllegalStateException("MultipleSearchTextFileBufferManager already activated!"); //$NON-NLS-1$

		fActive= true;
	}

	/**
	 * Resets the text file buffer manager instance after use and frees buffers.
	 * @throws CoreException If some files could not be freed by the underlying manager. 
	 */
	public static void deactivate() throws CoreException {
		if (!fActive)
			throw new IllegalStateException("MultipleSearchTextFileBufferManager already de-activated!"); //$NON-NLS-1$

		// The flag is cleared before disconnecting, so manage calls made during or after this
		// point are refused and not recorded.
		fActive= false;
		
		ITextFileBufferManager bm= FileBuffers.getTextFileBufferManager();
		if (bm == null)
			throw new IllegalStateException("FileBuffers plugin not active!"); //$NON-NLS-1$
		
		// Every recorded path is disconnected once per manage call, so a path recorded twice is
		// disconnected twice.
		for (IPath fullPath : fManagedFiles) {
			bm.disconnect(fullPath, LocationKind.NORMALIZE, null);
		}
		
		// Left uncleared, the next session would disconnect these paths again.
		fManagedFiles.clear();
	}

	/**
	 * Records the given file so that it is disconnected from the buffer manager on deactivation.
	 * 
	 * @param fullPath the full path of the file to be managed
	 * @return <code>true</code> if the given file can be managed, <code>false</code> otherwise
	 */
	public static boolean manage(IPath fullPath) {
		// Outside an active session nothing is recorded; the false return tells the caller to
		// release the buffer itself.
		if (fActive) {
			fManagedFiles .add(fullPath) ;
		}
		return fActive;
	}
}
