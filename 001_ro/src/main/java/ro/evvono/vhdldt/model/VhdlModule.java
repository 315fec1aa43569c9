/*
 * Keeps one VHDL source file in the model and drives its parsing. Reparse requests cancel pending
 * work and schedule a per-module RebuildTriggerJob, either through the engine's job utility or
 * directly after a delay, while compileDocument runs that job on the caller's thread. In
 * reparseFor, the parse runs under a lock on the project's shared VhdlAMS parser: it binds this
 * module, resets the file's earlier results, parses, then copies errors, warnings and tasks onto
 * this module. A pooling thread watches the progress monitor during the parse, and a cancel seen
 * there is recorded so isParseIncomplete reports it.
 */
package ro.evvono.vhdldt.model;

import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.model.ChangedFilesManager;
import ro.evvono.dvt.model.DVTFile;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.preferences.PreferenceUtils;
import ro.evvono.dvt.utils.DVTJobsUtils;
import ro.evvono.dvt.utils.parser.DVTCodeCommentsPreferences;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;
import ro.evvono.vhdldt.builders.VhdlPoolingCancelThread;
import ro.evvono.vhdldt.model.reflection.RfFileDef;
import ro.evvono.vhdldt.model.reflection.RfManager;
import ro.evvono.vhdldt.model.reflection.RfProject;
import ro.evvono.vhdldt.parser.VhdlAMS;
import ro.evvono.vhdldt.parser.VhdlProblem;
import ro.evvono.vhdldt.ui.persistenttask.PersistentTaskManager;

/**
 * Represents a VHDL module
 * 
 */
public class VhdlModule extends DVTFile implements IVhdlModule {
	
	/**
	 * One job per module, reused for every request: each reparse cancels it and schedules it again
	 * rather than creating a new job.
	 */
	private RebuildTriggerJob rebuildJob = new RebuildTriggerJob(this);
	
	/** Flag : incremental build */
	private boolean incremental;
	
	/** Cancel flag always start at false  */
	private boolean cancelled = false;
   
    /** Whether this module is marked as dirty */
	private boolean dirty = false;
   
	/**
	 * init
	 * 
	 * @param file
	 */
	public VhdlModule(IFile file) {
		super (file);
	}
	
	@Override
	public void cancelReparse() {
		rebuildJob.cancel();
	}

	@Override
	public void reparseTimed(boolean quiet, boolean incremental, long waitTimeMillies, boolean checkForProblems) {
		reparseDocument(quiet, incremental, waitTimeMillies, null, checkForProblems);
	}
	
	@Override
	public void reparseDocument(boolean useJobUtil, boolean incremental, long waitTimeMillies, IDocument doc, boolean checkForProblems) {
		try {
			this.incremental = incremental;
			// With this preference on, every ongoing build job is cancelled, not only this
			// module's own job.
			if(PreferenceUtils.INSTANCE.getBoolean("ro.evvono.dvt.CANCEL_ONGOING_INCREMENTAL_ENABLE")){
				ChangedFilesManager.cancelBuildJobs();
			}else{
				rebuildJob.cancel();
			}
			// The document may be null here, since reparseTimed always passes null.
			rebuildJob.setDocument(doc);
			if(useJobUtil){
				DVTJobsUtils.scheduleInEngine(rebuildJob, waitTimeMillies);
			}else{
				rebuildJob.schedule(waitTimeMillies);
			}
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
	}
	
	@Override
	public void reparse(IProgressMonitor monitor, boolean checkForProblems) {
		reparseFor(monitor, null, checkForProblems);
	}
	
	@Override
	public void reparseFor(IProgressMonitor monitor, String contentHack, boolean checkForProblems) {
		try {
			// Clearing the flag first means an early return below, such as for a file with no
			// location, reports a complete parse.
			cancelled = false;   //reset the cancelled flag on every build
			IFile f = getFile();
			if(f == null) {
				return;
			}
			IPath location = f.getLocation();
			if(location == null) {
				return;
			}
			String osString = location.toOSString();
			ParserPath parserPath = getParserPath();
			
			IProject project = f.getProject();
			
			// When this check is true the method returns before any parse or problem transfer, so
			// the module's existing problems and tasks stay as they were.
			if (BuildConfigManager.isParserPathEnabled(project, parserPath)) {
				return;
			}
			
			IVhdlProject iProject = VhdlModelManager.getInstance().getModel().getVhdlProject(project);
			if (iProject != null) {
				VhdlAMS currentParser = iProject.getAms();
				// The parser is shared by the whole project and keeps the current module and
				// per-file results, so binding, resetting, parsing and reading back the problems
				// must all happen under this one lock.
				synchronized(currentParser) {
					// Check for possible problems with lexer and parser, such as missing expected tokens or mismatched tokens.
					VhdlPoolingCancelThread poolingCancelThread = null;
					try {
						RfProject ep = RfManager.getInstance().getRfProject(project);
	
						// The monitor must be non-null here; compileDocument supplies a
						// NullProgressMonitor when given none.
						if (monitor.isCanceled()) {
							ep.cleanIncrementalDeltaContainer();
							cancelled = true;
							return;
						}
						
						if (!BuildConfigManager.isParsedPath(project, parserPath)) {
							//build on a thread to exit on monitor cancel event
							poolingCancelThread = new VhdlPoolingCancelThread();
							poolingCancelThread.start(monitor, currentParser, project, true);
							RfFileDef fileDef = ep.getFile(f);
							// Defaults to the library "work" when the file has no definition or no
							// enclosing library.
							String lib = "work";
							if(fileDef != null && fileDef.getEnclosingLibrary() != null) {
								lib = fileDef.getEnclosingLibrary().getName();
							}
							
							//apply language syntax settings 
							IBuildConfigParserConstants.LanguageSyntax langSyntax = IBuildConfigParserConstants.LanguageSyntax.VHDL_1076_2008;
							// Without a file definition the 2008 syntax is used; with one, its own
							// setting is taken as it is.
							if(fileDef != null) {
								langSyntax = fileDef.getLanguageSyntax();
							}
							
							//get Task patterns to index
							Set persistentTaskPatterns = PersistentTaskManager.getInstance().getIgnoredFiles();
							//get comment tasks preferences
							boolean indexInterfaces =  PersistentTaskManager.getInstance().isEnabledByDefault();
							boolean indexEntities =  PersistentTaskManager.getInstance().isAsynchronous();
							//get Code comments preferences
							DVTCodeCommentsPreferences dvtCodeCommentPrefs = BuildConfigManager.getCodeCommentsPreferences(project);
							// get pragmas ( list of pragma and pattern of messages)
							Set VHDL_SUPPORTED_PREPROCESSOR_FUNCTIONS = BuildConfigManager.getPreprocessTranslatePragmas(project);
							List VHDL_SUPPORTED_RT_PRAGMAS = BuildConfigManager.getCustomPragmas(project);
							int checkLevel = BuildConfigManager.getMaxNofSyntacticProblemsPerFile(project);
							currentParser.setModule(this);
							// the file's problems of its previous parse are dropped, or a fixed error stays
							currentParser.resetFile(parserPath);
							poolingCancelThread.setLabel(parserPath.path);
							currentParser.parseFile(parserPath.path, lib, langSyntax, ep, 
									contentHack, true, -1, -1, checkLevel, 
									VHDL_SUPPORTED_PREPROCESSOR_FUNCTIONS, VHDL_SUPPORTED_RT_PRAGMAS, dvtCodeCommentPrefs, persistentTaskPatterns, indexEntities, indexInterfaces, null, false);
						}
					} catch(Exception ex) {					
						// An exception marks the parse incomplete only when the pooling thread
						// reports it cancelled; in every case the problems gathered so far are
						// still copied below.
						if ((poolingCancelThread != null) && poolingCancelThread.getState() == VhdlPoolingCancelThread.STATE_CANCELLED) {
							cancelled = true;
						}
					} finally {
						if (poolingCancelThread != null) {
							poolingCancelThread.stop();
						}
						// Reported once per call that reaches the parser lock, whether the parse
						// ran, was skipped or failed.
						monitor.worked(1);
					}

					// Problems carry the parser path; when that string differs from the file's OS
					// location, each problem is renamed to the OS location so it points at the
					// file in the workspace.
					boolean transferProblems = !osString.equals(parserPath.path);
					addProblems(currentParser.getErrors(parserPath), transferProblems, osString);
					replaceProblems(currentParser.getWarnings(parserPath), transferProblems, osString);
					setCompileTasks(currentParser.getTasks(parserPath));
				} // synchronized currentParser end
			}
		} catch(Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
	}
	
	/**
	 * Clearing caches here only cancels the pending rebuild job.
	 */
	@Override
	public void clearCaches() {
		this.rebuildJob.cancel();
	}
	
	@Override
	public boolean isParseIncomplete() {
		return this.cancelled;
	}

    @Override
    public boolean isDirty() {
        return dirty;
    }
    
    @Override
    public void setDirty(boolean isDirty) {
        this.dirty = isDirty;
    }
    
	/**
	 * Hands the parsed instance and parser to the model manager, which refreshes this module's
	 * model content.
	 */
	@Override
	public void notifyParsed(IDVTFileInstance instance, VhdlAMS vhdlAMS) {
		VhdlModelManager.getInstance().refreshModule(this, instance,vhdlAMS);
	}
	
	@Override
	public void setParseResult(Object data) {
		// Nothing to do here
	}

	/**
	 * No parse result is kept on the module, so this is always null.
	 */
	@Override
	public Object getParseResult() {
		// Nothing to do here
		return null;
	}
	
	@Override
    public void addProblems(List<VhdlProblem> problems, boolean transferProblems, String location) {
        // Problems are renamed only when the list is non-null, non-empty and transfer is asked
        // for; in every case the list, even null, is passed on as the compile errors.
        if ((problems != null) && !problems.isEmpty() && transferProblems) {
            for (VhdlProblem problem : problems) {
                problem.setFileName(location);
            }
            super.setCompileErrors(problems);
        } else {
            super.setCompileErrors(problems);
        }
    }

    @Override
    public void replaceProblems(List<VhdlProblem> problems, boolean transferProblems, String location) {
        // problems should have the fileName corresponding to fileName under edit
        if ((problems != null) && !problems.isEmpty() && transferProblems) {
            for (VhdlProblem problem : problems) {
                problem.setFileName(location);
            }
            super.setCompileWarnings(problems);
        } else {
            super.setCompileWarnings(problems);
        }
    }
	
    /**
	 * Reparse via build job
	 * 
	 * @param monitor
	 */
	@Override
	public void compileDocument(IProgressMonitor monitor, IDocument doc) {
		// A null document keeps whatever document the job already holds.
		if (doc != null) {
			rebuildJob.setDocument(doc);
		}
		// Runs the job's work synchronously on the calling thread instead of scheduling it.
		rebuildJob.run(monitor != null ? monitor : new NullProgressMonitor());
	}
	
	public boolean isIncremental() {
		return incremental;
	}
}
