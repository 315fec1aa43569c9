package ro.evvono.pssdt.ui.persistenttask;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.persistenttask.DVTPersistentTaskManager;
import ro.evvono.pssdt.model.IPSSReparseListener;
import ro.evvono.pssdt.model.PSSModelManager;

/**
 * The implementation for the PersistentTaskManager. Extends
 * {@link DVTPersistentTaskManager} and listens for updates from
 * PSS language parser.
 *
 */
public class PersistentTaskManager extends DVTPersistentTaskManager implements
  IPSSReparseListener
{

  /**
   * The PersistentTaskMarker Id
   */
  public static final String PERSISTENT_TASK_MARKER_ID = "ro.evvono.pssdt.PersistentTaskMarker";

  /**
   * Lock object for the double-checked creation in getInstance; fInstance is volatile so another
   * thread never sees a partly built instance.
   */
  private final static Object fSyncInstance = new Object();
  private static volatile PersistentTaskManager fInstance;

  /**
   * Returns this singleton's instance.
   * <p>
   * The instance is lazily initialized once the {@link #fSyncInstance} is
   * acquired.
   *
   * @return This singleton's instance.
   */
  public static PersistentTaskManager getInstance()
  {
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
   * Registers this class to PSSModelManager
   */
  @Override
  public void startup()
  {
    PSSModelManager.getInstance().addReparseListener(this);
  }

  /**
   * Removes the listener on this class from PSSModelManager
   */
  @Override
  public void shutdown()
  {
    PSSModelManager.getInstance().removeReparseListener(this);
  }

  /**
   * Inherited from {@link IPSSReparseListener}, called when PSSModelManager
   * ends the reparsing operation.
   *
   * @param buildKind
   *          the kind of the build that is running
   * @param type
   *          reparse type
   * @param resource
   *          the reparsed resource
   * @param tasks
   *          the tasks found by the parser
   */
  public void reparseDone(final int buildKind, final int type,
    final IResource resource, final List errors, final List warnings,
    final List tasks)
  {
    // Only files inside a project get markers; the feature check below also needs the project.
    IProject prj = resource.getProject();
    if (prj == null)
    {
      return;
    }

    if (resource.isAccessible() && resource instanceof IFile)
    {
      if (!DVTPlugin.getInstance().collect().isFeatureEnabled(prj, "F707373"))
      {
        return;
      }

      // Markers are updated off the reparse thread; updateMarkers checks again that the resource
      // is accessible, since that may change before it runs.
      runAsync(new Runnable()
      {
        @Override
        public void run()
        {
          updateMarkers(buildKind, resource, tasks);
        }
      });
    }
  }

  /**
   * Creates markers for all tasks returned by the parser.
   *
   * @param buildKind
   *          the kind of the build that is running
   * @param resource
   *          the current resource
   * @param tasks
   *          the list of tasks to be created as markers
   */
  public void updateMarkers(final int buildKind, final IResource resource,
    final List<TaskInfoWrapper> tasks)
  {
    try
    {

      if (!resource.isAccessible() || !(resource instanceof IFile))
      {
        return;
      }

      // Kind 1 and the default branch both replace the markers with the new tasks; kind 2 only
      // deletes them, leaving the file with no task markers.
      if (buildKind == 1)
      {
        try
        {
          // Deleting at depth zero touches only this file's own markers of this type, not markers
          // of other types.
          resource.deleteMarkers(PERSISTENT_TASK_MARKER_ID, false,
            IResource.DEPTH_ZERO);
          if (tasks != null)
          {
            // Assumes the raw task list from the parser holds only TaskInfoWrapper items; any
            // other item fails the cast and is logged by the outer catch.
            for (TaskInfoWrapper taskInfo : tasks)
            {
              taskInfo.makeMarker((IFile)resource);
            }
          }
        }
        catch (Exception e)
        {
          DVTLogger.INSTANCE.logError(e);
        }
      }
      // only remove the markers, no new ones are created
      else if (buildKind == 2)
      {
        resource.deleteMarkers(PERSISTENT_TASK_MARKER_ID, false,
          IResource.DEPTH_ZERO);
      }
      else
      {
        try
        {
          resource.deleteMarkers(PERSISTENT_TASK_MARKER_ID, false,
            IResource.DEPTH_ZERO);
          if (tasks != null)
          {
            for (TaskInfoWrapper taskInfoWrapper : tasks)
            {
              taskInfoWrapper.makeMarker((IFile)resource);
            }
          }
        }
        catch (CoreException e)
        {
          DVTLogger.INSTANCE.logError(e);
        }
      }
    }
    catch (Exception exception)
    {
      DVTLogger.INSTANCE.logError(exception);
    }
  }

  @Override
  public LanguageKind getLanguageKind()
  {
    return LanguageKind.PSS;
  }
}
