/*
 * Runs the MSDL lexer and parser over a file and keeps the resulting AST. Problems, tasks, file
 * instances, the interrupt flag and listeners all live in one shared MSDLUtil. compile configures
 * that util, clears earlier results for the path, applies the skip filter and parses. In full mode
 * it then hands each file instance to the module, so setModule must be called first. compileSingle
 * parses a further file during a running compile and afterwards restores the enclosing file
 * instance.
 */
package ro.evvono.msdldt.parser;

import antlr.RecognitionException;
import antlr.TokenStreamException;
import antlr.TokenStreamRecognitionException;
import antlr.collections.AST;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.buildconfig.SkipCompileFilter;
import ro.evvono.dvt.model.indexer.IIdentifierIndexerExtension;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.custompragma.CustomPragma;
import ro.evvono.dvt.utils.FileInputStreamUtils;
import ro.evvono.dvt.utils.MD5InputStream;
import ro.evvono.dvt.utils.parser.DVTCodeCommentsPreferences;
import ro.evvono.msdldt.model.IMSDLModule;
import ro.evvono.msdldt.model.reflection.RfFileDef;
import ro.evvono.msdldt.model.reflection.RfProject;
import ro.evvono.msdldt.ui.persistenttask.TaskInfoWrapper;
import ro.evvono.msdldt.utils.Utils;

/**
 * 
 *         Compiler class for MSDL model
 * 
 */
public class MSDLCompiler {

	private AST ast;
	/**
	 * Every parse shares this one util, so settings from the last compile call carry over to
	 * compileSingle.
	 */
	private MSDLUtil util = new MSDLUtil();

	private IMSDLModule module;


	/**
	 * method that compiles a single file.
	 * 
	 * @param curentProject
	 * @param path
	 */
	protected void compileSingle(RfProject curentProject, String path) {
		File newFile = new File(path);
		ParserPath parserPath = new ParserPath(path);

		List<MSDLFileInstance> fileInstances = util
				.getFileInstancesFor(parserPath);
		// A path that already has file instances is not parsed a second time.
		if (!(fileInstances == null || fileInstances.isEmpty()))
			return;

		if (util.shouldSkipFile(newFile) == true) {
			util.notifyListeners(new MSDLSkipInfo(parserPath, 3));
			return;
		}

		util.notifyListeners(new MSDLStartedInfo(parserPath));

		MSDLFileInstance previousInstance = util.getCurrentInstance();
		
		try {
			// This needs a current instance, which means compile must already be running.
			// Otherwise getInvocNumber throws on null.
			MSDLFileInstance instance = new MSDLFileInstance(curentProject,
					parserPath, util.countFileInstances(), previousInstance
							.getInvocNumber(), null);
			util.setCurrentInstance(instance);
			util.addFileInstance(instance);

			// A null buffer makes openStream read the file from disk, and full mode is off.
			parseFile(newFile, parserPath, curentProject, null, null, false, util.getSyntax());
		}
		finally
		{
			// The finally block puts the enclosing instance back even if parsing throws.
			util.setCurrentInstance(previousInstance);
			
			IIdentifierIndexerExtension identifierIndexer = Utils.getIdentifierIndexer(curentProject.getProject());
			
			ParserPath currentPath = previousInstance.getParserPath();
			if (identifierIndexer != null){
				// The indexer is pointed back at the enclosing file's path, since the nested parse
				// has ended.
				identifierIndexer.startFile(currentPath.toString(), false);
			}
			
		}

	}

	private void parseFile(File fileToCompile, ParserPath instancePath,
			RfProject curentProject, String toParseBuffer, String projectName, boolean isFullMode, IBuildConfigParserConstants.LanguageSyntax syntax ) {
		
		MSDLLexer lexer = null;
		int Idx = -1;

		// The MD5 stream hashes the bytes as the reader consumes them, and its digest is stored
		// after the parse.
		try (InputStream md5InStr = openStream(fileToCompile, toParseBuffer)){

			 try (Reader reader = new BufferedReader(new InputStreamReader(md5InStr))) {
				lexer = new MSDLLexer(reader);
				lexer.util = util;

				lexer.setup(curentProject, instancePath, isFullMode);

				// The parser reads tokens through this lexer stack rather than from the lexer
				// directly.
				MSDLLexerStack hasher = new MSDLLexerStack(lexer, util);
				MSDLParser parser = new MSDLParser(hasher);

				parser.setFilename(instancePath.toString());
				// This makes every tree node an EAST, which is what getAST returns.
				parser.setASTNodeClass(EAST.class.getName());

				// all the important data required by the parsing action
				parser.util = util;
				parser.project = curentProject;
				parser.fullMode = isFullMode;
				parser.compiler = this;

				RfFileDef fileDef = curentProject
						.getFileDefUsingParserPath(instancePath);
				// The file index goes into each reported problem and stays -1 when the project has
				// no definition for the path.
				Idx = (fileDef == null ? -1 : fileDef.getIndex());

				parser.statements();

				// Checksum, modification time and size are recorded only after a parse that threw
				// no exception.
				if (fileDef != null) {
					fileDef.getParserPath().setMd5(((MD5InputStream) md5InStr).digest2());
					fileDef.getParserPath().setLastModified(
							new File(fileDef.getParserPath().path)
									.lastModified());
					fileDef.getParserPath().setSize(fileToCompile.length());
				}
				ast = parser.getAST();
			}


		} catch (TokenStreamRecognitionException e) {

			// On any failure the AST is cleared, so getAST returns null for this file.
			ast = null;
			util.addProblem("*** Error: ", e.recog.getFilename(), util.getSyntax(), e.recog.getLine(),
					e.recog.getOffset(), e.recog.getLength(), e.recog
							.getMessage(), Idx);

		} catch (RecognitionException e) {

			ast = null;

			util.addProblem("*** Error: ", e.getFilename(), util.getSyntax(), e.getLine(), e
					.getOffset(), e.getLength(), e.getMessage(), Idx);

		} catch (TokenStreamException e) {

			ast = null;

			// The message "INTERRUPT" comes from a requested stop, so it is not logged.
			if (!e.getMessage().equals("INTERRUPT"))
				DVTLogger.INSTANCE.logError(e);

		} catch (Exception e) {

			ast = null;
			DVTLogger.INSTANCE.logError(e);
		}

		// If lexer construction failed, the line count is 0.
		int noOfLines = (lexer == null ? 0 : lexer.getLine());
		
		// Listeners get this event whether or not parsing succeeded, and the AST may be null.
		util.notifyListeners(new MSDLLoadedInfo(instancePath, util, syntax,
				noOfLines, ast));

	}

	

	public void setModule(IMSDLModule module) {
		this.module = module;
	}

	public void removeModule(IMSDLModule module) {
		this.module = null;
	}

	public List<MSDLProblem> getErrors(ParserPath path) {
		Set<MSDLProblem> errors = util.getErrorsFor(path);

		if (errors == null)
			return null;

		// The result is a fresh list copy, and null means nothing was recorded for the path.
		List<MSDLProblem> list = new ArrayList<>(errors.size());
		list.addAll(errors);

		return list;
	}
	
	public List<MSDLProblem> getWarnings(ParserPath path) {
		Set<MSDLProblem> warnings = util.getWarningsFor(path);

		if (warnings == null)
			return null;

		List<MSDLProblem> list = new ArrayList<>(warnings.size());
		list.addAll(warnings);

		return list;
	}
	
	public AST getAST() {
		return ast;
	}

	public final List<TaskInfoWrapper> getTasks(ParserPath path) {
		List<TaskInfoWrapper> taskSet = util.getTaskInfosFor(path);

		if (taskSet == null) {
			return null;
		}

		List<TaskInfoWrapper> tasks = new ArrayList<>(taskSet.size());
		tasks.addAll(taskSet);
		return tasks;
	}


	public boolean isFileCompiled(ParserPath path) {
		return util.isFlagged(path);
	}

	public Map<ParserPath, Set<MSDLProblem>> getAllErrors() {
		return util.getErrors();
	}
	
	public Map<ParserPath, Set<MSDLProblem>> getAllWarnings() {
		return util.getWarnings();
	}

	/**
	 * Returns a Map containing all task infos from the Compiler. The Map's key
	 * is of type {@link ParserPath} and the value is a list of
	 * {@link TaskInfoWrapper}
	 */
	public Map<ParserPath, List<TaskInfoWrapper>> getAllTasks() {
		return util.getTaskInfos();
	}

	/**
	 * Stops the running parse: the lexer stack fails at its next token with "INTERRUPT".
	 */
	public void interrupt() {
		util.setInterrupt(true);
	}

	/**
	 * Clears the interrupt left by {@link #interrupt()}, so the next parse runs.
	 */
	public void prepare() {
		util.setInterrupt(false);
	}

	/**
	 * Tells whether {@link #interrupt()} stopped the parse.
	 */
	public boolean isAborted() {
		return util.isInterrupted();
	}

	public void invalidate() {
		// This sets the same active flag that isInProgress reads and stopReporting clears.
		util.setActive(true);
	}

	public boolean isInProgress() {
		return util.isActive();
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

	/**
	 * Disables the receiving of events.
	 * {@link MSDLCompiler#invalidate() invalidate()} must be called in order
	 * for the Compiler to broadcast events to all listeners.
	 */
	public void stopReporting() {
		util.setActive(false);
	}
	
	
	private InputStream openStream(File file, String toParse) throws NoSuchAlgorithmException, IOException	{
			MD5InputStream md5InStream;

		if (toParse != null) {
			// Text passed as a buffer is encoded with the platform default charset. It is still
			// tied to the file for the MD5 stream.
			byte[] asciiCode = toParse.getBytes();
			ByteArrayInputStream bis = new ByteArrayInputStream(asciiCode);
			md5InStream = new MD5InputStream(new BufferedInputStream(bis),	file);
		} 
		else{
			md5InStream = new MD5InputStream(FileInputStreamUtils.openInputStream(file), file);
		}
		
		return md5InStream;
	}

	public void compile(String path, String projectName, IBuildConfigParserConstants.LanguageSyntax syntax, RfProject currentProject, String toParseBuffer,
			boolean isFullMode, int invocNumber, int messagesLimit, int problemLimit,
			List<CustomPragma> pragmas, DVTCodeCommentsPreferences LEcommentsPreferences,
			Set<String> filterWords, boolean whole_word_match, boolean isCaseSensitive, SkipCompileFilter skipFiles) {

		try {
			// The util must be configured before any parse, because the skip filter, limits and
			// file instance map are read during parsing.
			util.setProblemLimit(problemLimit);
			util.init(messagesLimit, IBuildConfigParserConstants.ToolCompat.DVT);
			util.setFilterWords(filterWords, whole_word_match, isCaseSensitive);
			util.setPragmas(pragmas);
			util.setSkipFilter(skipFiles);
			util.setFileInstances(currentProject.getFileInstancesMap());
			util.setProject(currentProject);
			MSDLUtil.setCommentPreferences(LEcommentsPreferences);
			
			File file = new File(path);
			ParserPath instancePath = new ParserPath(path);

			// This drops earlier results for this path so that stale problems do not remain.
			util.removePath(instancePath);
			
			util.clearPragmaUsages();

			if (util.shouldSkipFile(file)){
				// A skipped file only gets a skip event, with no instance and no parse.
				util.notifyListeners(new MSDLSkipInfo(instancePath, 3));
				return;
			}

			util.notifyListeners(new MSDLStartedInfo(instancePath));

			if (isFullMode) {
				List<MSDLFileInstance> fileInstances = util.getFileInstancesFor(instancePath);
				if (fileInstances != null && !fileInstances.isEmpty()) {
					// Each existing instance of the path is parsed again. Its comments are cleared
					// first, and module.parse runs after each one.
					for (MSDLFileInstance instance : fileInstances) {
						util.setCurrentInstance(instance);
						util.cleanComments();
						parseFile(file, instancePath, currentProject, toParseBuffer, projectName, isFullMode, syntax);
						module.parse(instance, this);
					}
					return;
				}

				final MSDLFileInstance instance = new MSDLFileInstance(currentProject, instancePath, invocNumber, messagesLimit, null);

				util.setCurrentInstance(instance);
				util.addFileInstance(instance);
	
				parseFile(file, instancePath, currentProject, toParseBuffer, projectName, isFullMode, syntax);
				// If no module is set, this throws, and the error is caught and logged below.
				module.parse(instance, this);
			} else {
	
				// Outside full mode a new instance is always created and the module is never
				// called.
				final MSDLFileInstance instance = new MSDLFileInstance(currentProject, instancePath, invocNumber, messagesLimit, null);
	
				util.setCurrentInstance(instance);
				util.addFileInstance(instance);
	
				parseFile(file, instancePath, currentProject, toParseBuffer, projectName, isFullMode, syntax);
			}
		} catch (Exception ex) {
			// Failures are logged rather than thrown, so callers see only missing results.
			DVTLogger.INSTANCE.logError(ex);
		}
	}
	
}
