/*
 * Adapts the shared persistent-task base class to SLN. A lazily created single instance supplies
 * the SLN language kind, the SLN plugin config and SLN-specific task wrappers. The wrappers it
 * builds choose between the two marker IDs declared here, so task markers and inline macro
 * expansion markers get different marker types. Its reparse callback takes no action.
 */
package ro.evvono.slndt.ui.persistenttask;

import java.util.List;

import org.eclipse.core.resources.IResource;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ui.persistenttask.DVTTaskInfoWrapper;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.ui.persistenttask.AbstractPersistentTaskManager;
import ro.evvono.slndt.core.SLNPluginConfig;

public class PersistentTaskManager extends AbstractPersistentTaskManager
{
    /*****************************************************************/
    /**************************                  *********************/
    /************************** STATIC Constants *********************/
    /**************************                  *********************/
    /*****************************************************************/
    /**
     * Marker ID for this extension
     */
    public static final String PERSISTENT_TASK_MARKER_ID = "ro.evvono.slndt.PersistentTaskMarker";
    public static final String MACRO_EXPANSION_MARKER_ID = "ro.evvono.slndt.MacroExpansionMarker"; 

    private static final Object fSyncInstance = new Object();

    /**
     * Instance of the <code>PersistentTaskManager</code>
     */
    private static volatile PersistentTaskManager fInstance;

    /**
     * Simple getter
     * 
     * @return one and only instance of the <code>PersistentTaskManager</code> , never <code>null</code>
     */
    public static PersistentTaskManager getInstance()
    {
        // Double-checked locking: the volatile field lets the fast path read a fully built
        // instance without locking, and the second check inside the lock keeps racing first
        // callers to a single construction.
        if (fInstance == null)
        {
            synchronized (fSyncInstance)
            {
                if (fInstance == null)
                {
                    fInstance = new PersistentTaskManager();
                }
            }
        }
        return fInstance;
    }

    /** 
     * @see ro.evvono.edt.base.ui.persistenttask.AbstractPersistentTaskManager#getLanguageKind()
     */
    public LanguageKind getLanguageKind()
    {
        return LanguageKind.SLN;
    }

    /** 
     * @see ro.evvono.edt.base.ui.persistenttask.AbstractPersistentTaskManager#getPluginConfig()
     */
    @Override
    public IEPluginConfig getPluginConfig()
    {
        return SLNPluginConfig.getInstance();
    }

    /** 
     * @see ro.evvono.edt.base.ui.persistenttask.AbstractPersistentTaskManager#makeTaskInfoWrapper()
     */
    public DVTTaskInfoWrapper makeTaskInfoWrapper(String taskName, int line, int offsetStart, int offsetEnd, 
            String comment)
    {
        // The arguments pass straight to TaskInfoWrapper in the same order; the wrapper, not this
        // manager, picks the marker ID from taskName.
        return new TaskInfoWrapper(taskName, line, offsetStart, offsetEnd, comment);
    }

    @Override
    public void reparseDone(int reason, int modificationVersion, IResource resource, List errors, List warnings, List tasks) {
    }

}
