/*
 * Keeps persistent task markers in step with MSDL reparses. startup subscribes this shared
 * instance to the model manager's reparse events and shutdown unsubscribes it. reparseDone filters
 * out resources that are not accessible files, then schedules updateMarkers through runAsync.
 * updateMarkers deletes the file's task markers and, except for buildKind 2, recreates them from
 * the TaskInfoWrapper list.
 */
package ro.evvono.msdldt.ui.persistenttask;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.persistenttask.DVTPersistentTaskManager;
import ro.evvono.msdldt.model.IMSDLReparseListener;
import ro.evvono.msdldt.model.MSDLModelManager;

public class PersistentTaskManager extends DVTPersistentTaskManager implements
        IMSDLReparseListener
{
    /**
     * The same marker type is deleted here and returned by TaskInfoWrapper.getMarkerId, so each
     * update removes exactly the markers that the previous one created.
     */
    public final static String PERSISTENT_TASK_MARKER_ID = "ro.evvono.msdldt.PersistentTaskMarker"; //$NON-NLS-1$
    private final static Object fSyncInstance = new Object();
    private volatile static PersistentTaskManager fInstance;

    public static PersistentTaskManager getInstance()
    {
        if (fInstance == null) {
            synchronized (fSyncInstance) {
                if (fInstance == null) {
                    fInstance = new PersistentTaskManager();
                }
            }
        }
        return fInstance;
    }

    /**
     * Must be paired with shutdown, or the model manager keeps calling this listener.
     */
    public void startup()
    {
        MSDLModelManager.getInstance().addReparseListener(this);
    }

    public void shutdown()
    {
        MSDLModelManager.getInstance().removeReparseListener(this);
    }

    /**
     * Only the tasks list is used; errors, warnings and type are ignored. The raw tasks list is
     * passed on as List<TaskInfoWrapper>, so its elements must be TaskInfoWrapper instances.
     */
    public void reparseDone(final int buildKind, final int type,
            final IResource resource, List errors, List warnings, final List tasks)
    {
        IProject project = resource.getProject();
        if (project == null) {
            return;
        }
        if (!resource.isAccessible() || !(resource instanceof IFile)) {
            return;
        }
        if (!DVTPlugin.getInstance().collect()
                .isFeatureEnabled(project, "F73646C")) {
            return;
        }
        // The work runs later on another thread, which is why updateMarkers checks the resource
        // again before touching it.
        runAsync(new Runnable()
        {
            @Override
            public void run()
            {
                updateMarkers(buildKind, resource, tasks);
            }
        });
    }

    public void updateMarkers(final int buildKind, final IResource resource,
            final List<TaskInfoWrapper> tasks)
    {
        try {
            if (!resource.isAccessible() || !(resource instanceof IFile)) {
                return;
            }

            // DEPTH_ZERO with false removes only this file's markers of exactly this type.
            // buildKind 1 catches any exception, while the default branch catches only
            // CoreException and leaves the rest to the outer handler.
            if (buildKind == 1) {
                try {
                    resource.deleteMarkers(PERSISTENT_TASK_MARKER_ID, false,
                            IResource.DEPTH_ZERO);
                    if (tasks == null) {
                    } else {
                        for (TaskInfoWrapper taskInfo : tasks) {
                            taskInfo.makeMarker((IFile) resource);
                        }
                    }
                } catch (Exception ce) {
                    DVTLogger.INSTANCE.logError(ce);
                }
                return;
            } else if (buildKind == 2) {
                // only clear the existing task markers
                resource.deleteMarkers(PERSISTENT_TASK_MARKER_ID, false,
                        IResource.DEPTH_ZERO);
                return;
            } else {
                try {
                    resource.deleteMarkers(PERSISTENT_TASK_MARKER_ID, false,
                            IResource.DEPTH_ZERO);
                    if (tasks == null) {
                    } else {
                        for (TaskInfoWrapper taskInfo : tasks) {
                            taskInfo.makeMarker((IFile) resource);
                        }
                    }
                } catch (CoreException ce) {
                    DVTLogger.INSTANCE.logError(ce);
                }
                return;
            }
        } catch (Exception ee) {
            DVTLogger.INSTANCE.logError(ee);
        }
    }

    @Override
    public LanguageKind getLanguageKind()
    {
        return LanguageKind.MSDL;
    }
}
