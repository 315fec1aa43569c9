/*
 * Provides the language-server flavour of single-file linting. It shows errors as popup messages,
 * always takes the OVM project that VerissimoLSUtils reports as current, and refreshes every
 * diagnostic through DiagnosticsManager. lintFile records the file and a cancel check, then runs
 * the shared lint flow. That flow calls doLint, which loads compile line counts and builds the
 * project with cancellation driven by that check.
 */
package ro.evvono.vlogdt.linter;

import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.lsp4j.MessageType;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.build.BuildManager;
import ro.evvono.dvt.ls.build.DiagnosticsManager;
import ro.evvono.dvt.ls.verissimo.VerissimoLSUtils;
import ro.evvono.dvt.main.BatchProgressMonitor;

/**
 * Verissimo Single File Linting.
 *
 */
public class SingleFileLintingBuilder extends SingleFileLintingBuilderCommon {

  private static SingleFileLintingBuilder instance;

  private static final Object lock = new Object();

  /** Returns the shared instance. */
  public static SingleFileLintingBuilder getInstance() {
    // The instance is created lazily, at most once, under the lock; later calls return the same
    // object.
    if (instance == null) {
      synchronized (lock) {
        if (instance == null) {
          instance = new SingleFileLintingBuilder();
        }
      }
    }
    return instance;
  }

  @Override
  public IFile getFile() {
    return currentFile;
  }

  private BooleanSupplier cancelSupplier;

  @Override
  protected void showError(String title, String msg) {
    LClient.INSTANCE.showPopupMessage(MessageType.Error, msg);
  }

  @Override
  protected OVMProject getOVMProject(IProject project) {
    // The project argument is not used, so every call returns the current OVM project whichever
    // project is passed.
    return VerissimoLSUtils.INSTANCE.getCurrentOVMProject();
  }

  @Override
  protected void doLint(IProject iProject, boolean fixesEnabled) throws Exception {
    OVMProject ovmProject = getOVMProject(iProject);
    // The VLOG compiled line count is stored. When it is zero, total lines are computed first.
    ovmProject.setNofCompiledLines(
        BuildManager.INSTANCE.getCurrentCompilationStatus().getLanguageCounts().get(LanguageKind.VLOG));
    // Per-file counts are taken from the build's problem counts.
    ovmProject.setNofCompiledLinesPerFile(BuildManager.INSTANCE.getCurrentCompilationStatus().getProblemCounts());
    if (ovmProject.getNofCompiledLines() == 0) {
      ovmProject.computeZeroCompiledLines();
    }
    ovmProject.build(new BatchProgressMonitor() {
      @Override
      public boolean isCanceled() {
        // Cancellation of the build is decided by the supplier stored by lintFile.
        return SingleFileLintingBuilder.this.cancelSupplier.getAsBoolean();
      }
    }, false, true, fixesEnabled, null);
  }

  public void lintFile(BooleanSupplier cancelSupplier, IProject iProject, IFile iFile,
      boolean fixesEnabled) throws Exception {
    // Both fields must be set before lint runs, because lint reads the file back through getFile
    // and doLint polls the cancel supplier.
    this.currentFile = iFile;
    this.cancelSupplier = cancelSupplier;
    lint(iProject, fixesEnabled);
  }

  /** Drops the hits of the single-file lint and refreshes the diagnostics shown for them. */
  public void clearMarkers(IProject project) {
    OVMProject ovmProject = getOVMProject(project);
    if (ovmProject != null) {
      // Hits of every check are cleared before all diagnostics are refreshed, so the cleared hits
      // disappear from the shown results.
      ovmProject.getChecks().forEach(OVMComplianceCheck::clearHits);
    }
    updateDiagnostics(project);
  }

  @Override
  protected void updateDiagnostics(IProject project) {
    DiagnosticsManager.INSTANCE.updateAllDiagnostics(false);
  }

  public static void onProjectChanged(IProject project) {
  }
}
