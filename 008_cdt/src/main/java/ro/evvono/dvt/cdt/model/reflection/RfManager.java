package ro.evvono.dvt.cdt.model.reflection;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.cdt.model.persistence.Persistence;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;

/**
 * @see RfMixedLangManager
 */
public class RfManager {

    /**
     * Must be volatile so the double-checked lock below never exposes a partly built instance.
     */
    private static volatile RfManager fInstance = null;
    private static final Object fSyncInstance = new Object();

    public static final RfManager getInstance() {
        if (fInstance == null){
            synchronized (fSyncInstance) {
                if (fInstance == null){
                fInstance = new RfManager();
                }
            }
        }

        return fInstance;
    }

    /**
     * Returns the C/C++ model of the project from the mixed language manager,
     * restoring it if needed
     */
    public final RfProject getRfProject(IProject project) {
        // Passing true lets the mixed-language manager restore the model from its persistence
        // files when it is not loaded; the cast assumes the entry for this nature is always an
        // RfProject.
        return (RfProject) RfMixedLangManager.getInstance().getRfSingleLangProject(project,
                "ro.evvono.dvt.cdt.cppnature", true);
    }

    /**
     * @see ro.evvono.dvt.model.reflection.RfMixedLangManager
     */
    public final RfProject getRfProjectWithoutRestore(IProject project) {
        // The same lookup without restoring, so it may return null when the model has not been
        // loaded yet.
        return (RfProject) RfMixedLangManager.getInstance().getRfSingleLangProject(project,
                "ro.evvono.dvt.cdt.cppnature", false);
    }

    /**
     * Returns persistence used to dump and load languages structures
     */
    public Persistence getPersistence(IProject project) {
        // The cast holds only while makePersistence in CDTReflectionContributor creates this
        // Persistence type for the nature.
        return (Persistence) RfMixedLangManager.getInstance().getPersistence(project, "ro.evvono.dvt.cdt.cppnature");
    }

}
