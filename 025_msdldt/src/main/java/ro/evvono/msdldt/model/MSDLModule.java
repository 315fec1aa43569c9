/*
 * Keeps the model of one MSDL source file and turns edit, save and timed requests into parses and
 * incremental builds. reparseDocument and reparseTimed record the force flag, drop earlier work
 * and schedule the inner RebuildTriggerJob. That job's shouldSchedule and shouldRun check the
 * autobuild settings, fForceBuild and the project's mixed-language builder. When it runs, it
 * drives an incremental build through MSDLModelManager and DVTMixedLangModelManager and then fires
 * build-done. reparseFor is the direct parse path: it compiles the file with the project's shared
 * MSDLCompiler while holding that compiler's lock, then copies errors, warnings and tasks from the
 * compiler into this model.
 */
package ro.evvono.msdldt.model;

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
import ro.evvono.dvt.ui.custompragma.CustomPragma;
import ro.evvono.dvt.ui.preferences.PreferenceUtils;
import ro.evvono.dvt.ui.reportissue.IncrementalBuildThreadDumpHandler;
import ro.evvono.dvt.utils.DVTJobsUtils;
import ro.evvono.dvt.utils.parser.DVTCodeCommentsPreferences;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;
import ro.evvono.msdldt.builders.MSDLPoolingCancelThread;
import ro.evvono.msdldt.model.reflection.RfFileDef;
import ro.evvono.msdldt.model.reflection.RfManager;
import ro.evvono.msdldt.model.reflection.RfProject;
import ro.evvono.msdldt.parser.MSDLCompiler;
import ro.evvono.msdldt.parser.MSDLProblem;
import ro.evvono.msdldt.ui.persistenttask.PersistentTaskManager;

/**
 * 
 * Represents a Model class that contains all the data about an MSDL module.
 */
public class MSDLModule extends DVTFile implements IMSDLModule
{
      /** Reference to the job that is rebuilding the file */
      private RebuildTriggerJob   fRebuildJob       = new RebuildTriggerJob();

      /**
       * Set on every reparseDocument call and read by the rebuild job's shouldSchedule and
       * shouldRun, so a forced build runs even when workspace autobuild is off or the trigger
       * preference is disabled.
       */
      private boolean             fForceBuild;

      /** Flag that indicate if the reparse skip due to pooling thread */
      private boolean             fAutobuildStop;

      /** Flag that indicates if this file is encrypted */
      private boolean             fEncrypted;

      /**
       * Constructs an MSDLModule object given the file resource
       * @param file
       *           the file resource
       */
      public MSDLModule(IFile file)
      {
            // Instance field initializers, including the rebuild job whose name is built from
            // getFile(), run only after this super call returns, so they see whatever the
            // superclass constructor stored.
            super(file);
      }

      /**
       * Schedules a reparse without an editor document.
       */
      @Override
      public void reparseTimed(boolean waitForJobToFinish, boolean forceBuild, long delay, boolean saveRFDM)
      {
            // reparseDocument always calls setDocument, so passing null here clears any editor
            // document that an earlier call left on the job.
            reparseDocument(waitForJobToFinish, forceBuild, delay, null, saveRFDM);
      }

      /**
       * This method cancels the old build job and schedules a new rebuild trigger job.
       */
      @Override
      public void reparseDocument(boolean waitForJobToFinish, boolean forceBuild, long delay, IDocument doc, boolean saveRFDM)
      {
            // Any exception from preference reading, cancellation or scheduling is logged and
            // swallowed here, so callers never see a failure, even when they asked to wait for the
            // job.
            try
            {
                  /* Save the value for the force_build flag and params for schedule incremental build */
                  this.fForceBuild = forceBuild;

                  /* If set cancel the whole build job that inside trigger and all other incremental or regular jobs */
                  boolean cancelOptionEnabled = PreferenceUtils.INSTANCE.getBoolean("ro.evvono.dvt.CANCEL_ONGOING_INCREMENTAL_ENABLE");
                  // With the preference on, every build job known to ChangedFilesManager is
                  // cancelled, not just this file's job. Either way the earlier request is dropped
                  // before the same job object is scheduled again.
                  if (cancelOptionEnabled)
                  {
                        ChangedFilesManager.cancelBuildJobs();
                  }
                  else
                  {
                        /* Canceling the old rebuild job before scheduling a new one */
                        fRebuildJob.cancel();
                  }

                  /* Update doc content for the new(rebuild) job */
                  fRebuildJob.setDocument(doc);

                  /* If waitForJobToFinish the function is blocking */
                  if (waitForJobToFinish)
                  {
                        // DVTJobsUtils schedules the job with the delay and blocks the calling
                        // thread until it has finished.
                        DVTJobsUtils.scheduleAndWaitAfterDelay(fRebuildJob, delay);
                  }
                  /* Otherwise the function does not block */
                  else
                  {
                        // Returns at once. Through the Eclipse job API, the job runs after delay
                        // milliseconds only if shouldSchedule and later shouldRun allow it.
                        fRebuildJob.schedule(delay);
                  }
            }
            catch (Exception ex)
            {
                  DVTLogger.INSTANCE.logError(ex);
            }
      }

      /**
       * Reparses the file without document content.
       * @param monitor
       * @param saveRFDM
       */
      @Override
      public void reparse(IProgressMonitor monitor, boolean saveRFDM)
      {
            reparseFor(monitor, null, saveRFDM);
      }

      /**
       * Reparse function for MSDL files
       * @param monitor
       *            the progress monitor
       */
      @Override
      public void reparseFor(IProgressMonitor monitor, String docContent, boolean saveRFDM)
      {
            // Every failure, including one rethrown from the compile block below, ends in this
            // catch and is only logged. In that case the reporting calls are skipped, so the
            // problems and tasks from the previous parse stay in place.
            try
            {
                  String full_path;                 
                  int maxNofProblemsPerFile;
                  DVTCodeCommentsPreferences commentsPreferences;
                  Set<String> taskNames;
                  boolean caseSensitiveTaskTagsEnabled;
                  boolean hideTaskTagsEnabled;             
                  
                  /* Reset the pooling cancel flag */
                  fAutobuildStop = false;

                  IFile modelFile = getFile();

                  if (modelFile == null)
                        return;

                  // getLocation may return null
                  IPath location = modelFile.getLocation();
                  // Without a backing file or a local file-system location there is nothing to
                  // hand to the compiler, so the method returns and leaves earlier results
                  // untouched.
                  if (location == null)
                        return;
                  /** Get the complete file name and path */
                  full_path = location.toOSString();

                  /* Path used by parser to correctly identify the current file */
                  ParserPath parserPath = getParserPath();
                  IProject modelProject = modelFile.getProject();

                  // When isParserPathEnabled returns true for this path, the method returns before
                  // taking the compiler lock and does not report anything.
                  if (BuildConfigManager.isParserPathEnabled( modelProject, parserPath ))
                  {
                        return;
                  }

                  IMSDLModel moduleModel = MSDLModelManager.getInstance().getModel();
                  IMSDLProject moduleProject = moduleModel.getMSDLProject(modelProject);
                  MSDLCompiler mSDLParser = null;
                  // The compiler is shared by all files of the project. A file whose project has
                  // no MSDL project in the model is never parsed.
                  if (moduleProject != null)
                  {
                        mSDLParser = moduleProject.getMSDLParser();
                  }
                  else
                  {
                        return;
                  }

                  MSDLPoolingCancelThread cancelThread = null;
                  // Locking the shared compiler serialises parses of files in the same project.
                  // setModule, compile and the error, warning and task getters all act on this one
                  // object, and reporting stays inside the lock so results are read before another
                  // thread can start a new compile on it.
                  synchronized (mSDLParser)
                  {
                        // Returning on a cancelled monitor still runs the finally block, which
                        // advances the monitor by one. It skips reporting, however, so the
                        // previous results stay.
                        try
                        {
                              /** Init parser information */
                              if (monitor.isCanceled())
                                    return;

                              // The reflection project supplies the file's library and syntax
                              // below and is also passed to the compiler.
                              RfProject rfProject = RfManager.getInstance().getRfProject(modelProject);

                              /* Parse only files that are not configured to be skipped */
                              if (!BuildConfigManager.isParsedPath(modelProject, parserPath))
                              {

                                    // The compile branch runs only when isParsedPath returns false
                                    // for this path. The pooling thread watches the monitor and
                                    // the compiler while compile runs. A pooling status of 1 seen
                                    // in the catch below is treated as a stop from that thread
                                    // rather than as a real failure.
                                    cancelThread = new MSDLPoolingCancelThread();
                                    cancelThread.startPoolingThread(monitor, mSDLParser, modelProject, true);

                                    /** Find if library and syntax corresponding to the current file */
                                    RfFileDef rfFileDef = rfProject.getFile(modelFile);
                                    // Defaults apply when the reflection model has no entry for
                                    // the file: library "work" and MSDL syntax. A known file with
                                    // no enclosing library keeps "work" but still takes its own
                                    // syntax.
                                    String library = "work";
                                    if ((rfFileDef != null) && (rfFileDef.getEnclosingLibrary() != null))
                                    {
                                          library = rfFileDef.getEnclosingLibrary().getName();
                                    }
                                    IBuildConfigParserConstants.LanguageSyntax syntax = IBuildConfigParserConstants.LanguageSyntax.MSDL;
                                    if (rfFileDef != null)
                                    {
                                          syntax = rfFileDef.getLanguageSyntax();
                                    }

                                    taskNames = PersistentTaskManager.getInstance().getAllTaskNames();
                                    hideTaskTagsEnabled = PersistentTaskManager.getInstance().getHideTaskTags();
                                    caseSensitiveTaskTagsEnabled = PersistentTaskManager.getInstance().getCaseSensitiveTaskTags();

                                    //get comments parser preferences
                                    commentsPreferences = BuildConfigManager.getCodeCommentsPreferences(modelProject);
                                    List<CustomPragma> pragmaList = BuildConfigManager.getCustomPragmas(modelProject);
                                    maxNofProblemsPerFile = BuildConfigManager.getMaxNofSyntacticProblemsPerFile(modelProject);

                                    // Do parse/compile the file

                                    mSDLParser.setModule(this);

                                    // setModule above binds the shared compiler to this module for
                                    // this compile, and doing it under the lock keeps another
                                    // file's parse from rebinding it mid-compile. The pooling
                                    // thread is given the same parser path that the compiler uses.
                                    cancelThread.setFileName(parserPath.path);

                                    // The compiler receives docContent as given. reparse passes
                                    // null, so no in-memory text is supplied on that path.
                                    mSDLParser.compile(parserPath.path,
                                                library,
                                                syntax,
                                                rfProject,
                                                docContent,
                                                true,
                                                -1,
                                                -1,
                                                maxNofProblemsPerFile,
                                                pragmaList,
                                                commentsPreferences,
                                                taskNames,
                                                caseSensitiveTaskTagsEnabled,
                                                hideTaskTagsEnabled,
                                                null);
                              }
                        }
                        catch( Exception ex )
                        {
                              // A failure while the pooling thread reports status 1 is swallowed
                              // and recorded in fAutobuildStop, which isParsed returns. Any other
                              // failure is rethrown to the outer catch after the finally block
                              // runs, so reporting is skipped.
                              if (( cancelThread != null ) && ( cancelThread.getPoolingStatus() == 1 ))
                              {
                                    fAutobuildStop = true;
                              }
                              else
                              {
                                    throw ex;
                              }
                        }
                        finally
                        {
                              // Once started, the pooling thread is stopped on every exit from the
                              // block, including a rethrow. The monitor is advanced by one unit
                              // here in each case.
                              if (cancelThread != null)
                              {
                                    cancelThread.stopPoolingThread();
                              }

                              /** Stop the monitor */
                              monitor.worked(1);
                        }

                        // fileSet is true when the parser path differs from the file's OS
                        // location. For example, with full_path "/ws/p/top.msdl" and a different
                        // parserPath.path, every error and warning gets its file name set to
                        // "/ws/p/top.msdl". After a pooling stop, whatever the compiler holds for
                        // the path is still reported.
                        boolean fileSet = !full_path.equals(parserPath.path);
                        this.reportProblems(mSDLParser.getErrors(parserPath), fileSet, full_path);
                        this.reportMarkers(mSDLParser.getWarnings(parserPath), fileSet, full_path);
                        this.setCompileTasks(mSDLParser.getTasks(parserPath));

                  }
            }
            catch (Exception ex)
            {
                  DVTLogger.INSTANCE.logError(ex);
            }

      }

      /**
       * Runs the rebuild job on the caller's thread with the given document.
       */
      @Override
      public void compileDocument(IProgressMonitor monitor, IDocument doc)
      {
            // Only a non-null document replaces the job's current one. Passing null reuses the
            // document set by the last reparseDocument or compileDocument call.
            if (doc != null)
                  fRebuildJob.setDocument(doc);
            // run is called directly on the caller's thread, so shouldSchedule and shouldRun are
            // not consulted and the build scheduling rule is not acquired. A null monitor is
            // replaced because run calls monitor methods unconditionally.
            fRebuildJob.run(monitor != null ? monitor : new NullProgressMonitor());
      }

      /**
       * True when the project of this file lists the builder in its build spec.
       */
      private boolean isBuilderEnabled(String builderId) throws Exception
      {
            // Reads the project description on each call. If getDescription throws, both callers
            // catch the exception and return false.
            for (ICommand command : getFile().getProject().getDescription().getBuildSpec())
            {
                  if (builderId.equals(command.getBuilderName()))
                        return true;
            }
            return false;
      }

      @Override
      public void clearCaches()
      {
            // Only cancels a pending or running rebuild job. fForceBuild and the stored document
            // keep their values.
            fRebuildJob.cancel();
      }

      /**
       * Simple getter for the flag that indicate if the parse for this module was canceled due to pooling thread
       *
       * @return
       */
      @Override
      public boolean isParsed()
      {
            // Returns true only when the last reparseFor was ended by the pooling thread. In every
            // other case it returns false, because reparseFor clears the flag at its start.
            return fAutobuildStop;
      }

      /**
       * @return the isEncrypted
       */
      @Override
      public boolean isDirty()
      {
            // Returns the encrypted flag stored by setDirty; nothing else in this class writes it.
            return fEncrypted;
      }

      /**
       * @param isEncrypted
       *           the isEncrypted to set
       */
      @Override
      public void setDirty(boolean isEncrypted)
      {
            this.fEncrypted = isEncrypted;
      }

      /**
       * Does nothing; MSDL modules keep no AST.
       */
      public void setAST( final Object fileTopInstance )
      {
      }

      /**
       * Since MSDLModules will not have AST available....return null
       */
      public Object getAST()
      {
            return null;
      }

      /**
       * A single job per module is reused for every request: reparseDocument reschedules it and
       * compileDocument runs it directly. It reads the outer fForceBuild and its own fDocument
       * when it runs, so it sees what the last caller set, not what was set when it was scheduled.
       */
      class RebuildTriggerJob extends Job
      {
            /** Document displayed in the editor */
            private IDocument  fDocument;

            public RebuildTriggerJob()
            {
                  // The name is built from the file name once, and run later clears it with
                  // setName("").
                  super( "Incremental Build: " + MSDLModule.this.getFile().getName() );
                  setPriority( Job.SHORT );
                  // As a short-priority system job it is kept out of the default progress views.
                  setSystem( true );

                  IWorkspace workspace = ResourcesPlugin.getWorkspace();
                  ISchedulingRule rule = workspace.getRuleFactory().buildRule();
                  // The workspace build rule keeps this job from running at the same time as
                  // workspace builds or other jobs holding a conflicting rule.
                  setRule( rule );
            }

            /**
             * Besides the manual build family, membership in MSDL_FAMILY_REPARSE lets callers that
             * join or cancel that family include this job.
             */
            @Override
            public boolean belongsTo( Object family )
            {
                  /* Allow this job to be joined with ManualBuild (and any other job that matches FAMILY_MANUAL_BUILD */
                  if (( family == ResourcesPlugin.FAMILY_MANUAL_BUILD )
                        || ( family == IDVTConstants.MSDL_FAMILY_REPARSE ))
                  {
                        return true;
                  }
                  return false;
            }

            /**
             * Set the document displayed in the editor
             */
            public void setDocument( IDocument doc )
            {
                  fDocument = doc;
            }

            @Override
            public boolean shouldSchedule()
            {
                  // Scheduling is allowed only when the base Job agrees, the project's build spec
                  // contains the mixed-language builder, and one of two conditions holds:
                  // autobuild is on with the TRIGGER_AUTOBUILD_ENABLE preference set, or the last
                  // request forced a build. Missing preferences, a missing plugin or any exception
                  // veto the job.
                  try
                  {
                        IEclipsePreferences prefs = DVTPlugin.getInstance().getScopePreferences(ResourcesPlugin.PI_RESOURCES);
                        if (( prefs == null ) || (DVTPlugin.getInstance() == null ) || (DVTPlugin.getInstance().getPreferenceStore() == null))
                              return false;

                        if (super.shouldSchedule() )
                        {
                              if (( ( ResourcesPlugin.getWorkspace().isAutoBuilding()) &&
                                    (DVTPlugin.getInstance().getPreferenceStore().getBoolean("ro.evvono.dvt.TRIGGER_AUTOBUILD_ENABLE")) )
                                    || ( fForceBuild ) )
                              {
                                    if(isBuilderEnabled("ro.evvono.dvt.MixedLangBuilder"))
                                    {
                                          return true;
                                    }
                              }
                        }
                  }
                  catch (Exception ex)
                  {
                        return false;
                  }

                  return false;
            }

            @Override
            public boolean shouldRun()
            {
                  // Repeats the same test just before the job starts, so changes made during the
                  // delay count. For example, a forced request followed within the delay by a
                  // non-forced one, with autobuild off, leaves fForceBuild false and this run is
                  // skipped.
                  try
                  {
                        IEclipsePreferences prefs = DVTPlugin.getInstance().getScopePreferences(ResourcesPlugin.PI_RESOURCES);
                        if (( prefs == null ) || (DVTPlugin.getInstance() == null ) || (DVTPlugin.getInstance().getPreferenceStore() == null))
                              return false;

                        if (super.shouldRun() )
                        {
                              if (( ( ResourcesPlugin.getWorkspace().isAutoBuilding()) &&
                                    (DVTPlugin.getInstance().getPreferenceStore().getBoolean("ro.evvono.dvt.TRIGGER_AUTOBUILD_ENABLE")) )
                                    || ( fForceBuild ) )
                              {
                                    if(isBuilderEnabled("ro.evvono.dvt.MixedLangBuilder"))
                                    {
                                          return true;
                                    }
                              }
                        }
                  }
                  catch (Exception ex)
                  {
                        return false;
                  }

                  return false;
            }

            /**
             * Overridden run method for the reparse rebuild job that simulate the reparse of a single file
             * @see org.eclipse.core.runtime.jobs.Job#run(org.eclipse.core.runtime.IProgressMonitor)
             */
            @Override
            public IStatus run(IProgressMonitor monitor)
            {
                  // The project's feature license is checked before any work. When it is disabled,
                  // the job returns CANCEL_STATUS without touching the monitor, but the outer
                  // finally block still runs.
                  try
                  {
                        /* Check license */
                        if (!DVTPlugin.getInstance().collect().isFeatureEnabled(getFile().getProject(), "F73646C"))
                        {
                              return Status.CANCEL_STATUS;
                        }

                        /** Init parser information */
                        IFile file = getFile();

                        IProject parentProject = file.getProject();

                        // Progress is split into two units before the build and three after it,
                        // which totals the five declared here.
                        monitor.beginTask("Parse: " + getFile().getName(), 5);
                        monitor.worked(2);
                        // The null check further down lets a project without a reflection model
                        // still build; only the delta cleanup is skipped.
                        RfProject rfProject = RfManager.getInstance().findProject(parentProject);

                        try
                        {
                              RfMixedLangProject mlProject = RfMixedLangManager.getInstance().getRfMixedLangProject(parentProject, false);

                              // The map collects, per language, the files compiled in this run. It
                              // may be filled by flushBacklog before this file is added under
                              // MSDL.
                              Map<LanguageKind, Set<FileCompileInfo>> compileInfoSet = new EnumMap<>(LanguageKind.class);
                              // The thread-dump session opened here is always closed in the
                              // finally block below.
                              IncrementalBuildThreadDumpHandler.INSTANCE.createSession(mlProject);

                              FileCompileInfo fci = new FileCompileInfo(file);
                              /* If set cancel the whole build job that inside trigger and all other incremental or regular jobs */
                              boolean cancelOptionEnabled = PreferenceUtils.INSTANCE.getBoolean("ro.evvono.dvt.CANCEL_ONGOING_INCREMENTAL_ENABLE");
                              // With the cancel preference on, flushBacklog is given this file,
                              // its project, the monitor and the map before the file's own build.
                              // This matches the wider cancellation done in reparseDocument.
                              if (cancelOptionEnabled)
                              {
                                    ChangedFilesManager.flushBacklog(
                                          new HashSet<FileCompileInfo>(Arrays.asList(fci)),
                                          LanguageKind.MSDL, parentProject, monitor, compileInfoSet);
                              }

                              // The incremental build receives the document stored on the job,
                              // which is null after reparseTimed.
                              MSDLModelManager.getInstance().cbIncrementalBuild(monitor, fci, fDocument, true);

                              /* Add to-compile file to new map */
                              compileInfoSet.computeIfAbsent(LanguageKind.MSDL, x -> new LinkedHashSet<>()).add(fci);

                              /**
                               * Notify listeners of post incremental compile
                               */
                              DVTMixedLangModelManager.getInstance().updateModelsForChangedFiles(getFile().getProject(),
                                    compileInfoSet);
                              // Models are updated for the changed files first, and then the
                              // mixed-language incremental build runs on the same map with no
                              // incremental elaboration. An exception in any of these steps is
                              // logged and skips the steps after it.
                              DVTMixedLangModelManager.getInstance().incrementalBuild(
                                    getFile().getProject(), compileInfoSet, IncrementalElaborationKind.NONE);
                        }
                        catch( Exception ex )
                        {
                              DVTLogger.INSTANCE.logError(ex);
                        }
                        finally
                        {
                              // Build-done listeners are notified on every exit from the inner
                              // block, with a reason computed from the monitor's cancel state. The
                              // session is then closed and the reflection project's incremental
                              // delta container is emptied.
                              DVTMixedLangModelManager.getInstance().fireBuildDone(
                                    IBuildDoneListener.BuildFinishReason.computeBuildFinishReason(9,
                                          monitor.isCanceled()), parentProject.getName() );

                              IncrementalBuildThreadDumpHandler.INSTANCE.destroySession();

                              if (rfProject != null)
                              {
                                    rfProject.cleanIncrementalDeltaContainer();
                              }
                        }

                        /** Stop the monitor */
                        monitor.worked(3);
                        monitor.setTaskName("");
                        monitor.done();

                        // Clears the name of the reused job, so later runs show an empty name. The
                        // cancel state is checked after done, so a cancelled build returns
                        // CANCEL_STATUS.
                        setName("");

                        if (monitor.isCanceled())
                              return Status.CANCEL_STATUS;

                        return Status.OK_STATUS;
                  }
                  catch (Exception ex)
                  {
                        // Failures outside the inner block, such as in the license check or the
                        // progress calls, are logged, and the job still returns OK_STATUS.
                        setName("");
                        DVTLogger.INSTANCE.logError(ex);
                  }
                  finally
                  {
                        // Backlog elements for the project are cleared after every run whose
                        // monitor is not cancelled, including the license-disabled return, and
                        // kept when it is cancelled.
                        if (!monitor.isCanceled())
                        {
                              RfMixedLangManager.getInstance().clearBacklogElements( getFile().getProject() );
                        }
                  }
                  return Status.OK_STATUS;
            }
      }

      @Override
      public void parse(IDVTFileInstance instance, MSDLCompiler parser)
      {
            // The per-instance parse with the given compiler is handed to the model manager's
            // callback with this module.
            MSDLModelManager.getInstance().cbInstanceIncrementalBuild(this, instance, parser);
      }

      @Override
      public void reportProblems(List<MSDLProblem> errors, boolean fileSet, String file)
      {
            // File names are rewritten to the OS path only when the list is non-empty and fileSet
            // is true. The list, even when null or empty, is passed to setCompileErrors in every
            // case.
            if (( errors != null ) && ( !errors.isEmpty() ) && (fileSet))
            {
                  for( MSDLProblem errorItem : errors )
                  {
                        errorItem.setFileName(file);
                  }
                  super.setCompileErrors(errors);
            }
            else
                  super.setCompileErrors(errors);

      }

      @Override
      public void reportMarkers(List<MSDLProblem> warnings, boolean fileSet, String file)
      {
            // Follows the same rule as reportProblems, applied to warnings through
            // setCompileWarnings.
            if (( warnings != null ) && ( !warnings.isEmpty()) && (fileSet) )
            {
                  for( MSDLProblem warningsItem : warnings )
                  {
                        warningsItem.setFileName(file);
                  }
                  super.setCompileWarnings(warnings);
            }
            else
                  super.setCompileWarnings(warnings);

      }
}
