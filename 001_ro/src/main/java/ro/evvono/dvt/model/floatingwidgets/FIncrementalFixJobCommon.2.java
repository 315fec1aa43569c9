package ro.evvono.dvt.model.floatingwidgets;

import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.IncrementalElaborationKind;
import ro.evvono.dvt.model.DVTMixedLangModelManager;
import ro.evvono.dvt.model.FileCompileInfo;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.ui.editor.floatingwidgets.FWidgetFactory;
import ro.evvono.dvt.ui.editor.floatingwidgets.FWidgetType;

/**
 * Background job that brings one project's database in line with its tracked dirty resources.
 */
public class FIncrementalFixJobCommon extends Job {
  protected org.eclipse.core.resources.IProject project;
  private static final String jobName = "Updating Database...";

  public FIncrementalFixJobCommon(IProject project) {
    super(jobName);

    this.project = project;
  }

  @Override
  protected IStatus run(IProgressMonitor monitor) {
    try {
      // Each exit path below stops this timer, so a new branch must stop it too.
      FIncrementalNotificationFixer.INSTANCE.startTimer(project);

      // Subclass hooks are checked in priority order: rebuild all, then reelaborate, then the
      // dirty-count limit; the first that holds ends the run.
      if (shouldRebuildAll()) {
        FIncrementalNotificationFixer.INSTANCE.stopTimer();
        runUpdate(monitor);

        return Status.OK_STATUS;
      }
      if (shouldReelaborate()) {
        FIncrementalNotificationFixer.INSTANCE.stopTimer();
        runElaboration();

        return Status.OK_STATUS;
      }

      // Check the state of the dirty resources
      List<FNotificationDirtyResource> dirtyResources = FIncrementalNotificationTracker.INSTANCE
          .getDirtyResources(project);

      if (exceedsDirtyLimit(dirtyResources.size())) {
        FIncrementalNotificationFixer.INSTANCE.stopTimer();
        runFullUpdate();

        return Status.OK_STATUS;
      }

      // Compute the resources that are required.
      RfMixedLangProject mixedLangProject = RfMixedLangManager.getInstance().getRfMixedLangProject(project, false);

      boolean shouldReelaborate = false;
      boolean requiresFullRebuild = false;

      FileCompileInfo fileCompileInfo;

      // All languages share the one set below, so each map entry points to every file compiled,
      // not only that language's files.
      Map<LanguageKind, Set<FileCompileInfo>> compileInfoMap = new EnumMap<LanguageKind, Set<FileCompileInfo>>(
          LanguageKind.class);
      Set<FileCompileInfo> set = new LinkedHashSet<FileCompileInfo>();

      // First cycle to determine the tasks
      for (FNotificationDirtyResource dirtyResource : dirtyResources) {

        // Only file increments drive compilation; project and macro increments are skipped here.
        if (!(dirtyResource instanceof FIncrementalDirtyFile)) {
          continue;
        }

        FIncrementalDirtyFile dirtyFile = (FIncrementalDirtyFile)dirtyResource;

        // A rename or build config change stops the scan, and a full update replaces the partial
        // work.
        if (requiresFullRebuild(dirtyFile)) {
          requiresFullRebuild = true;
          break;
        }

        // Determine if reelaborate is required.
        if (dirtyResource.getDirtyReason() == FNotificationDirtyReason.ELABORATION) {
          shouldReelaborate = true;
          continue;
        } else {

          // Determine the list of files that should be compiled.
          IResource resource = dirtyFile.getResource();
          if (!(resource instanceof IFile)) {
            continue;
          }

          DVTFNotificationProvider provider = dirtyFile.getProvider();
          if (provider == null) {
            continue;
          }

          fileCompileInfo = new FileCompileInfo((IFile)resource);

          // Files are compiled as they are found, so compiling continues until the scan ends or a
          // cancel is seen.
          provider.getModelManager().compileFile(monitor, fileCompileInfo, null, true);
          set.add(fileCompileInfo);
          compileInfoMap.put(provider.getLanguageKind(), set);
        }

        if (monitor.isCanceled()) {
          FIncrementalNotificationFixer.INSTANCE.stopTimer();

          return Status.CANCEL_STATUS;
        }
      }

      if (mixedLangProject != null) mixedLangProject.setBuildProgressMonitor(monitor);

      if (monitor.isCanceled()) {
        FIncrementalNotificationFixer.INSTANCE.stopTimer();

        return Status.CANCEL_STATUS;
      }

      if (requiresFullRebuild) {
        FIncrementalNotificationFixer.INSTANCE.stopTimer();
        runFullUpdate();

        return Status.OK_STATUS;
      }

      DVTMixedLangModelManager dvtMixedLangModelManager = DVTMixedLangModelManager.getInstance();

      dvtMixedLangModelManager.processCompiledFiles(project, compileInfoMap);

      // Reelaboration is done separately below, so the model update then asks for no elaboration
      // of its own; otherwise it asks for a full one.
      IncrementalElaborationKind type = shouldReelaborate ? IncrementalElaborationKind.NONE
          : IncrementalElaborationKind.FULL;

      if (!shouldReelaborate) {
        dvtMixedLangModelManager.incrementalUpdate(project, compileInfoMap, type);

        if (mixedLangProject != null) mixedLangProject.cleanIncrementalDeltaContainer();
      } else {
        RfMixedLangManager.getInstance().incrementalElaborate(project, IncrementalElaborationKind.FULL);

        dvtMixedLangModelManager.incrementalUpdate(project, compileInfoMap, type);

        if (mixedLangProject != null) {
          mixedLangProject.cleanIncrementalDeltaContainer();
        }

        ObjectionManager.getInstance().raise(Objection.FLOATING_NOTIFICATION_TRIGGERED_ELAB);
      }

      FIncrementalNotificationFixer.INSTANCE.stopTimer();

      return Status.OK_STATUS;
    } catch (Exception e) {
      FIncrementalNotificationFixer.INSTANCE.stopTimer();

      DVTLogger.INSTANCE.logError(e);

      return Status.OK_STATUS;
    } finally {
      // Runs on every exit; after a cancel it paints the out-of-sync widget so the stale state
      // stays visible.
      if (monitor.isCanceled()) {
        FWidgetFactory.INSTANCE.paint(true, FWidgetType.DB_OUT_OF_SYNC);
      }
    }
  }

  /**
   * Rename and build config changes cannot be applied incrementally and force a full update.
   */
  static public boolean requiresFullRebuild(FNotificationDirtyResource dirtyResource) {
    if (dirtyResource.getDirtyReason() == FNotificationDirtyReason.RENAME_FILE
        || dirtyResource.getDirtyReason() == FNotificationDirtyReason.BUILD_CONFIG_CHANGED)
      return true;

    return false;
  }

  /**
   * Hooks below do nothing here; subclasses enable each path.
   */
  protected boolean exceedsDirtyLimit(int size) {
    return false;
  }

  protected boolean shouldRebuildAll() {
    return false;
  }

  protected boolean shouldReelaborate() {
    return false;
  }

  protected void runFullUpdate() {
  }

  protected void runUpdate(IProgressMonitor monitor) {
  }

  protected void runElaboration() {
  }

  /**
   * Called when the fixer drops this job, so a later run no longer sees a project.
   */
  public void clearProject() {
    project = null;
  }
}
