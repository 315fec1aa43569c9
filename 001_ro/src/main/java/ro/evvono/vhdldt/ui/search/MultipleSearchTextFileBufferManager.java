package ro.evvono.vhdldt.ui.search;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBufferManager;
import org.eclipse.core.filebuffers.LocationKind;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/**
 * 
 * Will keep track for managed files
 *
 */
public class MultipleSearchTextFileBufferManager {

    /**
     * State is static, so one activate/deactivate cycle covers every caller in the process, and
     * calls must strictly alternate or an exception is thrown.
     */
    private static boolean fActive = false;

    /**
     * keep track of the connected files
     */
    private static Collection<IPath> fManagedFiles = new ArrayList<IPath>();


    /**
     * Activates the multiple text search manager
     */
    public static void activate() {
        if (fActive) {
            throw new IllegalStateException("MultipleSearchTextFileBufferManager already activated!"); //$NON-NLS-1$
        }
        // Once active, manage() records paths until deactivate() runs.
        fActive= true;
    }

    /**
     * Deactivates the multiple text search manager. Disconnects all files.
     * @throws CoreException 
     */
    public static void deactivate() throws CoreException {
        if (!fActive) {
            throw new IllegalStateException("MultipleSearchTextFileBufferManager already de-activated!"); //$NON-NLS-1$
        }
        // The flag is cleared before the buffer manager is looked up, so a missing FileBuffers
        // plugin still leaves the manager inactive, with its recorded paths kept.
        fActive= false;
        ITextFileBufferManager manager = FileBuffers.getTextFileBufferManager();
        if (manager == null) {
            throw new IllegalStateException("FileBuffers plugin not active!"); //$NON-NLS-1$
        }

        // A failing disconnect throws out of the loop before clear(), so the remaining paths stay
        // recorded.
        for (IPath file : fManagedFiles) {
            manager.disconnect(file, LocationKind.NORMALIZE, null);
        }
        fManagedFiles.clear();
    }

    /**
     * Adds file to the file buffer manager. If the manager is not active, the file is not managed and returns false.
     * @param fullPath the path of the file
     * @return Returns <code>true</code> if the multiple text search manager is active and the file is added to be 
     *         managed. Otherwise <code>false</code> is returned and no buffer is created for the file.
     */
    public static boolean manage(IPath fullPath) {
        if (fActive) {
            // Duplicates are kept, so a path managed twice is disconnected twice on deactivate.
            fManagedFiles.add(fullPath);
        }

        return fActive;
    }

    /**
     * Returns <code>true</code> if the file is already managed (connected) by the multiple text search manager.
     * @param fullPath the path of the file
     */
    public static boolean isAlreadyConnected(IPath fullPath) {
        return fManagedFiles.contains(fullPath);
    }
}
