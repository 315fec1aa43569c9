/*
 * Base for one parsed source module: it schedules or runs a rebuild job, drives the project's
 * EParser over the file on disk or over supplied text, and takes the results through its own
 * IParsingListener callback. parseFileContent registers this object as a listener only while a
 * parse runs, and parsing() then stores the module AST, the file fingerprint (MD5, modified time,
 * size), errors, warnings and comments. reparseInline parses a text fragment with a separate
 * short-lived listener that writes into the same moduleAST field. Subclasses supply the model,
 * reflection and task managers and the language identity.
 */
package ro.evvono.edt.base.model;

import antlr.collections.AST;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.model.ChangedFilesManager;
import ro.evvono.dvt.model.DVTFile;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.preferences.PreferenceUtils;
import ro.evvono.dvt.utils.DVTJobsUtils;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.edt.base.builders.EPoolingCancelThread;
import ro.evvono.edt.base.model.reflection.AbstractRfManager;
import ro.evvono.edt.base.model.reflection.RfModule;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.ui.persistenttask.AbstractPersistentTaskManager;
import ro.evvono.etools.eparser.Comment;
import ro.evvono.etools.eparser.EAST;
import ro.evvono.etools.eparser.EASTFactory;
import ro.evvono.etools.eparser.EParser;
import ro.evvono.etools.eparser.EToolsException;
import ro.evvono.etools.eparser.IParsingInfo;
import ro.evvono.etools.eparser.IParsingListener;
import ro.evvono.etools.eparser.ModuleLoadedParsingInfo;
import ro.evvono.etools.eparser.ReparseElement;

public abstract class AbstractEModuleCommon extends DVTFile implements IEModule, IParsingListener {
	/**
	 * Job handling the rebuild of this file.
	 */
	protected RebuildTriggerJob rebuildJob = new RebuildTriggerJob(this);

	/**
	 * Current rebuild is incremental.
	 */
	protected boolean incremental;

	/**
	 * Returned as-is by getComments; null until something assigns it.
	 */
	protected Map<Integer, Comment> comments;

	/**
	 * Reset at the start of each parseFileContent and set only when the parse threw
	 * EToolsException while the timeout thread reported state 1.
	 */
	protected boolean cancelled;

	/**
	 * Written by parsing() and by the inline listener alike, so it holds whichever parse reported
	 * last; reparseInline clears it first.
	 */
	private AST moduleAST;

	/**
	 * Kept in a field so the finally block in reparseInline removes the same instance it added.
	 */
	private IParsingListener inlineListener;

	protected AbstractEModuleCommon(IFile file) {
		super(file);
	}

	@Override
	public void scheduleBuild(boolean useSharedJobs, boolean isIncremental, long rebuildDelay, boolean isFullBuild) {
		scheduleBuildWithDocument(useSharedJobs, isIncremental, rebuildDelay, null, isFullBuild);
	}

	@Override
	public void scheduleBuildWithDocument(boolean useSharedJobs, boolean isIncremental, long rebuildDelay, IDocument document,
			boolean isFullBuild) {

		try {
			// Either every build job is cancelled, or only this file's job, before the job is set
			// up again.
			if (PreferenceUtils.INSTANCE.getBoolean("ro.evvono.dvt.CANCEL_ONGOING_INCREMENTAL_ENABLE")) {
				ChangedFilesManager.cancelBuildJobs();
			} else {
				rebuildJob.cancel();
			}

			// Flag and document are set after the cancel and before scheduling, so the next run
			// uses this request's values.
			this.incremental = isIncremental;
			rebuildJob.setDocument(document, isFullBuild);

			if (useSharedJobs) {
				DVTJobsUtils.scheduleInEngine(rebuildJob, rebuildDelay);
			} else {
				rebuildJob.schedule(rebuildDelay);
			}

		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
	}

	@Override
	public void parseFile(final IProgressMonitor monitor, final boolean forceParser) {
		parseFileContent(monitor, null, forceParser);
	}

	@Override
	public void parseFileContent(final IProgressMonitor monitor, String content, final boolean forceParser) {
		this.cancelled = false;
		final IFile file = getFile();
		// Each early return below skips parsing silently and leaves the monitor untouched.
		if (file == null) {
			return;
		}

		final ParserPath path = getParserPath();
		if (path == null) {
			return;
		}

		IProject iProject = file.getProject();
		final IEProject eProject = getModelManager().getModel().getEProject(iProject);
		if (eProject == null) {
			return;
		}

		if (BuildConfigManager.isParserPathExcluded(iProject, path)) {
			return;
		}

		CompilationUnitProperties cUnitProps = eProject.getCompilationUnitProperties(false);
		final EParser eParser = eProject.getEParser();
		if (eParser == null) {
			return;
		}
		// The parser belongs to the project and its current file, paths and options are mutable,
		// so the lock covers both configuration and parsing to keep other modules from changing
		// them mid-parse.
		synchronized (eParser) {
			EPoolingCancelThread timeoutJob = null;
			try {
				// The monitor must not be null: only EToolsException is caught, so a null monitor
				// ends the call with an exception.
				if (monitor.isCanceled()) {
					return;
				}

				// clean module AST before re-parse
				RfProject rfProject = getRfManager().getRfProject(iProject);
				RfModule rfModule = rfProject.getModule(path);
				if (rfModule != null) {
					EModuleInfo moduleInfo = rfProject.getModuleInfo(rfModule.getModuleReference());
					if (moduleInfo != null) {
						// An ignored file returns here; the finally block still runs and removes
						// the listener even though it was not added yet.
						if (moduleInfo.isIgnoredFile()) {
							return;
						}
						moduleInfo.cleanModuleAST();
					}
				}

				// User paths are set on every parse, the module list only in SLN mode; options are
				// cleared and the current file is set last.
				boolean isInSLNMode = DVTUtilsCommon.INSTANCE.isInSLNMode(getLanguageId());
				String eUserPaths = cUnitProps.joinSpecmanPaths();
				final String eModules = cUnitProps.getEModules();
				PePe.setUserPaths(eParser, eUserPaths);
				if (isInSLNMode) {
					PePe.setModules(eParser, eModules);
				}
				PePe.setOptions(eParser, (String) null);
				PePe.setCurrentFile(eParser, path.path);

				monitor.worked(1);

				// The timeout thread gets the monitor and the parser; its state is checked in the
				// catch block to tell a cancellation apart from a parse error.
				timeoutJob = new EPoolingCancelThread();
				timeoutJob.start(monitor, eParser, eProject, true);
				timeoutJob.setInterruptMessage(path.path);
				
				PePe.setStrictMode(eParser, false);
				monitor.worked(1);

				// Registered just before parsing so that module events from this parse reach
				// parsing().
				eParser.addParsingListener(this);

				if (content == null) {
					PePe.parseFile(eParser, path.path);
				} else {
					// getBytes and InputStreamReader both use the platform default charset, so the
					// text decodes back to the same characters.
					byte[] bytes = content.getBytes();
					InputStream in = new ByteArrayInputStream(bytes);
					BufferedReader contentReader = new BufferedReader(new InputStreamReader(in));
					PePe.parseContent(eParser, path.path, contentReader);
				}
			} catch (EToolsException ex) {
				// Other parser exceptions end the parse with nothing recorded here.
				if (timeoutJob != null && timeoutJob.getState() == 1) {
					this.cancelled = true;
				}
			} finally {
				// Cleanup order: stop listening, clear the current file, stop the timeout thread,
				// then the third and last progress tick.
				eParser.removeParsingListener(this);
				PePe.setCurrentFile(eParser, null);
				if (timeoutJob != null) {
					timeoutJob.stop();
				}
				monitor.worked(1);
			}
		}
	}

	public AST getModuleAST() {
		return moduleAST;
	}

	public void setModuleAST(AST moduleAST) {
		this.moduleAST = moduleAST;
	}

	/**
	 * Parses a text fragment attached to an AST node and leaves its module AST in moduleAST,
	 * reporting each parser error as a semantic error at the node's line; empty text or any
	 * missing project piece leaves moduleAST null.
	 */
	public void reparseInline(AST inlineStmt, String text) {
		this.moduleAST = null;
		if (text == null || text.length() == 0) {
			return;
		}

		IFile file = getFile();
		if (file == null) {
			return;
		}

		IProject iProject = file.getProject();
		final IEProject eProject = getModelManager().getModel().getEProject(iProject);
		if (eProject == null) {
			return;
		}

		final ParserPath path = getParserPath();
		if (path == null) {
			return;
		}

		RfProject rfProject = getRfManager().getRfProject(iProject);
		if (rfProject == null) {
			return;
		}

		// When the reflection project holds a full-build parser, the instance from
		// getParserInstance is used and that parser's configuration copied into it; otherwise the
		// shared parser is pointed at this file.
		boolean forceFullParserConfiguration = false;
		if (rfProject.fFullBuildEParser != null) {
			forceFullParserConfiguration = true;
		}

		final EParser eParser;
		if (forceFullParserConfiguration) {
			eParser = eProject.getParserInstance();
		} else {
			eParser = eProject.getEParser();
		}

		if (eParser == null) {
			return;
		}

		synchronized (eParser) {
			try {
				PePe.setOptions(eParser, (String) null);
				if (forceFullParserConfiguration) {
					PePe.copyConfiguration(eParser, rfProject.fFullBuildEParser);
				} else {
					PePe.setCurrentFile(eParser, path.path);
				}

				inlineListener = new IParsingListener() {
					@Override
					public void parsing(IParsingInfo parsingInfo) {
						switch (parsingInfo.getKind()) {
							// A module-loaded event; its errors are all reported against the line
							// of inlineStmt, not positions inside the fragment.
							case 3:
								ModuleLoadedParsingInfo info = (ModuleLoadedParsingInfo) parsingInfo;
								moduleAST = info.getModuleAST();

								List<Object> parseErrors = info.getModuleErrors();
								if (parseErrors != null && parseErrors.isEmpty() == false) {
									Map<String, String> constants = new HashMap<String, String>(4);
									constants.put("SDL_UNRECOGNIZED_INLINE_CONSTRUCT", "");
									RfProject rfProject = getRfManager().getRfProject(iProject);
									for (Object obj : parseErrors) {
										if (obj instanceof EToolsException) {
											rfProject.addSemanticError1(1, "UNRECOGNIZED_INLINE_CONSTRUCT: {0}",
													-1, -1, constants, ((EAST) inlineStmt).getLine(), path, ((EToolsException) obj).getMessage());
										}
									}
								}
								break;
							default:

						}
					}
				};
				eParser.addParsingListener(inlineListener);

				// The new stack is the node's own stack plus one frame for the inline call, e.g. a
				// base of length 2 gives a length-3 array with the new frame at index 2, so nodes
				// built from the fragment record where they came from.
				if (inlineStmt instanceof EAST) {
					ReparseElement[] base = ((EAST) inlineStmt).getReparseStack();
					ReparseElement[] current;
					if (base != null) {
						current = new ReparseElement[base.length + 1];
						System.arraycopy(base, 0, current, 0, base.length);
					} else {
						current = new ReparseElement[1];
					}
					current[current.length - 1] = new ReparseElement(((EAST) inlineStmt).getLine(), file.getName(),
							"inline for scenario call", "inline");
					// Static factory state; the finally block resets it to null so later parses do
					// not inherit this stack.
					EASTFactory.setBaseReparseStack(current);
				}

				InputStream in = new ByteArrayInputStream(text.getBytes());
				BufferedReader contentReader = new BufferedReader(new InputStreamReader(in));

				// ModuleLoadedParsingInfo from parsing listener will have the newly parsed AST contents
				PePe.parseContent(eParser, "__ETOOLS__DUMMY_FILE_NAME", contentReader);
			} catch (EToolsException ex) {

			} finally {
				// Cleanup runs on success and on failure alike; a failed parse leaves moduleAST
				// null unless the listener already set it.
				EASTFactory.setBaseReparseStack(null);
				eParser.removeParsingListener(inlineListener);
				PePe.setCurrentFile(eParser, null);
			}
		}
	}

	@Override
	public void cancelRebuild() {
		rebuildJob.cancel();
	}

	@Override
	public void parsing(IParsingInfo info) {
		switch (info.getKind()) {
			// Kind 4 resets state via onParseReset and then falls through, so both kinds must
			// carry a ModuleLoadedParsingInfo for the cast below.
			case 4:
				onParseReset();
				// falls through
			case 3:
				ModuleLoadedParsingInfo loadInfo = (ModuleLoadedParsingInfo) info;

				IFile file = getFile();
				if (file == null) {
					return;
				}
				IPath location = file.getLocation();
				if (location == null) {
					return;
				}
				String parserPath = location.toOSString();

				ParserPath path = getParserPath();
				// Assumes the reflection project exists; if it lacks a module for this path, the
				// module's own ParserPath is updated instead.
				RfModule rfModule = getRfManager().getRfProject(file.getProject()).getModule(path);

				ParserPath modulePath;
				if (rfModule == null) {
					modulePath = path;
				} else {
					modulePath = rfModule.getParserPath();
				}

				// MD5 and size come from the parser, the modified time from the file on disk at
				// modulePath.
				modulePath.setMd5(loadInfo.getMD5());
				modulePath.setLastModified(new File(modulePath.path).lastModified());
				modulePath.setSize(loadInfo.getFileSize());

				setModuleAST(loadInfo.getModuleAST());

				boolean isITP = false;
				// True when the file's OS location string differs from the parser path string; it
				// is passed on with the problems.
				if (!parserPath.equals(path.path)) {
					isITP = true;
				}

				List<Object> parseErrors = loadInfo.getModuleErrors();
				List<Object> parseWarnings = loadInfo.getModuleWarnings();

				addErrors((List) parseErrors, isITP, parserPath);
				addWarnings((List) parseWarnings, isITP, parserPath);
				setComments(loadInfo.getModuleComments()); // init comments
				break;
			default:
		}
	}

	@Override
	public void runRebuild(final IProgressMonitor monitor, IDocument document) {
		if (document != null) {
			// A null document keeps whatever document the job already holds.
			rebuildJob.setDocument(document, false);
		}
		// rebuildJob.run is called directly on the caller's thread; a null monitor is replaced by
		// a no-op monitor.
		if (monitor == null) {
			rebuildJob.run(new NullProgressMonitor());
		} else {
			rebuildJob.run(monitor);
		}
	}

	@Override
	public void reparse(IProgressMonitor progressMonitor, boolean forced) {
		// The forced flag is not used; every reparse is a full synchronous rebuild.
		runRebuild(progressMonitor, null);
	}

	@Override
	public void reparseFor(IProgressMonitor progressMonitor, String motivLog, boolean forced) {
		DVTLogger.INSTANCE.logDebug("Reparse " + getFile() + ": " + motivLog);
		runRebuild(progressMonitor, null);
	}

	@Override
	public void reparseTimed(boolean largeFile, boolean reportErrorsAndTasks, long elapsedParseTimeSpring_EvalNsMs,
			boolean counterServerParsing) {
		// The elapsed-time argument becomes the scheduling delay; the other flags are not used.
		scheduleBuild(true, true, elapsedParseTimeSpring_EvalNsMs, false);
	}

	/**
	 * An asynchronous reparse goes through the rebuild job; otherwise it runs on the caller's thread.
	 */
	@Override
	public void reparseDocument(boolean async, boolean elaborationNeeded, long elapsedParseTimeSpring_EvalNsMs,
			IDocument document, boolean forced) {
		if (async) {
			scheduleBuildWithDocument(true, true, elapsedParseTimeSpring_EvalNsMs, document, forced);
		} else {
			runRebuild(null, document);
		}
	}

	@Override
	public void compileDocument(IProgressMonitor progressMonitor, IDocument document) {
		runRebuild(progressMonitor, document);
	}

	protected abstract void onParseReset();

	@Override
	public void setErrorsLimited(@SuppressWarnings("rawtypes") Collection parseErrors) {
		IFile file = getFile();
		if (file == null) {
			return;
		}

		int maxCount = BuildConfigManager.getMaxNofSyntacticProblemsPerFile(file.getProject());
		if (parseErrors != null) {
			// Keeps at most maxCount entries from a copy, e.g. 250 errors with a limit of 100
			// keeps the first 100; a null collection clears the errors.
			super.setCompileErrors(new ArrayList(parseErrors).subList(0, Math.min(parseErrors.size(), maxCount)));
		} else {
			super.setCompileErrors((Collection) null);
		}
	}

	@Override
	public void setWarningsLimited(@SuppressWarnings("rawtypes") Collection parseWarnings) {
		IFile file = getFile();
		if (file == null) {
			return;
		}

		int maxCount = BuildConfigManager.getMaxNofSyntacticProblemsPerFile(file.getProject());
		if (parseWarnings != null) {
			// Same limit as for errors, shared per project.
			super.setCompileWarnings(new ArrayList(parseWarnings).subList(0, Math.min(parseWarnings.size(), maxCount)));
		} else {
			super.setCompileWarnings((Collection) null);
		}
	}

	@Override
	public Map<Integer, Comment> getComments() {
		return comments;
	}

	public abstract AbstractEModelManager getModelManager();

	public abstract AbstractRfManager getRfManager();

	public abstract AbstractPersistentTaskManager getPersistentTaskManager();
	
	public abstract LanguageKind getLanguageKind();

	public abstract String getLanguageId();

}
