/*
 * Parses one VHDL file at a time through a single VhdlUtil, which this class configures before
 * each run and which also collects the problems, tasks and listener notifications. parseFile
 * decides which file instances apply, then calls parseSource once per instance. parseSource builds
 * a lexer, a VhdlLexerStack and a parser that all share that util, and records the file's MD5,
 * timestamp and size after the parse. setModule should be called before parseFile, because both
 * instance branches call module.notifyParsed. suspendParsing and resumeParsing toggle the util's
 * interrupt flag, which the lexer stack checks before every token.
 */
package ro.evvono.vhdldt.parser;

import antlr.RecognitionException;
import antlr.TokenStreamException;
import antlr.TokenStreamRecognitionException;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.IDVTConstants;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants.LanguageSyntax;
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
	public static final int STATE_0 = 0;
	public static final int STATE_1 = 1;
	public static final int STATE_2 = 2;
	public static final int STATE_3 = 3;
	public static final int STATE_4 = 4;
	public static final int STATE_5 = 5;

	/**
	 * Shared with every lexer, lexer stack and parser this class creates, so settings, problems
	 * and tasks from all parsed files accumulate here.
	 */
	private VhdlUtil vhdlUtil = new VhdlUtil();
	private IVhdlModule module;
	/**
	 * Set only when a token stream exception with the message "INTERRUPT" ends a parse;
	 * finishIncremental reads it to decide whether to restore the definitions.
	 */
	private boolean cancelled;

	/**
	 * Each argument is pushed into the util before any parsing starts, so it applies to every
	 * instance parsed in this call; a failure anywhere is logged rather than thrown.
	 */
	public void parseFile(String fileName, String libScopeName, LanguageSyntax syntax, RfProject fileDefMap,
						  String inputText, boolean isInstance, int instanceScopeLine, int instanceScopeOffset, int maxErrors,
						  Set<String> includesSet, List<CustomPragma> pragmas, DVTCodeCommentsPreferences commentsPrefs, Set<String> dfltMacros,
						  boolean saveMacros, boolean saveErrors, SkipCompileFilter skipCompileFilter, boolean addInstancesFromIgnoredFiles) {
		try {

			vhdlUtil.setLanguageSyntax(syntax);
			vhdlUtil.setMaxIssuesKindPerFile(maxErrors);
			vhdlUtil.setTaskTagsProperties(dfltMacros, saveMacros, saveErrors);
			vhdlUtil.setCustomPragmas(pragmas);
			vhdlUtil.setTranslatePragmas(includesSet);

			vhdlUtil.setSkipCompileFilter(skipCompileFilter);

			vhdlUtil.restoreFileInstancesMap(fileDefMap.getFileInstancesMap());
			vhdlUtil.restoreFileInstancesMap(fileDefMap.getFileInstancesMap());

			vhdlUtil.setVendorLibrary(addInstancesFromIgnoredFiles);
			VhdlUtil.setCommentsPreferences(commentsPrefs);

			File fileObj = new File(fileName);
			ParserPath filePath = new ParserPath(fileName);

			// if skipped files, will skip whole block parsing
			if (vhdlUtil.isIgnored(fileObj)) {
				vhdlUtil.notifyParsingListeners(new VhdlSkipInfo(filePath));
				return;
			}

			vhdlUtil.notifyParsingListeners(new VhdlStartedInfo(filePath, syntax));

			// With existing instances, the file is parsed once per instance, using that instance's
			// own library scope instead of libScopeName.
			if (isInstance) {
				List<VhdlFileInstance> fileInstances = vhdlUtil.getFileInstances(filePath);
				if (fileInstances != null && !fileInstances.isEmpty()) {
					for (VhdlFileInstance actualInstance : fileInstances) {
						vhdlUtil.setCurrentFile(actualInstance);
						module.notifyParsed(actualInstance, this);// keep backward reference from instance
						// to interface/module
						parseSource(fileObj, filePath, fileDefMap, inputText, actualInstance.getLibraryScopeName(),
								isInstance, syntax);
					}
				} else {
					// no instance found
					IProject project = fileDefMap.getProject();
					// When the project is null or has the DK flag, no instance is created and
					// nothing is parsed, although the started notification has already gone out.
					boolean isDK = project != null && BuildConfigManager.isFlagDK(project);
					if (project != null && !isDK) {
						VhdlFileInstance emptyInstance = new VhdlFileInstance(fileDefMap, filePath, instanceScopeLine,
								instanceScopeOffset, null, syntax);
						emptyInstance.setLibraryScopeName(libScopeName);

						vhdlUtil.setCurrentFile(emptyInstance);

						vhdlUtil.addFileInstance(emptyInstance);
						module.notifyParsed(emptyInstance, this);// keep backward reference from instance
						// to interface/module
						// parse using this empty instance
						parseSource(fileObj, filePath, fileDefMap, inputText, libScopeName, isInstance, syntax);
					}
				}
			} else {
				// create empty instance
				VhdlFileInstance emptyInstance = new VhdlFileInstance(fileDefMap, filePath, instanceScopeLine,
						instanceScopeOffset, null, syntax);
				emptyInstance.setLibraryScopeName(libScopeName);

				vhdlUtil.setCurrentFile(emptyInstance);
				vhdlUtil.addFileInstance(emptyInstance);

				// parse using this (empty) instance
				parseSource(fileObj, filePath, fileDefMap, inputText, libScopeName, isInstance, syntax);
			}

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		// Runs after any exception caught above, because the catch only logs.
		vhdlUtil.finishParsing();
	}

	public void resetFile(ParserPath filePath) {
		vhdlUtil.cleanMessages(filePath);
	}

	/**
	 * Parse file.
	 *
	 * @param libScopeName
	 *            - library scope name given to the parser
	 */
	private void parseSource(File fileObj, ParserPath filePath, RfProject fileDefMap, String inputText,
							 String libScopeName, boolean isInstance, LanguageSyntax syntax) {
		VhdlLexer lexer = null;
		BufferedReader inputReader = null;
		MD5InputStream md5StreamReader = null;

		try {
			if (inputText != null) {
				// from unsaved resource
				byte[] bytes = inputText.getBytes();
				ByteArrayInputStream baStreamReader = new ByteArrayInputStream(bytes);
				md5StreamReader = new MD5InputStream(new BufferedInputStream(baStreamReader), fileObj);
			} else {
				// from saved resource
				md5StreamReader = new MD5InputStream(FileInputStreamUtils.openInputStream(fileObj), fileObj);
			}

			// Predefined files are always decoded as UTF-8; all others use the platform default
			// charset.
			if (RfProject.isPredefined(filePath))
				inputReader = new BufferedReader(new InputStreamReader(md5StreamReader, IDVTConstants.Utf8Charset));
			else
				inputReader = new BufferedReader(new InputStreamReader(md5StreamReader));

			// Clears any cancellation from an earlier file, so finishIncremental does not restore
			// definitions for this one by mistake.
			cancelled = false; // reset the cancel flag before parsing
			lexer = new VhdlLexer(inputReader);
			lexer.util = vhdlUtil;
			lexer.setSource(fileDefMap, filePath);

			// The parser pulls its tokens through the lexer stack, which can abort the parse by
			// throwing when the util's interrupt flag is set.
			VhdlParser vhdlParser = new VhdlParser(new VhdlLexerStack(lexer, vhdlUtil));
			vhdlParser.setFilename(filePath.toString());
			vhdlParser.libraryName = libScopeName;
			vhdlParser.util = vhdlUtil;
			vhdlParser.project = fileDefMap;
			vhdlParser.parseDesignFile();

			// The digest covers only the bytes the lexer actually consumed through the MD5 stream,
			// so it must be read before the streams are closed in finally.
			RfFileDef fileDef = fileDefMap.getFileDefUsingParserPath(filePath);
			if (fileDef != null) {
				fileDef.getParserPath().setMd5(md5StreamReader.digest2());
				fileDef.getParserPath().setLastModified(fileObj.lastModified());
				fileDef.getParserPath().setSize(fileObj.length());
			}

		} catch (TokenStreamRecognitionException e) {// token errors
			vhdlUtil.reportError("*** Error: ", e.recog.getFilename(), vhdlUtil.getLanguageSyntax(),
					e.recog.getLine(), e.recog.getOffset(), e.recog.getLength(), e.recog.getMessage());

		} catch (RecognitionException e) {
			vhdlUtil.reportError("*** Error: ", e.getFilename(), vhdlUtil.getLanguageSyntax(), e.getLine(), e.getOffset(),
					e.getLength(), e.getMessage());
		} catch (TokenStreamException e) {
			// Only a message exactly equal to "INTERRUPT" marks the parse as cancelled; any other
			// stream exception is logged and the incremental state is kept.
			if (!e.getMessage().equals("INTERRUPT")) {
				DVTLogger.INSTANCE.logError(e);
			} else {
				cancelled = true; // parsing canceled by request
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		} finally {
			// Runs even after errors so that the incremental container is always cleared; it comes
			// before the streams are closed.
			finishIncremental(fileDefMap, filePath);
			DVTUtilsCommon.INSTANCE.closeClosable(md5StreamReader);
			DVTUtilsCommon.INSTANCE.closeClosable(inputReader);
		}

		// If the input stream could not be opened, lexer stays null and the loaded notification
		// reports 0 lines; that notification is sent whether or not parsing succeeded.
		int noLines = 0;
		if (lexer != null) {
			noLines = lexer.getLine();
		}

		/* send vhdl loaded */
		vhdlUtil.notifyParsingListeners(new VhdlLoadedInfo(filePath, vhdlUtil, syntax, noLines));
	}

	/**
	 * Does nothing for projects without an incremental container; errors here are logged so they
	 * cannot mask the parse result.
	 */
	private void finishIncremental(RfProject fileDefMap, ParserPath filePath) {
		try {
			IncrementalDeltaContainer incrDeltaContainer = fileDefMap.getIncrementalDeltaContainer();
			if (incrDeltaContainer == null) {
				return;
			}

			// On cancellation, the definitions saved before the incremental parse are put back
			// before the saved set is cleared.
			if (cancelled) {
				incrDeltaContainer.restoreDefElementsOnCancelIncremental(fileDefMap, filePath);
			}
			incrDeltaContainer.clearDefElementsBeforeIncremental();
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	public void setModule(IVhdlModule module) {
		this.module = module;
	}

	/**
	 * The argument is ignored; whatever module is currently held is dropped.
	 */
	public void removeModule(IVhdlModule module) {
		this.module = null;
	}

	public List<VhdlProblem> getErrors(ParserPath filePath) {
		Set<VhdlProblem> errors = vhdlUtil.getErrors(filePath);
		if (errors == null) {
			return null;
		}

		// Copies the util's set into a new list so callers can change it without touching that
		// set; a null from the util is passed through unchanged.
		List<VhdlProblem> list = new ArrayList<VhdlProblem>(errors.size());
		list.addAll(errors);
		return list;
	}

	public List<VhdlProblem> getWarnings(ParserPath filePath) {
		Set<VhdlProblem> warnings = vhdlUtil.getWarnings(filePath);
		if (warnings == null) {
			return null;
		}

		List<VhdlProblem> list = new ArrayList<VhdlProblem>(warnings.size());
		list.addAll(warnings);
		return list;
	}

	public final List<TaskInfoWrapper> getTasks(ParserPath filePath) {
		List<TaskInfoWrapper> tasks = vhdlUtil.getTasks(filePath);
		if (tasks == null) {
			return null;
		}

		List<TaskInfoWrapper> list = new ArrayList<TaskInfoWrapper>(tasks.size());
		list.addAll(tasks);
		return list;
	}

	public boolean hasProblems(ParserPath filePath) {
		return vhdlUtil.hasProblems(filePath);
	}

	public Map<ParserPath, Set<VhdlProblem>> getAllErrors() {
		return vhdlUtil.getErrorsMap();
	}

	public Map<ParserPath, Set<VhdlProblem>> getAllWarnings() {
		return vhdlUtil.getWarningsMap();
	}

	public Map<ParserPath, List<TaskInfoWrapper>> getAllTasks() {
		return vhdlUtil.getTasksMap();
	}

	/**
	 * Clears the interrupt flag of the util; suspendParsing sets it, which stops the lexer stack.
	 */
	public void resumeParsing() {
		vhdlUtil.setInterrupt(false);
	}

	/**
	 * Reports the util's interrupt flag, not the cancelled field, so it stays true after
	 * suspendParsing until resumeParsing is called.
	 */
	public boolean isCanceled() {
		return vhdlUtil.getInterrupt();
	}

	protected boolean hasListeners() {
		return !vhdlUtil.fParsingListeners.isEmpty();
	}

	public void addListener(IParsingListener listener) {
		vhdlUtil.fParsingListeners.add(listener);
	}

	public void removeListener(IParsingListener listener) {
		vhdlUtil.fParsingListeners.remove(listener);
	}

	/**
	 * The running parse stops at the next token the lexer stack reads; the flag stays set, so
	 * later parses also stop until resumeParsing is called.
	 */
	public void suspendParsing() {
		vhdlUtil.setInterrupt(true);
	}

}
