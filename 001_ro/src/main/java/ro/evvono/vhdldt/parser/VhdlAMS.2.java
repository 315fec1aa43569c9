package ro.evvono.vhdldt.parser;

import antlr.RecognitionException;
import antlr.TokenStreamException;
import antlr.TokenStreamRecognitionException;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.IDVTConstants;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.buildconfig.SkipCompileFilter;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.custompragma.CustomPragma;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.dvt.utils.FileInputStreamUtils;
import ro.evvono.dvt.utils.MD5InputStream;
import ro.evvono.dvt.utils.parser.DVTCodeCommentsPreferences;
import ro.evvono.vhdldt.model.IVhdlModule;
import ro.evvono.vhdldt.model.reflection.IncrementalDeltaContainer;
import ro.evvono.vhdldt.model.reflection.RfFileDef;
import ro.evvono.vhdldt.model.reflection.RfProject;
import ro.evvono.vhdldt.ui.persistenttask.TaskInfoWrapper;

public class VhdlAMS {

	public static final int STEP_ZERO = 0;

	public static final int STEP_ONE = 1;

	public static final int STEP_TWO = 2;

	public static final int STEP_THREE = 3;

	public static final int STEP_FOUR = 4;

	public static final int STEP_FIVE = 5;

	private VhdlUtil util;

	private IVhdlModule module;

	private boolean interrupted;

	public VhdlAMS() {
		util = new VhdlUtil();
	}

	/**
	 * Parses one file into the project model. With isMultiple, existing instances for the path are
	 * reparsed, each under its own stored library. util.finishParsing always runs, even when an
	 * exception is logged here.
	 */
	public void parseFile(String pathName, String libraryName, IBuildConfigParserConstants.LanguageSyntax languageSyntax,
			RfProject fProject, String fileContent, boolean isMultiple, int compileIndex, int invocationNumber,
			int parsingDepth, Set<String> predefinedPackages, List<CustomPragma> customPragmas,
			DVTCodeCommentsPreferences codeWarningPrefs, Set<String> incrementalFiles, boolean checkUseLibStorage,
			boolean recursive, SkipCompileFilter skipCompileFilter, boolean opfVersion) {
		try {
			util.setLanguageSyntax(languageSyntax);
			util.setParsingDepth(parsingDepth);
			util.setIncrementalFiles(incrementalFiles, checkUseLibStorage, recursive);
			util.setCustomPragmas(customPragmas);
			util.setPredefinedPackages(predefinedPackages);
			util.setSkipCompileFilter(skipCompileFilter);
			util.setFileInstancesMap(fProject.getFileInstancesMap());
			// Setting the same map twice leaves the same state as setting it once.
			util.setFileInstancesMap(fProject.getFileInstancesMap());
			util.setOpfVersion(opfVersion);
			VhdlUtil.setCodeCommentsPreferences(codeWarningPrefs);

			File file = new File(pathName);
			ParserPath parserPath = new ParserPath(pathName);
			util.setCurrentParserPath(parserPath);
			// A skipped file gets a skip notification and no started or loaded notification, and
			// finishParsing is never reached on this early return.
			if (util.isFileSkipped(file)) {
				util.notifyParsingInfo(new VhdlSkipInfo(parserPath));
				return;
			}
			util.notifyParsingInfo(new VhdlStartedInfo(parserPath, languageSyntax));

			// With multiple instances per file, any old instances are taken out first so that
			// reparsing registers them again instead of adding duplicates.
			if (isMultiple) {
				List<VhdlFileInstance> removedInstances = util.removeFileInstances(parserPath);
				if (removedInstances == null || removedInstances.isEmpty()) {
					IProject project = fProject.getProject();
					// With no previous instance, one is only created outside a full build, for a
					// single compileFile action. During a full build a file with no prior instance
					// is not parsed here.
					if (project != null && !BuildConfigManager.isFullBuild(project)) {
						// new instance by a compileFile action
						VhdlFileInstance newFileInstance = new VhdlFileInstance(fProject, parserPath, compileIndex,
								invocationNumber, null, languageSyntax);
						newFileInstance.setLibraryScopeName(libraryName);
						util.setCurrentFileInstance(newFileInstance);
						util.registerFileInstance(newFileInstance); // compileFile : register
													// instance
						module.notifyParsed(newFileInstance, this);
						// module must have been set through setModule before this branch runs,
						// otherwise notifyParsed throws and the exception is only logged.
						parseSource(file, parserPath, fProject, fileContent, libraryName, isMultiple, languageSyntax);
					}
					
				} else {
					// Instance already exists, so register it again in the
					// library.
					for (VhdlFileInstance instance : removedInstances) {
						util.setCurrentFileInstance(instance);
						module.notifyParsed(instance, this);
						String instanceLibrary = instance.getLibraryScopeName();
						parseSource(file, parserPath, fProject, fileContent, instanceLibrary, isMultiple, languageSyntax);
					}
				}
			} else {
				VhdlFileInstance fileInstance = new VhdlFileInstance(fProject, parserPath, compileIndex,
						invocationNumber, null, languageSyntax);
				fileInstance.setLibraryScopeName(libraryName);
				util.setCurrentFileInstance(fileInstance);
				util.registerFileInstance(fileInstance);
				parseSource(file, parserPath, fProject, fileContent, libraryName, isMultiple, languageSyntax);
			}

		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}

		util.finishParsing();
	}

	public void clearResults(ParserPath parserPath) {
		util.clearResults(parserPath);
	}

	/**
	 * Reads the file content, or the given in-memory text when present, and runs the parser over
	 * it. It records the MD5, modification time and size on success, and always sends a loaded
	 * notification with the lexer's line count.
	 */
	private void parseSource(File file, ParserPath parserPath, RfProject fProject, String fileContent,
			String libraryName, boolean isMultiplefiles, IBuildConfigParserConstants.LanguageSyntax languageSyntax) {

		VhdlLexer lexer = null;
		BufferedReader bufferedReader = null;
		MD5InputStream inputStream = null;

		try {
			if (fileContent != null) {
				// Editor text is encoded with the platform default charset, as is disk content for
				// non-predefined files below.
				byte[] initialStream = fileContent.getBytes();
				InputStream anotherInputStream = new ByteArrayInputStream(initialStream);
				BufferedInputStream bf = new BufferedInputStream(anotherInputStream);
				inputStream = new MD5InputStream(bf, file);
			} else {
				InputStream is = FileInputStreamUtils.open(file);
				inputStream = new MD5InputStream(is, file);
			}
			
			// Predefined library files are read in a fixed charset so they decode the same on
			// every platform.
			if (RfProject.isPredefined(parserPath)) {
				bufferedReader = new BufferedReader(new InputStreamReader(inputStream, IDVTConstants.PREDEFINED_FILES_CHARSET));
			} else {
				bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
			}
			// Reset for every source, since finishIncremental in the finally block reads this
			// flag.
			interrupted = false;
			lexer = new VhdlLexer(bufferedReader);
			lexer.util = util;
			lexer.setContext(fProject, parserPath);

			// Parse the input
			VhdlParser parser = new VhdlParser(new VhdlLexerStack(lexer, util));
			parser.setFilename(parserPath.toString());
			parser.libraryName = libraryName;
			parser.util = util;
			parser.project = fProject;
			parser.designFile();

			/**
			 * Set md5, last modified time and size on the file's ParserPath
			 */
			RfFileDef fileDef = fProject.getFileDefUsingParserPath(parserPath);
			if (fileDef != null) {
				fileDef.getParserPath().setMd5(inputStream.digest2());
				fileDef.getParserPath().setLastModified(file.lastModified());
				fileDef.getParserPath().setSize(file.length());
			}
		} catch (TokenStreamRecognitionException e) {
			util.reportProblem("*** Error: ",
					e.recog.getFilename(), util.getCurrentFileInstance(), e.recog.getLine(), e.recog.getOffset(), e.recog.getLength(),
					e.recog.getMessage());
		} catch (RecognitionException e) {
			util.reportProblem("*** Error: ", e.getFilename(), util.getCurrentFileInstance(),
					e.getLine(), e.getOffset(), e.getLength(), e.getMessage());
		} catch (TokenStreamException e) {
			// A stream exception whose message is exactly "INTERRUPT" marks a user cancellation
			// rather than an error. Incremental state is then restored instead of logged.
			if (!e.getMessage().equals("INTERRUPT"))
				DVTLogger.INSTANCE.logError(e);
			else
				interrupted = true;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		} finally {
			// Must run before the streams close and on every path, so the incremental delta list
			// is cleared even after a failure.
			finishIncremental(fProject, parserPath);
			DVTUtilsCommon.INSTANCE.closeClosable(inputStream);
			DVTUtilsCommon.INSTANCE.closeClosable(bufferedReader);
		}
		// If opening the input failed, no lexer exists and the reported line count is 0.
		int lineCount = (lexer == null) ? 0 : lexer.getLine();

		util.notifyParsingInfo(new VhdlLoadedInfo(parserPath, util, languageSyntax, lineCount));
	}

	/**
	 * On incremental parsing if cancel parsing then restore {@link RfDefElement} from incremental list<br>
	 * Clear incremental {@link RfDefElement} list, for next incremental
	 * 
	 * @param rfProject
	 * @param parserPath
	 * @see {@link RfProject#getIncrementalDeltaContainer()}
	 */
	private void finishIncremental(RfProject rfProject, ParserPath parserPath) {
		try {
			IncrementalDeltaContainer incrementContainer = rfProject.getIncrementalDeltaContainer();
			if (incrementContainer != null) {
				if (interrupted) {
					incrementContainer.restoreDefElementsOnCancelIncremental(rfProject, parserPath);
				}
				incrementContainer.clearDefElementsBeforeIncremental();
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	public void setModule(IVhdlModule module) {
		this.module = module;
	}

	/**
	 * The argument is ignored; the module is always cleared.
	 */
	public void clearModule(IVhdlModule module) {
		this.module = null;
	}

	/**
	 * Returns a copy of the problem set, so callers may change it freely; null means no entry for
	 * the path.
	 */
	public List<VhdlProblem> getErrors(ParserPath parserPath) {
		Set<VhdlProblem> errorSet = util.getErrors(parserPath);
		if (errorSet == null)
			return null;
		ArrayList<VhdlProblem> errors = new ArrayList<VhdlProblem>(errorSet.size());
		errors.addAll(errorSet);
		return errors;
	}

	public List<VhdlProblem> getWarnings(ParserPath parserPath) {
		Set<VhdlProblem> warningSet = util.getWarnings(parserPath);

		if (warningSet == null)
			return null;
		ArrayList<VhdlProblem> warnings = new ArrayList<VhdlProblem>(warningSet.size());
		warnings.addAll(warningSet);
		return warnings;
	}

	public final List<TaskInfoWrapper> getTasks(ParserPath parserPath) {
		List<TaskInfoWrapper> taskSet = util.getTasks(parserPath);
		if (taskSet == null) {
			return null;
		}
		List<TaskInfoWrapper> tasks = new ArrayList<TaskInfoWrapper>(taskSet.size());
		tasks.addAll(taskSet);
		return tasks;
	}

	public boolean isLoaded(ParserPath parserPath) {
		return util.isLoaded(parserPath);
	}

	public Map<ParserPath, Set<VhdlProblem>> getAllErrors() {
		return util.getAllErrors();
	}

	public Map<ParserPath, Set<VhdlProblem>> getAllWarnings() {
		return util.getAllWarnings();
	}

	public Map<ParserPath, List<TaskInfoWrapper>> getAllTasks() {
		return util.getAllTasks();
	}

	public void cancelParsing() {
		util.setCanceled(true);
	}

	public boolean isCancelled() {
		return util.isCanceled();
	}

	protected boolean hasListeners() {
		return !util.listeners.isEmpty();
	}

	public void addListener(IParsingListener listener) {
		util.listeners.add(listener);
	}

	public void removeListener(IParsingListener listener) {
		util.listeners.remove(listener);
	}

	public void resumeParsing() {
		util.setCanceled(false);
	}

}
