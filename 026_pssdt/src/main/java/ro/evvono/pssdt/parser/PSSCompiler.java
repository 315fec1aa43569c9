/*
 * Drives the PSS lexer and parser over either a whole file or a single expression, routing every
 * per-run setting and result through one PSSUtil held in fUtil. parseFile configures that helper,
 * creates or reuses PSSFileInstance records for the path and hands each one to parseFileInstance.
 * parseFileInstance builds a lexer, wraps it in a PSSLexerStack, runs the parser, then records the
 * file's MD5, timestamp and size on its ParserPath. The AST of the latest file parse is kept in
 * fileAST, while errors, warnings and tasks build up inside the helper and are read back through
 * the getters. interrupt sets a flag in the helper that the lexer stack checks before each token,
 * and resetInterrupt clears it again.
 */
package ro.evvono.pssdt.parser;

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
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.buildconfig.SkipCompileFilter;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.custompragma.CustomPragma;
import ro.evvono.dvt.utils.FileInputStreamUtils;
import ro.evvono.dvt.utils.MD5InputStream;
import ro.evvono.dvt.utils.parser.DVTCodeCommentsPreferences;
import ro.evvono.pssdt.model.IPSSModule;
import ro.evvono.pssdt.model.reflection.RfFileDef;
import ro.evvono.pssdt.model.reflection.RfProject;
import ro.evvono.pssdt.ui.persistenttask.TaskInfoWrapper;

public class PSSCompiler {

	/** Ctor.*/
	public PSSCompiler() {
	}

	// ----------------------------------------------------------------------------------------------------------
	// parseExpression
	// ----------------------------------------------------------------------------------------------------------

	/**
	 * Parses an expression
	 * @param langSyntax // the language of the parsed project
	 * @param project 
	 * @param fileInstance 
	 * @param parserPath 
	 * @param documentContent // to be parsed
	 * @return the root of the generated AST
	 */
	public AST parseExpression( final IBuildConfigParserConstants.LanguageSyntax langSyntax, final RfProject project, PSSFileInstance fileInstance, ParserPath parserPath, String documentContent) {
		PSSUtil util = fUtil;
		try {
			// Expression parsing uses a fixed cap of 10 issues of each kind and invocation number
			// -1, instead of the caller-supplied values that parseFile takes.
			util.setMaxIssuesKindPerFile(10);
			util.setInvocationProperties( -1, IBuildConfigParserConstants.ToolCompat.DVT);
			// The project's file instances and the project itself are loaded into the helper
			// before the given instance is made current and registered.
			util.restoreFileInstancesMap( project.getFileInstancesMap());
			util.setRfProject(project);
			util.cleanFileInstanceCustomPragmas();
			
			util.setCurrentFile(fileInstance); // set the current fileInstance
			util.addFileInstance(fileInstance);
			// getBytes encodes with the platform default charset and the InputStreamReader below
			// decodes with the same default, so the text reaches the lexer unchanged.
			final byte[] bytevals = documentContent.getBytes();
			AST astRoot;
			try (final InputStream byteis = new ByteArrayInputStream(bytevals);)
			{
				try (final BufferedReader br = new BufferedReader( new InputStreamReader( byteis));)
				{

					PSSLexer pl = new PSSLexer(br);
					pl.util = util;
					pl.setFilename(project, parserPath, true);
					pl.lS = new PSSLexerStack(pl, util); // used by antlr internally
					PSSParser pp = new PSSParser(pl.lS);
					pp.setFilename(parserPath.toString());
					// Makes the parser build EAST nodes, so the returned tree is made of EAST
					// objects.
					pp.setASTNodeClass(EAST.class.getName());
					pp.util = util;
					pp.rfp = project;

					pp.expression(); // parse the expression

					astRoot = pp.getAST();
				}
			}

			// Reached only when the parse finishes without an exception; every catch below falls
			// through to the final return of null.
			return astRoot;

		} catch (final TokenStreamRecognitionException tsre) {
			// Lexer errors arrive wrapped, and the inner recognition exception carries the file,
			// line and offset; -1 is passed as the file index because an expression has no file
			// definition.
			util.reportError("*** Error: ", tsre.recog
					.getFilename(), util.getLanguageSyntax(), tsre.recog
					.getLine(), tsre.recog.getOffset(), tsre.recog
					.getLength(), tsre.recog.getMessage(), -1);
		} catch (final RecognitionException re) {
			util.reportError("*** Error: ", re.getFilename(), util.getLanguageSyntax(),
					re.getLine(), re.getOffset(), re.getLength(), re
					.getMessage(), -1);
		} catch (final TokenStreamException tse) {
			// PSSLexerStack throws a stream exception with the message INTERRUPT when the helper's
			// interrupt flag is set; that case is dropped without logging, and any other stream
			// failure is logged.
			if (!tse.getMessage().equals("INTERRUPT"))
				DVTLogger.INSTANCE.logError(tse);
		} catch (final Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return null;
	}

	// ----------------------------------------------------------------------------------------------------------
	// parseFile
	// ----------------------------------------------------------------------------------------------------------

	/**
	 * 
	 * @param filename
	 * @param libraryName
	 * @param langSyntax -- the language of the parsed project
	 * @param project
	 * @param documentContent
	 * @param incremental
	 * @param startingFileIndex -- the first file index which should be assigned to new file instances
	 * @param fileInstIndex -- the invocation number
	 * @return next available file index : index which should be assigned to next file instance
	 */
	public int parseFile(final String filename, final String libraryName, final IBuildConfigParserConstants.LanguageSyntax langSyntax,
			final RfProject project, final String documentContent, boolean incremental, final int startingFileIndex, int fileInstIndex, int maxIssuesKindNumber, List<CustomPragma> customPragmas, DVTCodeCommentsPreferences commentsPreferences, Set<String> taskNames, boolean caseSensitive, boolean hideTaskName, SkipCompileFilter skipCompileFilter
			) {
		// The helper is seeded with startingFileIndex, and each new instance created here takes
		// the current value and advances it by one. Example: a first-time parse with
		// startingFileIndex 5 creates an instance with index 5 and returns 6, unless the parse
		// itself advances the helper further.
		int nextFileIndex = startingFileIndex;
		try {
			PSSUtil util = fUtil;
			util.setMaxIssuesKindPerFile(maxIssuesKindNumber);
			// fileInstIndex is the invocation number; it is stored on the helper and on every new
			// PSSFileInstance made below.
			util.setInvocationProperties( fileInstIndex, IBuildConfigParserConstants.ToolCompat.DVT);
			util.setTaskTagsProperties(taskNames, caseSensitive, hideTaskName);
			util.setCustomPragmas(customPragmas);
			util.setSkipCompileFilter(skipCompileFilter);
			util.restoreFileInstancesMap( project.getFileInstancesMap());
			//store the project
			util.setRfProject(project);
			util.setNextFileIndex(nextFileIndex);
			// Comment preferences are set through a static method on PSSUtil rather than on fUtil.
			PSSUtil.setCommentsPreferences(commentsPreferences);
			File fh = new File(filename);
			ParserPath pp = new ParserPath(filename);
			util.cleanMessages(pp);
			util.cleanFileInstanceCustomPragmas();
			
            
            // An ignored file is not read, but listeners get a skip notice and one index is still
            // consumed, so later files receive the same indices they would get if this one had
            // been parsed.
            if (util.isIgnored(fh)) {
                util.notifyParsingListeners(new PSSSkipInfo(pp));
                util.incrementNextFileIndex();
                return util.getNextFileIndex();
            }
			
            
			util.notifyParsingListeners(new PSSStartedInfo(pp));
			util.setIncremental(incremental);

			// In incremental mode a path that already has instances is reparsed into each of them,
			// keeping their indices, after clearing the helper's comments and the instance's
			// defines. A path with no instances gets a new one, as in the non-incremental branch.
			if (incremental) {
				List<PSSFileInstance> currentInstances = util.getFileInstances(pp);
				if (currentInstances != null && !currentInstances.isEmpty()) {
					for (PSSFileInstance fileInstance : currentInstances) {
						//set the current fileinstance
						util.setCurrentFile(fileInstance); 
						util.removeComments();
						fileInstance.clearDefines();
                        parseFileInstance(fh, fileInstance, project, documentContent, libraryName, incremental, langSyntax);
					}
				} else {
					// first time we parse this file
					final PSSFileInstance fileInstance = new PSSFileInstance( project, pp, nextFileIndex, fileInstIndex, null);
					util.incrementNextFileIndex();
					util.setCurrentFile(fileInstance); // set the current fileInstance
					util.addFileInstance(fileInstance);
                    parseFileInstance(fh, fileInstance, project, documentContent, libraryName, incremental, langSyntax);
				}
			} else {
			    // Non-incremental parsing always creates a new instance at the current index,
			    // whatever instances the path already has.
			    PSSFileInstance fileInstance = new PSSFileInstance(project, pp, nextFileIndex, fileInstIndex, null);
                util.incrementNextFileIndex();
                util.setCurrentFile(fileInstance);
                util.addFileInstance(fileInstance);
                parseFileInstance(fh, fileInstance, project, documentContent, libraryName, incremental, langSyntax);
			}

		} catch (final Exception e) {
			// Any failure is logged, and the method still returns the helper's current next index
			// so the caller can go on with the next file.
			DVTLogger.INSTANCE.logError(e);
		}
		nextFileIndex = fUtil.getNextFileIndex();
		return nextFileIndex;
	}

	//------------------------------------------------------------------------------------------------
    // parseFileInstance
    //------------------------------------------------------------------------------------------------

    public void parseFileInstance(final File fh, final PSSFileInstance fileInst, final RfProject project, final String documentContent, final String libraryName, boolean incremental, IBuildConfigParserConstants.LanguageSyntax langSyntax) {
        PSSLexer pl = null;
        final ParserPath filePath = fileInst.getParserPath();
        fileAST = null;
        PSSUtil util = fUtil;

        // Stays -1 until the project's file definition for this path is looked up; errors raised
        // before that point, or for a path the project has no definition for, are reported with
        // -1.
        int startingFileIndex = -1;
        
        //try to find the file
        if(fh.exists()) {
            try {
                // getInputStream returns an MD5InputStream, which the cast in the MD5 step relies
                // on; the digest is read only after pp.model() has consumed the input.
                try (InputStream byteis = getInputStream( fh, documentContent))
                {
                    try (BufferedReader br = new BufferedReader(new InputStreamReader( byteis));)
                    {
                        pl = new PSSLexer(br);
                        // Unlike parseExpression, the lexer also receives this compiler, the
                        // library name and the file instance.
                        pl.compiler = this;
                        pl.libraryName = libraryName;
                        pl.util = util;
                        pl.setFilename( project, filePath, incremental);
                        pl.fileInstance = fileInst;
                        pl.lS = new PSSLexerStack(pl, util);
                        final PSSParser pp = new PSSParser(pl.lS);
                        pp.setFilename(filePath.toString());
                        pp.setASTNodeClass(EAST.class.getName());
                        pp.util = util;
                        pp.rfp = project;
                        //index of the file definition, used when reporting errors
                        RfFileDef rfFileDefUsingParserPath = project.getFileDefUsingParserPath(filePath);
                        startingFileIndex = (rfFileDefUsingParserPath == null) ? -1 : rfFileDefUsingParserPath.getIndex();
                        pp.model(); // parse the tokens generated by the scanner
                        // Digest, timestamp and size are stored only when the parse completes
                        // without an exception, so a failed parse leaves the ParserPath with its
                        // previous values.
                        filePath.setMd5( ((MD5InputStream)byteis).digest2());
                        filePath.setLastModified( fh.lastModified());
                        filePath.setSize( fh.length());
                        // fileAST is a field; it is cleared when the parse starts, so a failed
                        // parse leaves it null.
                        fileAST = pp.getAST(); // get the AST from the parser
                    }
                }
            } catch (final TokenStreamRecognitionException tsre) {
                util.reportError("*** Error: ", tsre.recog.getFilename(), 
                        util.getLanguageSyntax(), tsre.recog.getLine(), tsre.recog
                        .getOffset(), tsre.recog.getLength(), tsre.recog
                        .getMessage(), startingFileIndex);
            } catch (final RecognitionException re) {
                util.reportError("*** Error: ", re.getFilename(), util.getLanguageSyntax(),
                        re.getLine(), re.getOffset(), re.getLength(), re
                        .getMessage(), startingFileIndex);
                
            } catch (final TokenStreamException tse) {
                if (!tse.getMessage().equals("INTERRUPT"))
                    DVTLogger.INSTANCE.logError(tse);
            } catch (final Exception e) {
                DVTLogger.INSTANCE.logError(e);
            }
            // Line count is how far the lexer got, or 0 when the failure came before the lexer was
            // built; the loaded notice is sent even after a failed parse, with a null AST.
            int nofRawLines = pl == null ? 0 : pl.getLine();
            util.notifyParsingListeners(new PSSLoadedInfo(filePath, util, langSyntax, nofRawLines, fileAST));
        }
        
        // The single instance listener, when set, is called on every invocation, including paths
        // that do not exist.
        if (parsingInstanceListener != null)    {
            parsingInstanceListener.notifyInstanceParsing( fileInst, this);
        }
    }

	//------------------------------------------------------------------------------------------
	// getInputStream
	//------------------------------------------------------------------------------------------

	private InputStream getInputStream( File fh, final String documentContent)
	throws NoSuchAlgorithmException, IOException
	{
		// Editor text, when given, is used in place of the file on disk and is encoded with the
		// platform default charset. In both cases the bytes pass through an MD5InputStream tied to
		// fh, so the digest can be read after parsing. The caller's try-with-resources closes the
		// stream.
		MD5InputStream md5is;
		if (documentContent != null)
		{
			final byte[] bytevals = documentContent.getBytes();
			final InputStream byteis = new ByteArrayInputStream(bytevals);
			md5is = new MD5InputStream(new BufferedInputStream(byteis), fh);
		}
		else
		{
			md5is = new MD5InputStream(FileInputStreamUtils.openInputStream(fh), fh);
		}
		
		return md5is;
	}

	// ----------------------------------------------------------------------------------------------------------
	// addParsingInstanceListener
	// ----------------------------------------------------------------------------------------------------------

	public void addParsingInstanceListener(final IPSSModule listener) {
		// Only one instance listener is held; adding another replaces the first.
		parsingInstanceListener = listener;
	}

	// ----------------------------------------------------------------------------------------------------------
	// removeParsingInstanceListener
	// ----------------------------------------------------------------------------------------------------------

	public void removeParsingInstanceListener(final IPSSModule listener) {
		parsingInstanceListener = null;
	}

	// ----------------------------------------------------------------------------------------------------------
	// getErrors
	// ----------------------------------------------------------------------------------------------------------

	public List<PSSProblem> getErrors( final ParserPath filePath) {
		// Copies the helper's set into a new list, so callers can change the list without
		// affecting the helper. Returns null rather than an empty list when the helper has no set
		// for the path; list order follows the set's iteration order.
		Set<PSSProblem> errors = fUtil.getErrors( filePath);
		if (errors == null)
			return null;
		else
		{
			List<PSSProblem> errorsList = new ArrayList<>(errors.size());
			errorsList.addAll(errors);
			return errorsList;
		}
	}

	// ----------------------------------------------------------------------------------------------------------
	// getWarnings
	// ----------------------------------------------------------------------------------------------------------

	public List<PSSProblem> getWarnings(final ParserPath filePath) {
		// Same copy-out as getErrors, including the null result when the path has no entry.
		final Set<PSSProblem> warnings = fUtil.getWarnings( filePath);
		if (warnings == null)
			return null;
		else
		{
			List<PSSProblem> warningsList = new ArrayList<>(warnings.size());
			warningsList.addAll(warnings);
			return warningsList;
		}
	}

	/**
	 * Get the root of the AST once the file was parsed.
	 * @return
	 */
	public AST getFileAST() {
		return fileAST;
	}

	// ----------------------------------------------------------------------------------------------------------
	// getTasks
	// ----------------------------------------------------------------------------------------------------------

	final public List<TaskInfoWrapper> getTasks(final ParserPath filePath) {
		// Copies the helper's task list, so later changes on either side do not show up in the
		// other.
		final List<TaskInfoWrapper> tasks = fUtil.getTasks( filePath);
		if (tasks == null)
			return null;
		else
		{
			List<TaskInfoWrapper> taskList = new ArrayList<>( tasks.size());
			taskList.addAll(tasks); 
			return taskList;
		}
	}

	// ----------------------------------------------------------------------------------------------------------
	// isEncrypted
	// ----------------------------------------------------------------------------------------------------------

	public boolean isEncrypted( final ParserPath filePath) {
		return fUtil.isEncrypted( filePath);
	}

	// ----------------------------------------------------------------------------------------------------------
	// getErrorsMap
	// ----------------------------------------------------------------------------------------------------------

	public Map<ParserPath, Set<PSSProblem>> getErrorsMap() {
		return fUtil.getErrorsMap();
	}

	// ----------------------------------------------------------------------------------------------------------
	// getWarningsMap
	// ----------------------------------------------------------------------------------------------------------

	public Map<ParserPath, Set<PSSProblem>> getWarningsMap() {
		return fUtil.getWarningsMap();
	}

	// ----------------------------------------------------------------------------------------------------------
	// getTasksMap
	// ----------------------------------------------------------------------------------------------------------

	public Map<ParserPath, List<TaskInfoWrapper>> getTasksMap() {
		return fUtil.getTasksMap();
	}

	// ------------------------------------------------------------------------------------------------
	// interrupt
	// ------------------------------------------------------------------------------------------------

	public void interrupt() {
		// Takes effect at the next token request: PSSLexerStack.nextToken checks this flag and
		// throws, and the parse methods end quietly without logging.
		fUtil.setInterrupt(true);
	}

	// ------------------------------------------------------------------------------------------------
	// isInterrupted
	// ------------------------------------------------------------------------------------------------

	public boolean isInterrupted() {
		return fUtil.getInterrupt();
	}

	// ----------------------------------------------------------------------------------------------------------
	// hasParsingListeners
	// ----------------------------------------------------------------------------------------------------------

	protected boolean hasParsingListeners() {
		// Listeners live in the helper's list, which sends them the skip, started and loaded
		// notices during parseFile and parseFileInstance.
		return !fUtil.parsingListeners.isEmpty();
	}

	// ----------------------------------------------------------------------------------------------------------
	// addParsingListener
	// ----------------------------------------------------------------------------------------------------------

	public void addParsingListener( final IParsingListener listener) {
		fUtil.parsingListeners.add( listener);
	}

	// ----------------------------------------------------------------------------------------------------------
	// removeParsingListener
	// ----------------------------------------------------------------------------------------------------------

	public void removeParsingListener( final IParsingListener listener) {
		fUtil.parsingListeners.remove( listener);
	}

	// --- Data members

	private PSSUtil fUtil = new PSSUtil();
	/**
	 * Root of the tree from the most recent parseFileInstance; parseExpression returns its tree
	 * directly and leaves this field untouched.
	 */
	private AST fileAST;
	private IPSSModule parsingInstanceListener;

	/**
	 * Clears the interrupt flag; until this is called after interrupt, the first token request of
	 * any later parse fails.
	 */
	public void resetInterrupt() {
		fUtil.setInterrupt(false);
	}

}
