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
 * Drives one parse of an MSDL file through MSDLUtil and keeps the AST of the last parsed file
 * instance; all state lives in util, so one compiler is not meant to run two parses at once.
 */
public class MSDLCompiler {
	private MSDLUtil util;
	private IMSDLModule parsingInstanceListener;
	
	private AST fileAST;
	
	public MSDLCompiler() {
		util = new MSDLUtil();
	}
	
	/**
	 * Any exception escaping the setup or parse is logged and swallowed, so callers never see a
	 * failure here; they must read errors through getErrors or the listeners.
	 */
	public void parseFile(String fileName, String libraryName, IBuildConfigParserConstants.LanguageSyntax syntaxKind, RfProject rfp, String documentContents, 
			boolean incremental, int fileInstanceIndex, int invocNumber, int maxIssuesKindPerFile, List<CustomPragma> customPragmas, 
			DVTCodeCommentsPreferences CodeCommentsPreferences, Set<String> tasks, boolean caseSensitive, boolean hideTaskName, 
			SkipCompileFilter skipCompileFilter) {
		try {
			util.setMaxIssuesKindPerFile(maxIssuesKindPerFile);
			util.setInvocationProperties(invocNumber, IBuildConfigParserConstants.ToolCompat.DVT);
			util.setTaskTagsProperties(tasks, caseSensitive, hideTaskName);
			util.setCustomPragmas(customPragmas);
			util.setSkipCompileFilter(skipCompileFilter);
			//Fill in compiler's fileInstances map
			util.restoreFileInstancesMap(rfp.getFileInstancesMap());
			util.setRfProject(rfp);
			MSDLUtil.setCommentsPreferences(CodeCommentsPreferences);
			File file = new File(fileName);
			final ParserPath parserPath = new ParserPath(fileName);
			//clean messages
			util.cleanMessages(parserPath);
			//Clean previous built custom pragma usages for the new parse
			util.cleanFileInstanceCustomPragmas();
			//Check if the file has to be skipped
			if (util.isIgnored(file)) {
				// Ignored files are reported as skipped and get no started or loaded notification.
				util.notifyParsingListeners(new MSDLSkipInfo(parserPath, 3));
				return;
			}
			util.notifyParsingListeners(new MSDLStartedInfo(parserPath));
			//Case when parseFile call is raised after content change 
			if (incremental) {
				List<MSDLFileInstance> fileInstances = util.getFileInstances(parserPath);
				if (fileInstances != null && !fileInstances.isEmpty()) {
					//reparse every existing instance of the file
					for (MSDLFileInstance fileInstance : fileInstances) {
						util.setCurrentFile(fileInstance);
						//clean comments previously built for this file instance
						util.removeComments();
						parseFileInstance(file, parserPath, rfp, documentContents, libraryName, incremental, syntaxKind);

						// parsingInstanceListener is only set through addParsingInstanceListener;
						// on incremental parses it must be set, or this call throws and the catch
						// below logs it after the first instance.
						parsingInstanceListener.notifyInstanceParsing(fileInstance, this);
					}
				} else {
					//if fileInstances does not exists just continue with a normal parse
					MSDLFileInstance msdlFileInstance = new MSDLFileInstance(rfp, parserPath, fileInstanceIndex, invocNumber, null);
					util.setCurrentFile(msdlFileInstance);
					util.addFileInstance(msdlFileInstance);
					parseFileInstance(file, parserPath, rfp, documentContents, libraryName, incremental, syntaxKind);
					parsingInstanceListener.notifyInstanceParsing(msdlFileInstance, this);
				}
			} else {
				MSDLFileInstance msdlFileInstance = new MSDLFileInstance(rfp, parserPath, fileInstanceIndex, invocNumber, null);
				util.setCurrentFile(msdlFileInstance);
				util.addFileInstance(msdlFileInstance);
				// The non-incremental path never calls notifyInstanceParsing, so a listener only
				// hears about instances on incremental parses.
				parseFileInstance(file, parserPath, rfp, documentContents, libraryName, incremental, syntaxKind);
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	/**
	 * Parses a file pulled in by an import while another file is being parsed, then restores the
	 * importing file as current so its parse can continue.
	 */
	protected void parseImportedFile(RfProject rfp, String fileName) {
		File file = new File(fileName);
		ParserPath parserPath = new ParserPath(fileName);
		//If the file was already parsed in this instance, then do not parse it again
		List<MSDLFileInstance> instances = util.getFileInstances(parserPath);
		// Any existing instance for this path stops the parse, so each imported file is parsed at
		// most once per restored map and import cycles end here.
		if(instances != null && !instances.isEmpty()) {
			return;
		}
		if (util.isIgnored(file)) {
			util.notifyParsingListeners(new MSDLSkipInfo(parserPath, 3));
			return;
		}
		util.notifyParsingListeners(new MSDLStartedInfo(parserPath));
		//Store current instance of file, that should be parsed further after the import
		MSDLFileInstance prevInstance = util.getCurrentFileInstance();
		try {	
			// The new index is the current map size, so it follows the indexes already handed out;
			// prevInstance must not be null, which holds only while some file is being parsed.
			MSDLFileInstance instance = new MSDLFileInstance(rfp, parserPath, util.getFileInstancesMapSize(), prevInstance.getInvocNumber(), null);
			util.setCurrentFile(instance);
			util.addFileInstance(instance);
			// Imported files are read from disk only, with no library name, and are never
			// incremental; they inherit the syntax already set in util.
			parseFileInstance(file, parserPath, rfp, null, null, false, util.getLanguageSyntax());
		} finally {
			//Reset last global file instance
			util.setCurrentFile(prevInstance);
			IIdentifierIndexerExtension indexer = Utils.getIndexer(rfp.getProject());
			parserPath = prevInstance.getParserPath();
			//Resume indexing of the importing file
			if(indexer != null)
				indexer.startFile(parserPath.toString(), false);
		}
	}
	
	private void parseFileInstance(File file, ParserPath parserPath, RfProject rfp, String documentContents,
			String libraryName, boolean incremental, IBuildConfigParserConstants.LanguageSyntax syntaxKind) {	
		MSDLLexer lexer = null;
		int fileIndex = -1;
		// Both streams are closed on every exit, after which the checksum read below is no longer
		// possible, so it is taken inside the block.
		try (   InputStream contents = getInputStream(file, documentContents);
				Reader r = new BufferedReader(new InputStreamReader(contents)); ) {
			lexer = new MSDLLexer(r);
			lexer.util = util;
			lexer.init(rfp, parserPath, incremental);
			MSDLParser parser = new MSDLParser(new MSDLLexerStack(lexer, util));
			
			parser.setFilename(parserPath.toString());
			parser.setASTNodeClass(EAST.class);
			parser.util = util;
			parser.rfp = rfp;
			parser.incremental = incremental;
			parser.compiler = this;			
			
			RfFileDef rfFileDef =
					rfp.getFileDefUsingParserPath(parserPath);
			// -1 marks a file with no file def; reported errors then carry that index.
			fileIndex = rfFileDef == null ? -1 : rfFileDef.getIndex();
			parser.statements();
			//Update the file def with the checksum, timestamp and size of the parsed file
			if(rfFileDef != null) {
				// The cast holds because getInputStream always returns an MD5InputStream; the
				// checksum covers the bytes the parser consumed.
				rfFileDef.getParserPath().setMd5(((MD5InputStream)contents).getMD5());
				// The timestamp comes from the path in the file def, not from the in-memory
				// document contents that may have been parsed.
				rfFileDef.getParserPath().setLastModified(new File(rfFileDef.getParserPath().path).lastModified());
				rfFileDef.getParserPath().setSize(file.length());
			}
			fileAST = parser.getAST();
        } catch (TokenStreamRecognitionException trs) {
        	fileAST = null;
        	RecognitionException ex = trs.recog;
            util.reportError("*** Error: ", ex.getFilename(), util.getLanguageSyntax(), ex.getLine(),
                    ex.getOffset(), ex.getLength(), ex.getMessage(), fileIndex);
        } catch (RecognitionException ex) {
        	fileAST = null;
            util.reportError("*** Error: ", ex.getFilename(), util.getLanguageSyntax(), ex.getLine(),
                    ex.getOffset(), ex.getLength(), ex.getMessage(), fileIndex);
        } catch (TokenStreamException ex) {
        	fileAST = null;
        	// INTERRUPT is the message thrown by MSDLLexerStack when a parse is cancelled, so a
        	// user interruption is not logged as an error.
        	if (!ex.getMessage().equals("INTERRUPT")) {
        		DVTLogger.INSTANCE.logError(ex);
        	}
		} catch (Exception e) {
			fileAST = null;
			DVTLogger.INSTANCE.logError(e);
		}
		// The loaded notification is sent even after a failed parse, with a null AST and the line
		// the lexer had reached, or 0 if the lexer was never built.
		int nofRawLines = 0;
		if (lexer != null) {
			nofRawLines = lexer.getLine();
		}
		util.notifyParsingListeners(new MSDLLoadedInfo(parserPath, util, syntaxKind, nofRawLines, fileAST));
	}
	
	private InputStream getInputStream(File file, String documentContents) 
			throws NoSuchAlgorithmException, IOException {
		MD5InputStream contents;		
		//If document content is given, take it and not from file
		if (documentContents != null) {
			// Uses the platform default charset, and the reader above decodes with the same
			// default, so the round trip stays consistent.
			byte[] bytes = documentContents.getBytes();
			InputStream bais = new ByteArrayInputStream(bytes);
			contents = new MD5InputStream(new BufferedInputStream(bais), file);
		} else {
			contents = new MD5InputStream(FileInputStreamUtils.createStream(file), file);
		}
		return contents;
	}
	
	public void addParsingInstanceListener(IMSDLModule builder) {
		this.parsingInstanceListener = builder;
	}

	/**
	 * Clears the listener whatever argument is given.
	 */
	public void removeParsingInstanceListener(IMSDLModule builder) {
		this.parsingInstanceListener = null;
	} 
	
	/**
	 * Returns a copy so callers cannot change util's stored set; null means no entry for the path,
	 * not an empty list.
	 */
	public List<MSDLProblem> getErrors(ParserPath parserPath) {
		final Set<MSDLProblem> errors = util.getErrors(parserPath);
		if (errors == null) {
			return null;
		}
		List<MSDLProblem> errorsList = new ArrayList<>(errors.size());
		errorsList.addAll(errors);
		return errorsList;
	}

	/**
	 * Get the warnings associated with a specific parser path file instance
	 * @param parserPath the unique identifier of a file instance object
	 * @return a list of warnings  
	 */
	public List<MSDLProblem> getWarnings(ParserPath parserPath) {
		final Set<MSDLProblem> warnings = util.getWarnings(parserPath);
		if(warnings == null) {
			return null;
		}
		List<MSDLProblem> warningsList = new ArrayList<>(warnings.size());
		warningsList.addAll(warnings);
		return warningsList;
	}
	
	public AST getFileAST() {
		return fileAST;
	}

	/**
	 * Get the tasks associated with a specific parser path file instance
	 * @param parserPath the unique identifier of a file instance object
	 * @return a list of tasks  
	 */
	public final List<TaskInfoWrapper> getTasks(ParserPath parserPath) {
		final List<TaskInfoWrapper> tasks = util.getTasks(parserPath);
		if(tasks == null) {
			return null;
		}
		List<TaskInfoWrapper> tasksList = new ArrayList<>(tasks.size());
		tasksList.addAll(tasks);
		return tasksList;
	}
	
	/**
	 * Get if a file has any encrypted area  
	 * @param parserPath the unique identifier of a file instance object
	 * @return true if the file is encrypted, false otherwise
	 */
	public boolean isEncrypted(ParserPath parserPath) {
		return util.isEncrypted(parserPath);
	}
	
	/**
	 * Returns the errors of all parsed files, by parser path.
	 */
	public Map<ParserPath, Set<MSDLProblem>> getErrorsMap() {
		return util.getErrorsMap();
	}

	/**
	 * Returns the warnings of all parsed files, by parser path.
	 */
	public Map<ParserPath, Set<MSDLProblem>> getWarningsMap() {
		return util.getWarningsMap();
	}

	/**
	 * Returns the tasks of all parsed files, by parser path.
	 */
	public Map<ParserPath, List<TaskInfoWrapper>> getTasksMap() {
		return util.getTasksMap();
	}
	
	/**
	 * Takes effect at the next token request, where MSDLLexerStack throws the INTERRUPT exception;
	 * resetInterrupt must be called before the compiler is reused.
	 */
	public void interrupt() {
		util.setInterrupt(true);
	}

	public boolean isInterrupted() {
		return util.getInterrupt();
	}
	
	protected boolean hasParsingListeners() {
		return !util.parsingListeners.isEmpty();
	}
	
	public void addParsingListener(IParsingListener parsingListener) {
		util.parsingListeners.add(parsingListener);
	}
	
	public void removeParsingListener(IParsingListener parsingListener) {
		util.parsingListeners.remove(parsingListener);
	}
	
	public void resetInterrupt() {
		util.setInterrupt(false);
	}
}
