/*
 * Runs as a background Eclipse job that brings a project's model in line with the files the
 * notification tracker has marked dirty. run first asks three overridable hooks whether to rebuild
 * everything, only re-elaborate, or treat the dirty list as too large; in this class all three
 * answer false. Otherwise each dirty file is recompiled through its provider's model manager and
 * grouped by language. The mixed-language model is then updated and incrementally built, with an
 * extra incremental elaboration when any file was marked for elaboration only. The fixer's timer
 * is started on entry and stopped on each exit path, errors included.
 */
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

public class FIncrementalFixJobCommon extends Job {
  private static final String JOB_NAME = "Updating Database...";

  /**
   * Set to null by releaseProject or clearProject; startTimer returns early on a null project.
   */
  protected IProject project;

  public FIncrementalFixJobCommon(IProject project) {
    super(JOB_NAME);
    this.project = project;
  }

  @Override
  protected IStatus run(IProgressMonitor monitor) {

    try {
      // Each return below calls stopTimer first, and the catch does the same, so the timer stops
      // on every way out of run.
      FIncrementalNotificationFixer.INSTANCE.startTimer(project);

      // The three hooks are checked in this order and the first true one ends the job; only
      // rebuildAll receives the monitor.
      if (isFullRebuildNeeded()) {
        FIncrementalNotificationFixer.INSTANCE.stopTimer();
        rebuildAll(monitor);
        return Status.OK_STATUS;
      }
      if (isElaborationNeeded()) {
        FIncrementalNotificationFixer.INSTANCE.stopTimer();
        elaborateOnly();
        return Status.OK_STATUS;
      }

      List<FNotificationDirtyResource> dirtyResources = FIncrementalNotificationTracker.INSTANCE.getDirtyResources(project);

      // The count includes entries that are not dirty files and would be skipped by the loop.
      if (isTooManyDirty(dirtyResources.size())) {
        FIncrementalNotificationFixer.INSTANCE.stopTimer();
        runFullRebuild();
        return Status.OK_STATUS;
      }

      // Fetched with false as the second argument, so it may be null; each use below is guarded.
      RfMixedLangProject rfModel = RfMixedLangManager.getInstance().getRfMixedLangProject(project, false);

      boolean elabRequired = false;
      boolean strChange = false;
      Map<LanguageKind, Set<FileCompileInfo>> modifiedFiles = new EnumMap<LanguageKind, Set<FileCompileInfo>>(LanguageKind.class);

      for (FNotificationDirtyResource dirtyResource : dirtyResources) {
        if (!(dirtyResource instanceof FIncrementalDirtyFile)) {
          continue;
        }

        FIncrementalDirtyFile dirtyFile = (FIncrementalDirtyFile) dirtyResource;

        // before anything check for structural changes
        if (isStructuralChange(dirtyFile)) {
          strChange = true;
          // Files earlier in the list stay compiled. Example: for files A edited and then B with
          // reason RENAME_FILE, A is compiled and recorded before B ends the loop, and
          // runFullRebuild then replaces the incremental path.
          break; // don't do anything else
        }
        // files that only need elaboration are not re-analysed
        if (dirtyFile.getReason() == FNotificationDirtyReason.ELABORATION) {
          // Such files are neither compiled nor added to modifiedFiles; they only switch the job
          // to the elaborating path.
          elabRequired = true;
          continue;
        }

        IResource res = dirtyFile.getResource();
        if (!(res instanceof IFile)) {
          continue;
        }

        DVTFNotificationProvider provider = dirtyFile.getProvider();
        if (provider == null) {
          continue;
        }
        
        // Each file is compiled and recorded before the cancel check, so cancelling returns after
        // the current file and skips the model update.
        FileCompileInfo fileCompileInfo = new FileCompileInfo((IFile) res);
        provider.getModelManager().compileFile(monitor, fileCompileInfo, null, true);
        // Each language key maps to its own set, so each kind sees only the files of that kind.
        Set<FileCompileInfo> langFiles = modifiedFiles.get(provider.getLanguageKind());
        if (langFiles == null) {
          // LinkedHashSet keeps each language's files in the order they were compiled.
          langFiles = new LinkedHashSet<FileCompileInfo>();
          modifiedFiles.put(provider.getLanguageKind(), langFiles);
        }
        langFiles.add(fileCompileInfo);

        if (monitor.isCanceled()) {
          FIncrementalNotificationFixer.INSTANCE.stopTimer();
          return Status.CANCEL_STATUS;
        }
      }

      // Attached on every path past the loop, including the structural-change rebuild.
      if (rfModel != null) {
        rfModel.setBuildProgressMonitor(monitor);
      }
      if (monitor.isCanceled()) {
        FIncrementalNotificationFixer.INSTANCE.stopTimer();
        return Status.CANCEL_STATUS;
      }
      if (strChange) {
        FIncrementalNotificationFixer.INSTANCE.stopTimer();
        runFullRebuild();
        return Status.OK_STATUS;
      }

      // update model before elaboration !
      DVTMixedLangModelManager.getInstance().updateModelsForChangedFiles(project, modifiedFiles);

      // Example: with one ELABORATION entry, elabRequired is true, so the job elaborates FULL
      // first and then builds with NONE; with no such entry the build itself gets FULL.
      IncrementalElaborationKind elabKind = (elabRequired) ? IncrementalElaborationKind.NONE : IncrementalElaborationKind.FULL; 
      
      // no elaboration required: incremental build only
      if (!elabRequired) {
        DVTMixedLangModelManager.getInstance().incrementalBuild(project, modifiedFiles, elabKind);
        if (rfModel != null) {
          rfModel.cleanIncrementalDeltaContainer();
        }
        FIncrementalNotificationFixer.INSTANCE.stopTimer();
        return Status.OK_STATUS;
      }

      // On this path elaboration runs before incrementalBuild, and the objection is raised only
      // after both finish.
      RfMixedLangManager.getInstance().incrementalElaborate(project, IncrementalElaborationKind.FULL);
      DVTMixedLangModelManager.getInstance().incrementalBuild(project, modifiedFiles, elabKind);
      if (rfModel != null) {
        rfModel.cleanIncrementalDeltaContainer();
      }
      ObjectionManager.getInstance().raise(Objection.FLOATING_NOTIFICATION_TRIGGERED_ELAB);

      FIncrementalNotificationFixer.INSTANCE.stopTimer();
      return Status.OK_STATUS;
    }

    catch (Exception e) {
      FIncrementalNotificationFixer.INSTANCE.stopTimer();
      DVTLogger.INSTANCE.logError(e);
    }
    finally {
      // Runs on every exit, so whenever the monitor reports cancellation the out-of-sync widget is
      // painted, even after a normal return.
      if (monitor.isCanceled()) {
        FWidgetFactory.INSTANCE.paint(true, FWidgetType.DB_OUT_OF_SYNC);
      }
    }
    // Reached only after an exception was caught and logged; the job still reports OK.
    return Status.OK_STATUS;
  }

  /**
   * True only for RENAME_FILE and BUILD_CONFIG_CHANGED, which send run to runFullRebuild.
   */
  public static boolean isStructuralChange(FNotificationDirtyResource dirtyResource) {
    if (dirtyResource.getReason() == FNotificationDirtyReason.RENAME_FILE || dirtyResource.getReason() == FNotificationDirtyReason.BUILD_CONFIG_CHANGED) { return true; }
    return false;
  }

  // hook for complex overall check regarding dirty size.
  // any strategy regarding the amount of modified/dirty file can be implemented here
  protected boolean isTooManyDirty(int numberDirtyFiles) {
    return false;
  }

  // special trick: if rebuild needed => process everything => no enumeration on dirty resources
  protected boolean isFullRebuildNeeded() {
    return false;
  }

  // special trick: if elab needed => process everything again
  protected boolean isElaborationNeeded() {
    return false;
  }

  /**
   * Called for the too-many-dirty and structural-change cases; empty here, so those cases only
   * stop the timer.
   */
  protected void runFullRebuild() {
  }

  /**
   * Called only when isFullRebuildNeeded is true, with the job's monitor.
   */
  protected void rebuildAll(IProgressMonitor monitor) {
  }

  protected void elaborateOnly() {
  }

  /**
   * Called by the fixer's clearJob before it drops this job from its map.
   */
  public void releaseProject() {
    this.project = null;
  }

  private static final String jobName = "Updating Database...";

  /**
   * Same test on the same two reasons as isStructuralChange.
   */
  static public boolean requiresFullRebuild(FNotificationDirtyResource dirtyResource) {
    if (dirtyResource.getReason() == FNotificationDirtyReason.RENAME_FILE
        || dirtyResource.getReason() == FNotificationDirtyReason.BUILD_CONFIG_CHANGED)
      return true;

    return false;
  }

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
   * Same effect as releaseProject.
   */
  public void clearProject() {
    project = null;
  }
}
