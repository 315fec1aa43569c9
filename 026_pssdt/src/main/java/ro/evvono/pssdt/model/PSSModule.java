/*
 * Models one PSS source file and drives its rebuilds in two ways: reparseDocument schedules a
 * per-file RebuildTriggerJob that compiles the file through the model manager and then updates and
 * incrementally builds the mixed-language models, while reparseFor parses the file directly with
 * the project's shared PSSCompiler and stores the resulting errors, warnings and tasks.
 * fForceBuild is written by reparseDocument and read by the job's shouldSchedule and shouldRun, so
 * a forced request can run even when autobuild is off. The editor document given to
 * reparseDocument or compileDocument stays in the job until it is replaced. fAutobuildStop is
 * reset at the start of every reparseFor and set only when a parse fails while the cancel-polling
 * thread reports status 1.
 */
package ro.evvono.pssdt.model;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.IDVTConstants;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.buildconfig.IncrementalElaborationKind;
import ro.evvono.dvt.model.ChangedFilesManager;
import ro.evvono.dvt.model.DVTFile;
import ro.evvono.dvt.model.DVTMixedLangModelManager;
import ro.evvono.dvt.model.FileCompileInfo;
import ro.evvono.dvt.model.IBuildDoneListener;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.ui.custompragma.CustomPragma;
import ro.evvono.dvt.ui.preferences.PreferenceUtils;
import ro.evvono.dvt.ui.reportissue.IncrementalBuildThreadDumpHandler;
import ro.evvono.dvt.utils.DVTJobsUtils;
import ro.evvono.dvt.utils.parser.DVTCodeCommentsPreferences;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;
import ro.evvono.pssdt.builders.PSSPoolingCancelThread;
import ro.evvono.pssdt.model.reflection.RfFileDef;
import ro.evvono.pssdt.model.reflection.RfManager;
import ro.evvono.pssdt.model.reflection.RfProject;
import ro.evvono.pssdt.parser.PSSCompiler;
import ro.evvono.pssdt.parser.PSSProblem;
import ro.evvono.pssdt.ui.persistenttask.PersistentTaskManager;
import ro.evvono.pssdt.utils.Utils;

public class PSSModule extends DVTFile implements IPSSModule {

  /**
   * The re-build job.
   * */
  class RebuildTriggerJob extends Job {

    /**
     * Editor buffer handed to compileFile; it stays set across runs until setDocument is called
     * again, and it is null after reparseTimed.
     */
    private IDocument fDocument;

    /**
     * The workspace build rule serializes this job with other builds, and as a short, system job
     * it is kept out of the progress UI.
     */
    public RebuildTriggerJob() {
      super("Incremental Build: " + getFile().getName());
      setPriority(Job.SHORT);
      setSystem(true);
      IWorkspace workspace = ResourcesPlugin.getWorkspace();
      ISchedulingRule rule = workspace.getRuleFactory().buildRule();
      setRule(rule);
    }

    /**
     * Reporting both families lets callers that join or cancel manual builds or PSS reparses by
     * family reach this job too.
     */
    @Override
    public boolean belongsTo(Object family) {
      return family == ResourcesPlugin.FAMILY_MANUAL_BUILD
          || family == IDVTConstants.PSS_FAMILY_REPARSE;
    }

    public void setDocument(IDocument doc) {
      fDocument = doc;
    }

    /**
     * Scheduling needs the plugin and its preference stores, the MixedLangBuilder in the project's
     * build spec, and either workspace autobuild with TRIGGER_AUTOBUILD_ENABLE or fForceBuild. For
     * example, with autobuild off and force false it returns false; with force true and the
     * builder listed it returns true. Any exception, including a failed project description read,
     * also gives false.
     */
    @Override
    public boolean shouldSchedule() {
      try {
        IEclipsePreferences p = DVTPlugin.getInstance()
            .getScopePreferences(ResourcesPlugin.PI_RESOURCES);
        if (p == null || DVTPlugin.getInstance() == null
            || DVTPlugin.getInstance().getPreferenceStore() == null) {
          return false;
        }
        return super.shouldSchedule()
            && ((ResourcesPlugin.getWorkspace().isAutoBuilding() && DVTPlugin.getInstance()
                .getPreferenceStore().getBoolean("ro.evvono.dvt.TRIGGER_AUTOBUILD_ENABLE"))
                || fForceBuild) && isBuilderEnabled("ro.evvono.dvt.MixedLangBuilder");
      }
      catch (Exception e) {
        return false;
      }
    }

    /**
     * Repeats the scheduling test at run time, because the delay between schedule and run lets
     * autobuild, preferences or the build spec change.
     */
    @Override
    public boolean shouldRun() {
      try {
        IEclipsePreferences p = DVTPlugin.getInstance()
            .getScopePreferences(ResourcesPlugin.PI_RESOURCES);
        if (p == null || DVTPlugin.getInstance() == null
            || DVTPlugin.getInstance().getPreferenceStore() == null) {
          return false;
        }
        return super.shouldRun()
            && ((ResourcesPlugin.getWorkspace().isAutoBuilding() && DVTPlugin.getInstance()
                .getPreferenceStore().getBoolean("ro.evvono.dvt.TRIGGER_AUTOBUILD_ENABLE"))
                || fForceBuild) && isBuilderEnabled("ro.evvono.dvt.MixedLangBuilder");
      }
      catch (Exception e) {
        return false;
      }
    }

    /**
     * Order matters: the feature check, then a dump session, the BUILD objection clear, an
     * optional backlog flush, compiling this file, and finally the model update followed by the
     * incremental build over the same changedFiles map. The inner finally fires build-done, closes
     * the session and cleans the delta container even when a step throws.
     */
    @Override
    public IStatus run(IProgressMonitor monitor) {
      // Collects changed files per language; it is filled by flushBacklog and then receives this
      // file under PSS.
      Map<LanguageKind, Set<FileCompileInfo>> changedFiles = new EnumMap<>(LanguageKind.class);
      try {
        if (!DVTPlugin.getInstance().collect().isFeatureEnabled(getFile().getProject(), "F707373")) {
          return Status.CANCEL_STATUS;
        }

        // Get file info
        IFile file = getFile();
        IProject project = file.getProject();
        // The task has five units: two are reported up front and three after the build finishes.
        monitor.beginTask("Parse: " + getFile().getName(), 5);
        monitor.worked(2);
        // May return null, which is why the delta container cleanup below checks for it.
        RfProject rfProject = RfManager.getInstance().getRfProjectWithoutRestore(project);
        try {
          RfMixedLangProject mixedRfProject = RfMixedLangManager.getInstance()
              .getRfMixedLangProject(project, false);

          // incremental dump
          IncrementalBuildThreadDumpHandler.INSTANCE.createSession(mixedRfProject);

          FileCompileInfo info = new FileCompileInfo(file);

          // region PSS Build
          ObjectionManager.getInstance().clear(Objection.BUILD);
          Utils.setReadOnlyBreadcrumbs();
          boolean isCanceled = PreferenceUtils.INSTANCE
                  .getBoolean("ro.evvono.dvt.CANCEL_ONGOING_INCREMENTAL_ENABLE");
          // reparseDocument checks the same preference to cancel ongoing build jobs rather than
          // only this job; here the backlog is flushed into changedFiles together with this file
          // before compiling.
          if (isCanceled) {
            // add the files
            ChangedFilesManager.flushBacklog(
                    new HashSet<FileCompileInfo>(Arrays.asList(info)),
                    LanguageKind.PSS, project, monitor, changedFiles);

          }
          PSSModelManager.getInstance().compileFile(monitor, info, fDocument, true);
          // region Mixed Language module build
          changedFiles.computeIfAbsent(LanguageKind.PSS, x -> new LinkedHashSet<>()).add(info);
          // notify the changed files
          DVTMixedLangModelManager.getInstance()
                  .updateModelsForChangedFiles(project, changedFiles);

          DVTMixedLangModelManager.getInstance()
                  .incrementalBuild(project, changedFiles,
                          IncrementalElaborationKind.NONE);
        }
        catch (Exception e) {
          DVTLogger.INSTANCE.logError(e);
        }
        finally {
          // Runs in finally so build-done listeners are notified even after a failed compile; the
          // finish reason takes the monitor's cancel state into account.
          DVTMixedLangModelManager.getInstance()
                  .fireBuildDone(IBuildDoneListener.BuildFinishReason.computeBuildFinishReason(
                          9,
                          monitor.isCanceled()), project.getName());

          IncrementalBuildThreadDumpHandler.INSTANCE.destroySession();
          if (rfProject != null) {
            rfProject.cleanIncrementalDeltaContainer();
          }

        }
        monitor.worked(3);
        monitor.setTaskName("");
        monitor.done();
        ObjectionManager.getInstance().clear(Objection.BUILD_DONE);
        setName("");
        // A cancelled monitor gives CANCEL_STATUS even though the build steps above have already
        // run.
        if( monitor.isCanceled()){
          return Status.CANCEL_STATUS; 
        }
        return Status.OK_STATUS;
      }
      catch (Exception e) {
        setName("");
        DVTLogger.INSTANCE.logError(e);
        return Status.OK_STATUS;
      }
      finally {
        // Backlog elements are cleared only when the monitor was not cancelled, so a cancelled run
        // leaves them in place; this also runs after the early return for a disabled feature.
        if (!monitor.isCanceled()) {
          RfMixedLangManager.getInstance().clearBacklogElements(getFile().getProject());
        }
      }
    }
  }

  /**
   * The re-build job field.
   * */
  private RebuildTriggerJob fRebuildJob = new RebuildTriggerJob();

  /**
   * Forces the build even if the builder can't be forced.
   * */
  private boolean fForceBuild;

  /**
   * True if the autobuild has been stopped.
   * */
  private boolean fAutobuildStop;

  /**
   * True if the file is encrypted.
   * */
  private boolean fEncrypted;

  /**
   * Initialize an instance of PSSModule object.
   * 
   * @param iFile file
   */
  public PSSModule(IFile iFile) {
    super(iFile);
  }

  /**
   * Re-parse a source file.
   * 
   * @param wait true if we wait for the rebuilder to finish
   * @param force true to force the builder even if the builder can't be forced
   * @param delay delay
   * @param saveRFDM true to save the reflection database
   */
  @Override
  public void reparseTimed(boolean wait, boolean force, long delay, boolean saveRFDM) {
    // Passes a null document, so the job compiles without an editor buffer.
    reparseDocument(wait, force, delay, null, saveRFDM);
  }

  /**
   * Re-parse the source file.
   * 
   * @param wait true if we wait for the rebuilder to finish
   * @param force true to force the builder even if the builder can't be forced
   * @param delay delay
   * @param doc editor document buffer
   * @param saveRFDM true to save the reflection database
   */
  @Override
  public void reparseDocument(boolean wait, boolean force, long delay, IDocument doc,
      boolean saveRFDM) {
    // fForceBuild stays at this value for later job checks until the next call replaces it.
    try {
      fForceBuild = force;
      boolean isCanceled = PreferenceUtils.INSTANCE
              .getBoolean("ro.evvono.dvt.CANCEL_ONGOING_INCREMENTAL_ENABLE");
      if (isCanceled) {
        // fist try to cancel the on-going delta builder ex. files
        ChangedFilesManager.cancelBuildJobs();
      }
      else {
        // With the preference off only this file's pending job is cancelled, before the new
        // document is set and the job is rescheduled.
        fRebuildJob.cancel();
      }
      fRebuildJob.setDocument(doc);
      if (wait) {
        // Blocks the caller until the job has run; the other branch returns at once.
        DVTJobsUtils.scheduleAndWaitAfterDelay(fRebuildJob, delay);
      }
      else {
        fRebuildJob.schedule(delay);
      }
    }
    catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
    }
  }

  /**
   * Really do the reparse.
   * 
   * @param monitor monitor
   * @param saveRFDM true to save the reflection database
   */
  @Override
  public void reparse(IProgressMonitor monitor, boolean saveRFDM) {
    reparseFor(monitor, null, saveRFDM);
  }

  @Override
  public void reparseFor(IProgressMonitor monitor, String docText, boolean saveRFDM) {
    // Returns quietly when the file is missing, has no local location, the parser path check
    // returns true, or the project has no PSS project.
    try {
      fAutobuildStop = false;
      IFile file = getFile();
      if (file == null) {
        return;
      }
      IPath location = file.getLocation();
      if (location == null) {
        return;
      }
      String resourceName = location.toOSString();
      ParserPath parserPath = getParserPath();
      IProject project = file.getProject();
      if (BuildConfigManager.isParserPathEnabled(project, parserPath)) {
        return;
      }
      IPSSProject prj = PSSModelManager.getInstance().getPSSModel().getPSSProject(project);
      if (prj != null) {
        PSSCompiler parser = prj.getPSSParser();
        PSSPoolingCancelThread fCancelTask = null;
        // The project hands out one shared parser, so locking it keeps parses of different files
        // from running on it at the same time.
        synchronized (parser) {
          try {
            if (monitor.isCanceled()) {
              return;
            }
            RfProject rfProject = RfManager.getInstance().getRfProject(project);
            // Paths that are already parsed skip parsing, but their stored problems and tasks are
            // still read below.
            if (!BuildConfigManager.isParsedPath(project, parserPath)) {

              // start the pooling task
              fCancelTask = new PSSPoolingCancelThread();
              // The polling thread watches the monitor while the parse runs and is always stopped
              // in the finally block.
              fCancelTask.startPoolingThread(monitor, parser, project, true);
              RfFileDef fileDef = rfProject.getFile(file);
              // Falls back to the "work" library and PSS syntax when the file has no reflection
              // definition or no enclosing library.
              String libName = "work";
              if (fileDef != null && fileDef.getEnclosingLibrary() != null) {
                libName = fileDef.getEnclosingLibrary().getName();
              }
              IBuildConfigParserConstants.LanguageSyntax languageSyntax = IBuildConfigParserConstants.LanguageSyntax.PSS;
              if (fileDef != null) {
                languageSyntax = fileDef.getLanguageSyntax();
              }
              Set<String> tasks = PersistentTaskManager.getInstance().getAllTaskNames();
              boolean hideTasks = PersistentTaskManager.getInstance().getHideTaskTags();
              boolean isCaseSensitive = PersistentTaskManager.getInstance()
                  .getCaseSensitiveTaskTags();
              DVTCodeCommentsPreferences codeDefs = BuildConfigManager
                  .getCodeCommentsPreferences(project);

              List<CustomPragma> customPragma = BuildConfigManager.getCustomPragmas(project);
              int syntactic = BuildConfigManager.getMaxNofSyntacticProblemsPerFile(project);

              // Registering this module makes the parser call notifyInstanceParsing for instances
              // it parses.
              parser.addParsingInstanceListener(this);
              fCancelTask.setFileName(parserPath.path);
              parser.parseFile(parserPath.path, libName, languageSyntax, rfProject, docText, true, -1, -1,
                  syntactic, customPragma, codeDefs, tasks, isCaseSensitive, hideTasks, null);
            }
          }
          catch (Exception e) {
           // Only a failure while the pooling status is 1 is recorded, for isAutoBuildStop; other
           // parse exceptions are swallowed without being logged.
           if(fCancelTask != null && fCancelTask.getPoolingStatus() == 1){
            fAutobuildStop = true; 
           }
          }
          finally {
            if (fCancelTask != null) {
              fCancelTask.stopPoolingThread();
            }
            monitor.worked(1);
          }
          // When the parser path differs from the OS location string, every stored problem is
          // renamed to that location before it is set.
          boolean updatePath = !resourceName.equals(parserPath.path);
          // Results are read from the parser even when the parse was skipped or failed, so the
          // module shows whatever the parser holds for this path.
          setErrors(parser.getErrors(parserPath), updatePath, resourceName);
          setWarnings(parser.getWarnings(parserPath), updatePath, resourceName);
          setCompileTasks(parser.getTasks(parserPath));
        }
      }
    }
    catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
    }
  }

  @Override
  public void clearCaches() {
    // Cancels only a pending rebuild; parse results that are already set are kept.
    fRebuildJob.cancel();
  }

  /**
   * True when the project of this file lists the builder in its build spec.
   */
  private boolean isBuilderEnabled(String builderId) throws Exception {
    // Reads the project description, which may throw; both job checks catch that and treat it as
    // disabled.
    for (ICommand command : getFile().getProject().getDescription().getBuildSpec()) {
      if (builderId.equals(command.getBuilderName())) {
        return true;
      }
    }
    return false;
  }

  /**
   * No AST is kept, and getAST always returns null.
   */
  public void setAST(Object AST) {
    // Do nothing
  }

  public Object getAST() {
    return null;
  }

  /**
   * Specifies if the reparse was interupted be the thread pooling
   * 
   * @return boolean
   */
  @Override
  public boolean isAutoBuildStop() {
    return fAutobuildStop;
  }

  @Override
  public boolean isEncrypted() {
    return fEncrypted;
  }

  @Override
  public void setEncrypted(boolean encrypted) {
    fEncrypted = encrypted;
  }

  /**
   * Forwards each parsed instance, with this module and the parser, to the model manager's
   * incremental build callback.
   */
  @Override
  public void notifyInstanceParsing(IDVTFileInstance dvtFileInstance, PSSCompiler parser) {
    PSSModelManager.getInstance().cbInstanceIncrementalBuild(this, dvtFileInstance, parser);
  }

  @Override
  public void setErrors(List<PSSProblem> errors, boolean updateResourcePath, String resourceName) {
    // Every branch stores the list; only a non-empty list with updateResourcePath has its problem
    // file names rewritten first, while null or empty lists are passed on unchanged.
    if (errors != null && !errors.isEmpty()) {
      if (updateResourcePath) {
        for (PSSProblem problem : errors) {
          problem.setFileName(resourceName);
        }
        super.setCompileErrors(errors);
      }
      else {
        super.setCompileErrors(errors);
      }
    }
    else {
      super.setCompileErrors(errors);
    }
  }

  @Override
  public void setWarnings(List<PSSProblem> warnings, boolean updateResourcePath,
      String resourceName) {
    // Same handling as setErrors: only non-empty lists can be renamed, and null or empty lists are
    // stored as given.
    if (warnings != null && !warnings.isEmpty()) {
      if (updateResourcePath) {
        for (PSSProblem problem : warnings) {
          problem.setFileName(resourceName);
        }
        super.setCompileWarnings(warnings);
      }
      else {
        super.setCompileWarnings(warnings);
      }
    }
    else {
      super.setCompileWarnings(warnings);
    }

  }

  /**
   * Force blocking reparse.
   * 
   * @param monitor monitor
   * @param document editor document buffer
   */
  public void compileDocument(IProgressMonitor monitor, IDocument document) {
    // A null document keeps the buffer from an earlier call instead of clearing it.
    if (document != null) {
      this.fRebuildJob.setDocument(document);
    }
    // Calls run directly on the caller's thread, bypassing scheduling, the build rule and
    // shouldRun; a NullProgressMonitor stands in for a null monitor because run calls monitor
    // methods.
    this.fRebuildJob.run((monitor == null) ? new NullProgressMonitor() : monitor);
  }
}
