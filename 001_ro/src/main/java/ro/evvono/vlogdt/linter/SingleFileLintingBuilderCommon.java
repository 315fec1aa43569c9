/*
 * Runs linting for the single open file. It resets two event flags, initializes the OVM project,
 * and forces a reparse of the file's document. It then pumps the SWT event loop until both the
 * reparse callback (reparseDone, phase 0) and an incremental build reporting exactly that file
 * have been seen, or about 10 seconds pass. Only after both events does it add a read-only
 * "not-matched" pre-waiver for the file and hand over to the subclass's doLint. Subclasses supply
 * the file, the project, error display and diagnostics refresh.
 */
package ro.evvono.vlogdt.linter;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.widgets.Display;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.FileCompileInfo;
import ro.evvono.dvt.model.IDVTReparseListener;
import ro.evvono.dvt.ui.search.DocumentManager;
import ro.evvono.dvt.ui.views.BuildEventManager;
import ro.evvono.dvt.ui.views.IBuildEventManagerListener;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.Utils;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixManager;
import ro.evvono.vlogdt.linter.waivers.PreWaiver;
import ro.evvono.vlogdt.linter.waivers.WaiverType;
import ro.evvono.vlogdt.model.IVlogModule;
import ro.evvono.vlogdt.model.VlogModelManager;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfProject;

/**
 * Verissimo Single File Linting.
 *
 */
public abstract class SingleFileLintingBuilderCommon implements IDVTReparseListener {

  /** Stores the current active file for the linting. */
  protected IFile currentFile = null;
  /** File recompiled. */
  protected boolean fileCompiled;
  /** Diagnostics event receive. */
  protected boolean diagnosticsReceived;

  protected SingleFileLintingBuilderCommon() {
  }

  /** Runs lint against a pre-existing project. */
  public void lintProject(IProject iProject) throws Exception {
    lint(iProject, false);
  }

  public void lint(IProject iProject, boolean fixesEnabled) throws Exception {
    // Both flags are cleared on each run so that events from an earlier lint cannot satisfy the
    // wait below.
    fileCompiled = false;
    diagnosticsReceived = false;
    VlogModelManager.getInstance().addReparseListener(this);
    // The file is re-read from the subclass on each run.
    currentFile = getFile();
    OVMProject ovmProject = getOVMProject(iProject);
    RfProject rfproject = RfManager.getInstance().getVlogProject(iProject);
    // A missing project of either kind ends the lint silently, without an error message.
    if (rfproject == null || ovmProject == null) {
      return;
    }
    ovmProject.initialize(rfproject, true, true);
    ovmProject.initializeComponents();
    // With no current file the project is still initialized, but doLint is skipped by the check at
    // the end.
    if (currentFile != null) {
      // the current file must resolve to a known location
      if (DVTFileUtils.getInstance().toParserPath(currentFile) == null) {
        showError("Linting failed",
            "Unable to identify an open file. "
                + "Please open a file you would like to lint!");
        return;
      }
      ovmProject.preFullBuildNotification(ovmProject.getRfProject());
      // The build listener is registered before the reparse starts, so the compile event for the
      // file can be caught.
      IBuildEventManagerListener buildListener = createBuildListener();
      BuildEventManager.getInstance().addListener(buildListener);
      IVlogModule module = VlogModelManager.getInstance().getModel().getOrCreateVlogModule(currentFile);
      IDocument document = null;
      DocumentManager dm = new DocumentManager();
      try {
        dm.activate();
        document = dm.getDocument(DVTFileUtils.getInstance().toParserPath(currentFile), iProject);
      } finally {
        // The document manager is deactivated even if getDocument throws.
        dm.deactivate();
      }
      if (module == null || document == null) {
        // Every early exit after registration removes the build listener so it does not outlive
        // this run.
        BuildEventManager.getInstance().removeListener(buildListener);
        return;
      }
      module.setDirty(true);
      module.reparseDocument(false, true, 0L, document, false);
      long start = System.currentTimeMillis();
      // wait for both the reparse and the compile events, at most 10 seconds
      while (!diagnosticsReceived || !fileCompiled) {
        long passed = System.currentTimeMillis() - start;
        // Whole seconds are truncated, so the timeout fires only once at least 11000 ms have
        // passed; at 10999 ms, seconds is 10 and waiting continues.
        long seconds = passed / 1000;
        if (seconds > 10) {
          showError("Linting timed out", "Linting the current file has timed out!");
          module.cancelRebuild();
          BuildEventManager.getInstance().removeListener(buildListener);
          return;
        }
        // UI events keep being dispatched while waiting, and the thread sleeps when there is
        // nothing to dispatch.
        if (!Display.getDefault().readAndDispatch()) {
          Display.getDefault().sleep();
        }
      }
      BuildEventManager.getInstance().removeListener(buildListener);
      preWaiveCurrentFile(ovmProject);
    }
    // doLint runs only when a file was set and both events arrived.
    if (currentFile != null && diagnosticsReceived && fileCompiled) {
      doLint(iProject, fixesEnabled);
    }
  }

  private IBuildEventManagerListener createBuildListener() {
    return new IBuildEventManagerListener() {
      @Override
      public void notifyCleanBuild(IProject project) {

      }

      @Override
      public void notifyFullBuild(IProject project) {
      }

      @Override
      public void notifyIncrementalBuild(IProject project,
          Map<LanguageKind, Set<FileCompileInfo>> filesWithErrors, Set<String> messages) {
        // A build with no error map never marks the file as compiled.
        if (filesWithErrors == null) {
          return;
        }
        for (Map.Entry<LanguageKind, Set<FileCompileInfo>> errors : filesWithErrors.entrySet()) {
          if (errors.getKey() != LanguageKind.VLOG) {
            continue;
          }
          Set<FileCompileInfo> eFiles = errors.getValue();
          // Only a VLOG entry naming exactly one file can count, and it must be the file currently
          // being linted.
          if (eFiles.size() != 1) {
            continue;
          }
          FileCompileInfo efile = eFiles.iterator().next();
          IFile currentFile = getFile();
          if (currentFile != null && efile != null && currentFile.equals(efile.getFile())) {
            fileCompiled = true;
            break;
          }
        }
      }
    };
  }

  /**
   * Adds a read-only pre-waiver in "not-matched" mode for the current file and applies the waivers.
   *
   * @param fProject OVM Project
   */
  private void preWaiveCurrentFile(OVMProject fProject) {
    String shortPath =
        DVTStringUtil.intern(Utils.pathToString(currentFile.getLocation()));
    PreWaiver pw = new PreWaiver();
    pw.setType(WaiverType.READ_ONLY);
    pw.setDescription("Lint current file");
    pw.setPathSyntax("simple");
    pw.setPathState("not-matched");
    pw.addPath(shortPath);
    pw.addFile(shortPath);
    fProject.getProjectWaivers().addPreWaiver(pw);
    fProject.getProjectWaivers().refreshChecks(pw);
  }

  @Override
  public void reparseDone(int phase, int type, IResource resource, List problems, List warnings,
      List infos) {
    // Only phase 0 counts; a null resource is accepted as well as the current file.
    if (phase != 0) {
      return;
    }
    if (resource != null) {
      if (!resource.equals(currentFile)) {
        return;
      }
    }
    diagnosticsReceived = true;
  }

  public void stopLinting(IProject project) {
    OVMProject fProject = getOVMProject(project);
    if (fProject == null) {
      return;
    }
    // While the whole project is linted, linting state is left as it is and stopLinting does nothing.
    boolean isFixesEnabled = fProject.lintProject();
    if (isFixesEnabled) {
      return;
    }
    RfProject rfproject = RfManager.getInstance().getVlogProject(project);
    if (rfproject != null) {
      rfproject.stopLintTracking();
    }
    // reset the linting state
    fProject.clean(true, true);
    // The autofix path cache is cleared together with the project state before diagnostics are
    // refreshed.
    VerissimoAutofixManager.getInstance().clearCanonicalPathCache();
    updateDiagnostics(project);
  }

  public boolean isLintingEnabled(IProject project) {
    OVMProject fProject = getOVMProject(project);
    if (fProject == null) {
      return false;
    }
    // Linting is reported as enabled only when the project's lintProject result is false.
    boolean isFixesEnabled = fProject.lintProject();
    return !isFixesEnabled;
  }

  protected abstract void updateDiagnostics(IProject project);

  protected abstract void showError(String title, String msg);

  protected abstract IFile getFile();

  protected abstract OVMProject getOVMProject(IProject project);

  protected abstract void doLint(IProject iProject, boolean fixesEnabled) throws Exception;
}
