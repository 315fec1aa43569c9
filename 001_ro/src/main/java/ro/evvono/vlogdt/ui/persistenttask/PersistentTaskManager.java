package ro.evvono.vlogdt.ui.persistenttask;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IResource;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.vlogdt.model.IVlogReparseListener;
import ro.evvono.vlogdt.model.VlogModelManager;

/**
 * Task Marker Manager.
 * <p>
 * Listens for reparse events of the Verilog model.
 */
public class PersistentTaskManager implements IVlogReparseListener {

    public static final String TASK_MARKER_ID = "ro.evvono.vlogdt.PersistentTaskMarker";

    private static final Object LOCK = new Object();

    private static PersistentTaskManager instance;

    /**
     * Creates the shared instance on first call and returns that same instance on every later
     * call.
     */
    public static PersistentTaskManager getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                // The second null check runs under the lock, so two threads that both saw null on
                // the first check still build only one instance.
                if (instance == null) {
                    instance = new PersistentTaskManager();
                }
            }
        }
        return instance;
    }

    /**
     * Return the language kind.
     *
     * @return LanguageKind
     */
    public ro.evvono.dvt.LanguageKind getLanguageKind() {
        return LanguageKind.VLOG;
    }

    /**
     * Return the set of extensions of the files to be excluded.
     *
     * @return extensionSet, always null here
     */
    public Set<String> getExcludedFiles() {
        return null;
    }

    /**
     * Nothing to do on reparse.
     */
    @Override
    public void reparseDone(int osPriority, int index, IResource file, List list, List elementsAdded,
            List elementsChanged) {
    }

    /**
     * Register this listener with the Verilog model manager.
     */
    public void registerReparseListener() {
        VlogModelManager.getInstance().addReparseListener(this);
    }

    /**
     * Unregister this listener from the Verilog model manager.
     */
    public void unregisterReparseListener() {
        VlogModelManager.getInstance().removeReparseListener(this);
    }

    public boolean isTaskCreationEnabled() {
        return false;
    }

    public boolean isTaskRemovalEnabled() {
        return false;
    }

    /**
     * The task tags (TODO, FIXME...) the parser looks for in comments, as set in the preferences.
     */
    public Set<String> getTaskPrefixes() {
        return new LinkedHashSet<String>(Arrays.asList(PrefConst.getTaskTags()));
    }

    /**
     * True when the task tag itself is left out of the task's description.
     */
    public boolean isZXEnabled() {
        return PrefConst.isTaskTagsHide();
    }

    /**
     * True when task tags are matched case-sensitively.
     */
    public boolean isZVAREnabled() {
        return PrefConst.isTaskTagsCaseSensitive();
    }

}
