package ro.evvono.dvt.buildconfig;

import antlr.Token;
import antlr.TokenStreamException;
import antlr.TokenStreamRecognitionException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import ro.evvono.dvt.builders.DVTAutoLinkManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.dvt.utils.benchmark.StopWatch;

// Parses build configuration streams, their directives and arguments, and manages the
// invocations they produce.
public class BuildConfigParser implements IBuildConfigLexerListener,
		IBuildConfigParserConstants, DVTUtilsCommon.IEnvironmentProvider {

	// FIELDS

	public static final String COMPILATION_ROOT = "COMPILATION_ROOT";
	private Deque<PathLine> pathLines = new ArrayDeque<PathLine>();
	private Deque<ReparseArgs> reparseStack = new ArrayDeque<ReparseArgs>();
	private BuildConfigFile buildConfigFile;
	private List<Invocation> invocations = new ArrayList<Invocation>();
	private InvocationState invocationState;
	private Deque<Invocation> invocationStack = new ArrayDeque<Invocation>();

	public MakelibHandler makelibHandler = new MakelibHandler(this);
	public MakelibpostHandler makelibpostHandler = new MakelibpostHandler(this);
	public PrependInitHandler prependInitHandler; // holds the directives of the +dvt_prepend_init section
	public String lastPath; // irun compilation command
	public String cdsXRoot; // xrun compilation command
	public String deValue; // when set, used as the xrun compilation command
	private IProject project;
	private boolean bPFlagSet;
	private Deque<BuildConfigLexer> lexerStack = new ArrayDeque<BuildConfigLexer>();
	private Map<String, Integer> argCountOverrides = new HashMap<String, Integer>();
	private final static Set<String> directiveNames = new HashSet<String>();
	public boolean strictMode;

	// INTERNAL CLASSES

	@SuppressWarnings("serial")
	private static class ContinueParsingException extends RuntimeException {
		/**
		 * Suppressing the stack trace makes this exception cheap to throw, since it serves only as
		 * a control-flow signal to skip to the next token of the stream.
		 */
		@Override
		public synchronized Throwable fillInStackTrace() {
		     return null;
		}
	}

	/**
	 * <p>
	 * InvocationKind enum
	 * </p>
	 * Represents a type of invocation in the parser. Each *_GLUE kind marks the
	 * processing that follows the end of a section of the matching kind.
	 */
	public static enum InvocationKind {
		REGULAR, AUTO, AUTO_GLUE, QUESTA, QUESTA_GLUE, XILINX, XILINX_GLUE, 
		ALTERA, ALTERA_GLUE, MAKELIB, MAKELIB_UVM, MAKELIBPOST, PREPEND, UVVM, UVVM_GLUE, 
		UVVM_VVC, UVVM_VVC_GLUE, OSVVM, OSVVM_GLUE, FROM_SIMLOG, FROM_SIMLOG_GLUE,
		PRECOMPILED_DB_LOAD,PRECOMPILED_DB_LOAD_GLUE
	}

	/**
	 * <p>
	 * ReparseArgs class
	 * </p>
	 * Used to store some arguments to be used on reparsing.
	 */

	public static class ReparseArgs {
		String path;
		Token token;
		String fileName;
		boolean reparse;

		public ReparseArgs(String path, Token token, String fileName,
				boolean reparse) {
			this.path = path;
			this.token = token;
			this.fileName = fileName;
			this.reparse = reparse;
		}
	}

	/**
	 * Parses one stream, pushing its reparse arguments and lexer so nested streams see the
	 * innermost ones; the finally block always pops both, so the stacks stay balanced even when
	 * parsing fails or is cancelled.
	 */
	private void parseStream(InputStream stream, ReparseArgs args) {
		IProgressMonitor monitor = BuildConfigManager.getProgressMonitor(project);

		try {

			Token token;

			reparseStack.push(args);
			BuildConfigLexer lexer = new BuildConfigLexer(stream);
			lexerStack.push(lexer);
			lexer.setListener(this);

			lexer.setFilename(args.path);

			// if the parser runs for .svr or .psf files in SVR mode
			boolean bSvrFilesFlag = this.invocationState.fToolCompat == ToolCompat.SVR &&
				(args.path.endsWith(".svr") || 
						args.path.endsWith(".psf"));
			// while we still have elements to go
			tokens:
			while ((token = nextLexedToken(lexer, args.token)).getType() != Token.EOF_TYPE) {
				try {

					if (monitor != null) {
						if (monitor.isCanceled()) {
							// stop parsing on cancellation
							break;
						}

					}

					// no need to process skipped lines
					if (lexer.isSkippedLine()) {
						continue;
					}

					// for .svr files filter only specific directives
					if (bSvrFilesFlag){
						String tokenText = token.getText();
						if (!"-pss".equals(tokenText) && !"-sln".equals(tokenText) && !"-svr".equals(tokenText) && !"-csv".equals(tokenText)
								&& !"-psf".equals(tokenText) && !"-f".equals(tokenText) && !"-define".equals(tokenText)){
							continue;
						}
					}
					
					// process the current directive
					directive:
					while (token != null && token.getType() != Token.EOF_TYPE) {
						// Records the current line in the innermost path entry so problems
						// reported while handling this directive point to the right line; this
						// assumes pathLines is not empty.
						pathLines.peek().fLine = token.getLine();

						String var = token.getText();


						// resolve the variables in the directive
						if (var.startsWith("-") && !argCountOverrides.containsKey(var.substring(1))){
							boolean bFound = true;
							// Resolution repeats because a resolved value may itself hold
							// variables; it stops at the first failure, and an unresolved
							// directive is dropped by leaving the directive loop.
							while (VarArgsCompatibilityUtils.hasVarArgs(var) && bFound){
								VarArgsHandlerStatus argsHandlerStatus = VarArgsCompatibilityUtils.resolveVarArgs(var, this);
								if (argsHandlerStatus != null && argsHandlerStatus.isResolved()){
									var = argsHandlerStatus.getValue();
								}
								else{
									bFound = false;
									break;
								}
							}
							if (!bFound)
								break;
						}
						
						// is this a +dvt_init directive?
						if (var.startsWith("+dvt_init") || var.equals("+dvt_prepend_init")) {
							// YES: process it
							
							processInitDirective(new DirTok(var, token,
									this.invocationState.fCompilationRootConsideringMinusF), lexer);
							// finished processing this command
							break;
						}

						// inDefine collects the directive text plus its arguments, separated by
						// single spaces, and becomes the text of the DirTok.
						String inDefine = var;

						// assume we do not have any directive arguments
						int nofArgs = 0;

						// does it begin with a '-' ?
						if (var.startsWith("-")) {
							// is this an IUS_TOOLS invocation?
							if (IUS_TOOLS.contains(this.invocationState.fToolCompat)) {
								// unless the directive is case sensitive
								if (!MinusArgsCompatiblity.isCaseSensitive(var)) {
									// force lowercase
									var = var.toLowerCase();
									inDefine = var;
								}
							}

							// get the number of args for that command
							nofArgs = this.invocationState.getNofArgs(var.substring(1));

							// -svr and -psf take one argument in SVR mode
							if (this.invocationState.fToolCompat == ToolCompat.SVR &&
									("-svr".equals(var) || "-psf".equals(var))){
								nofArgs = 1;
							}
							
							// -sln and -pss take one argument in .svr files
							if (bSvrFilesFlag && "-sln".equals(var)){
								nofArgs = 1;
							}
							
							if (bSvrFilesFlag && "-pss".equals(var)){
								nofArgs = 1;
							}

							// collect the directive arguments
							for (int i = 0; i < nofArgs; i++) {
								try {
									// The token before reading the next one is kept so that an
									// end-of-stream problem is reported on the directive itself.
									BuildConfigToken bcToken = (BuildConfigToken) token;
									token = nextLexedToken(lexer, args.token);

									// skipped lines hold no argument
									if (lexer.isSkippedLine()) {
										continue;
									}
	
									if(token.getType() == Token.EOF_TYPE){
										reportProblem(
												1,
												"The directive '"
														+ var
														+ "' requires "
														+ nofArgs
														+ ( nofArgs == 1 ? " argument" : " arguments"),
												bcToken);
										// On end of stream the outer loop reads EOF again and
										// ends, so the partial directive is never processed.
										continue tokens;
									}
									
									String processedTokenText = token.getText();
									String noProcTokenText = processedTokenText;
									if (IUS_TOOLS.contains(this.invocationState.fToolCompat) && !MinusArgsCompatiblity.isCaseSensitive(var))
										processedTokenText = processedTokenText.toLowerCase();

									// if we have another directive as argument
									if (processedTokenText.startsWith("-")){
										// warn that we took a directive instead of one of the arguments
										// and process it as a directive of its own
										if (MinusArgsCompatiblity.isKnownDirective(processedTokenText.substring(1)) || this.argCountOverrides.containsKey(processedTokenText.substring(1)))
											if (!MinusArgsCompatiblity.acceptsDirectiveArgument(var)){
												int severity = 1;
												if ("-assert".equals(var) && VCS_TOOLS.contains(this.invocationState.fToolCompat))
												{
													// For -assert under VCS tools the problem is
													// reported with severity 2 instead of 1.
													severity = 2;
												}
												
												reportProblem(
														severity,
														"The directive '"
																+ var
																+ "' has another directive '"
																+ processedTokenText
																+ "' as argument",
																token.getFilename(),
																token.getLine());
												// Restarts the directive loop with the offending
												// token, so it is parsed as a directive of its own
												// and the earlier one is dropped.
												continue directive;
											}
									}
										
									// in .svr files -sln and -pss are replaced by their argument
									if (bSvrFilesFlag && ("-sln".equals(var) || "-pss".equals(var))){
										// For -sln and -pss in .svr files the directive text is
										// replaced by the raw argument instead of having it
										// appended.
										inDefine = noProcTokenText;
									} else {
										inDefine += " " + noProcTokenText;
									}
								} catch (TokenStreamException e1) {
								}
							}
						} 
						// IUS tools recognize also directives with one '+'				
						else if (var.startsWith("+") && IUS_TOOLS.contains(this.invocationState.fToolCompat)) {
							// split directive
							String[] splits = var.split("\\+");
							// we found a +directive+value form
							if (splits.length > 2){
								if (!MinusArgsCompatiblity.isCaseSensitive(splits[1])){
									// force lowercase
									splits[1] = splits[1].toLowerCase();
									// split drops trailing empty strings, so a trailing '+' would
									// be lost on join unless it is added back here.
									if (var.endsWith("+")) {
										// add the ending "+"
										splits[splits.length - 1] += "+";
									}
									inDefine = DVTStringUtil.joinIterable(Arrays.asList(splits), "+");
								}
							}
							
						}

						// attach the bc file
						token.setFilename(args.path);

						DirTok dirTok = new DirTok(inDefine, token, this.invocationState.fCompilationRootConsideringMinusF);

						
						// skip directives matched by a filter
						if (!this.invocationState.fSkippedDirectiveFilters.isEmpty()) {
							for (StringMatcher m : this.invocationState.fSkippedDirectiveFilters) {
								if (m.match(inDefine)) {
									// A directive that matches any skip filter is dropped
									// entirely, before prepend capture or makelib handling.
									break directive;
								}
							}
						}

						// we're in a prepend init section
						if (this.invocationState.fKind == InvocationKind.PREPEND) {
							// register the token in the prepend handler if there
							// is one
							if (this.prependInitHandler != null)
								this.prependInitHandler.addDirective(dirTok);
							// Inside a prepend section directives are only stored, for replay into
							// later sections; nothing is processed here.
							break;
						}

						// are we in QUESTA_QRUN compatibility mode?
						if (ToolCompat.QUESTA_QRUN == this.invocationState.fToolCompat) {
							// YES: process it
							boolean processed = false;
							
							if (var.startsWith("-makelibpost")) {
								reportProblem(
									2,
									"-makelibpost is ignored in "
											+ this.invocationState.fToolCompat.toString()
											+ " compatibility mode, use +dvt_init+"
											+ ToolCompat.IUS_IRUN.toString()
											+ ", +dvt_init+"
											+ ToolCompat.XCELIUM_XRUN.toString()
											+ " instead",
									token);
							} else {
								// let the -makelib handler process it
								if (this.makelibHandler.process(dirTok, this.invocationState.fCompilationRootConsideringMinusF)) {
									processed = true;
								}
							}

							if (!processed) {
								// record the directive in the current invocation
								processDirective(dirTok);
							}

							break;
						}
						
						// is this a IUS_TOOLS compatible directive?
						if (IUS_TOOLS.contains(this.invocationState.fToolCompat)) {
							// YES: process it
							boolean processed = false;
							// if the current var is a -makelibpost OR we have already
							// started -makelibpost
							if (var.startsWith("-makelibpost") || makelibpostHandler.isStarted()) {
								// apply any possible makelibpost directives
								if (this.makelibpostHandler.process(dirTok, this.invocationState.fCompilationRootConsideringMinusF)) {
									processed = true;
								}
							} else {
								// let the -makelib handler process it
								if (this.makelibHandler.process(dirTok, this.invocationState.fCompilationRootConsideringMinusF)) {
									processed = true;
								}
							}

							if (!processed) {							
								// record the directive in the current invocation
								processDirective(dirTok);
							}

							break;
						} 
						// is this a makelibpost directive?
						else if (var.startsWith("-makelibpost")) {
							// YES: report that it is ignored
							reportProblem(
									2,
									"-makelibpost is ignored in "
											+ invocationState.fToolCompat.toString()
											+ " compatibility mode, use +dvt_init+"
											+ ToolCompat.IUS_IRUN.toString()
											+ ", +dvt_init+"
											+ ToolCompat.XCELIUM_XRUN.toString()
											+ " instead",
									token);
						}
						// is this a makelib directive?
						else if (var.startsWith("-makelib")) {
							// YES: report that it is ignored
							reportProblem(
									2,
									"-makelib is ignored in "
											+ invocationState.fToolCompat.toString()
											+ " compatibility mode, use +dvt_init+"
											+ ToolCompat.IUS_IRUN.toString()
											+ ", +dvt_init+"
											+ ToolCompat.XCELIUM_XRUN.toString()
											+ " or +dvt_init+"
											+ ToolCompat.QUESTA_QRUN.toString()
											+ " instead",
									token);
						}
						// process the directive
						processDirective(dirTok);
						break;
					}
				} catch (ContinueParsingException e) {
					// Any handler can throw ContinueParsingException to abandon the current
					// directive and go on with the next token.
					continue;
				}
			}
		} catch (TokenStreamRecognitionException e) {
			// Lexer errors are attributed to the outermost path entry, the one at the tail of the
			// deque.
			pathLines.getLast().fLine = e.recog.getLine();

			reportProblem(1, e.recog.getMessage());
		} catch (Exception e) {
			reportProblem(1, e.getMessage());
			DVTLogger.INSTANCE.logError(e);
		} finally {
			// release state
			reparseStack.pop();
			lexerStack.pop();
			logParseTimings();
		}

	}

	private String appendCurrentPath(String toAppend){
		return toAppend + 
				(pathLines.isEmpty() ? "" : pathLines.peek().fPath);
	}
	/**
	 * Timings are logged only in debug mode and only when bPFlagSet is on; the tags must match
	 * those built in startStopWatches.
	 */
	private void logParseTimings(){
		if (!DVTLogger.INSTANCE.isDebugMode())
			return;

		if (!bPFlagSet)
			return;

		DVTLogger.INSTANCE.logInfo(appendCurrentPath("[BUILD CONFIG] parsing ") +" took: " + StopWatch.stopByTag(appendCurrentPath("[BUILD CONFIG] parsing ")).getElapsedString());
		DVTLogger.INSTANCE.logInfo(appendCurrentPath("[BUILD CONFIG] filesystem access ") + " took: " + StopWatch.getStopWatch(appendCurrentPath("[BUILD CONFIG] filesystem access ")).getElapsedString());
		DVTLogger.INSTANCE.logInfo(appendCurrentPath("[BUILD CONFIG] lexing ") + " took: " + StopWatch.getStopWatch(appendCurrentPath("[BUILD CONFIG] lexing ")).getElapsedString());
		
	}
	
	private void startStopWatches(){
		StopWatch.resetByTag("[BUILD CONFIG] parsing " + (pathLines.isEmpty() ? "" : pathLines.peek().fPath)).reset().start();
		StopWatch.getStopWatch(appendCurrentPath("[BUILD CONFIG] filesystem access ")).reset();
		StopWatch.getStopWatch(appendCurrentPath("[BUILD CONFIG] lexing ")).reset();
	}
	
	// fetch the file info of a path
	private IFileInfo getFileInfo (String path){
		return fetchFileInfo2(Path.fromOSString(path));
	}
	
	/**
	 * Time spent fetching file info is added to the filesystem access stopwatch of the current
	 * path.
	 */
	private IFileInfo fetchFileInfo2 (IPath path){
		StopWatch.getStopWatch(appendCurrentPath("[BUILD CONFIG] filesystem access ")).start();
		IFileInfo fileInfo = DVTAutoLinkManager.getInstance().fetchFileInfo(path); 
		StopWatch.getStopWatch(appendCurrentPath("[BUILD CONFIG] filesystem access ")).stop();
		return fileInfo;
	}

	// process an +dvt_init directive
	private void processInitDirective(DirTok dirTok, BuildConfigLexer lexer) {
		// process the parameters (i.e. make a DvtInit)
		DvtInit dvtInit = parseDvtInit(dirTok.text);


		// record the token into it
		dvtInit.token = (BuildConfigToken) dirTok.token;

		// record the path stack
		dvtInit.pathStack = copyPathLines(pathLines);

		if (IUS_TOOLS.contains(dvtInit.toolCompat)) {
			// determine the default run command for this tool
			if (this.deValue != null && !this.deValue.isEmpty()) {
				// A set, non-empty deValue overrides the xrun location lookup.
				this.cdsXRoot = this.deValue;
			} else {
				this.cdsXRoot = resolveExternalProgram("xrun", "xrun -location -nolog -nohistory");
			}

			if (ToolCompat.IUS_IRUN == dvtInit.toolCompat) {
				this.lastPath = resolveExternalProgram ("irun", "irun -location -nolog -nohistory");
			}	
		}

		// The section being closed becomes the parent invocation; it may be null, for example
		// before the first section.
		Invocation parentInvocation = createInvocation(dirTok);
		if (parentInvocation != null) {
			processMakelibs(parentInvocation, makelibHandler);
			// push the current invocation on the stack
			collectInvocation(parentInvocation);
			// The parent stays on the stack while its glue step runs, so invocations created there
			// nest under it; it is popped before makelibposts are applied.
			invocationStack.push(parentInvocation);
			if (parentInvocation.getState().fKind == InvocationKind.AUTO) {
				// Mark the rest of the processing as an auto-glue one and process
				// the section
				this.invocationState = new InvocationState(this,
						this.buildConfigFile.getToolCompat(),
						parentInvocation,
						dirTok.token,
						invocationStack, this.invocations,
						this.project,
						this.buildConfigFile,
						this.cdsXRoot,
						this.argCountOverrides);
				this.invocationState.fKind = InvocationKind.AUTO_GLUE;
				runAutoConfig(parentInvocation, dvtInit);
			} else if (parentInvocation.getState().fKind == InvocationKind.FROM_SIMLOG) {
				// Mark the rest of the processing as a simlog-glue one and process
				// the section
				this.invocationState = new InvocationState(this,
						this.buildConfigFile.getToolCompat(),
						parentInvocation,
						dirTok.token,
						invocationStack, this.invocations,
						this.project,
						this.buildConfigFile,
						this.cdsXRoot,
						this.argCountOverrides);
				this.invocationState.fKind = InvocationKind.FROM_SIMLOG_GLUE;
				initSimLog(parentInvocation, dvtInit);
			} 
			else if (parentInvocation.getState().fKind == InvocationKind.XILINX) {
				// Mark the rest of the processing as a xilinx-glue one and process
				// the section
				this.invocationState = new InvocationState(this,
						this.buildConfigFile.getToolCompat(),
						parentInvocation,
						dirTok.token,
						invocationStack, this.invocations,
						this.project,
						this.buildConfigFile,
						this.cdsXRoot,
						this.argCountOverrides);
				this.invocationState.fKind = InvocationKind.XILINX_GLUE;
				initXilinxLibs(parentInvocation);
			}
			else if (parentInvocation.getState().fKind == InvocationKind.QUESTA) {
				// Mark the rest of the processing as a questa-glue one and process
				// the section
				this.invocationState = new InvocationState(this,
						this.buildConfigFile.getToolCompat(),
						parentInvocation,
						dirTok.token,
						invocationStack, this.invocations,
						this.project,
						this.buildConfigFile,
						this.cdsXRoot,
						this.argCountOverrides);
				this.invocationState.fKind = InvocationKind.QUESTA_GLUE;
				initQuestaLibs(parentInvocation);
			}
			else if (parentInvocation.getState().fKind == InvocationKind.ALTERA) {
				// Mark the rest of the processing as an altera-glue one and process
				// the section
				this.invocationState = new InvocationState(this,
						this.buildConfigFile.getToolCompat(),
						parentInvocation,
						dirTok.token,
						invocationStack, this.invocations,
						this.project,
						this.buildConfigFile,
						this.cdsXRoot,
						this.argCountOverrides);
				this.invocationState.fKind = InvocationKind.ALTERA_GLUE;
				processAlteraInit(parentInvocation);
			}
			
			else if (parentInvocation.getState().fKind == InvocationKind.UVVM) {
				// Mark the rest of the processing as an uvvm-glue one and process
				// the section
				this.invocationState = new InvocationState(this,
						this.buildConfigFile.getToolCompat(),
						parentInvocation,
						dirTok.token,
						invocationStack, this.invocations,
						this.project,
						this.buildConfigFile,
						this.cdsXRoot,
						this.argCountOverrides);
				this.invocationState.fKind = InvocationKind.UVVM_GLUE;
				initUvvm(parentInvocation);
			}
			else if (parentInvocation.getState().fKind == InvocationKind.UVVM_VVC) {
				// Mark the rest of the processing as an uvvm-vvc glue one and process
				// the section
				this.invocationState = new InvocationState(this,
						this.buildConfigFile.getToolCompat(),
						parentInvocation,
						dirTok.token,
						invocationStack, this.invocations,
						this.project,
						this.buildConfigFile,
						this.cdsXRoot,
						this.argCountOverrides);
				this.invocationState.fKind = InvocationKind.UVVM_VVC_GLUE;
				initUvvmVvc(parentInvocation);
			}
			else if (parentInvocation.getState().fKind == InvocationKind.OSVVM) {
				// Mark the rest of the processing as an osvvm-glue one and process
				// the section
				this.invocationState = new InvocationState(this,
						this.buildConfigFile.getToolCompat(),
						parentInvocation,
						dirTok.token,
						invocationStack, this.invocations,
						this.project,
						this.buildConfigFile,
						this.cdsXRoot,
						this.argCountOverrides);
				this.invocationState.fKind = InvocationKind.OSVVM_GLUE;
				initOsvvm(parentInvocation);
			} else if (parentInvocation.getState().fKind == InvocationKind.PRECOMPILED_DB_LOAD) {
				// Mark the rest of the processing as a precompiled-load-glue one
				this.invocationState = new InvocationState(this,
						this.buildConfigFile.getToolCompat(),
						parentInvocation,
						dirTok.token,
						invocationStack, this.invocations,
						this.project,
						this.buildConfigFile,
						this.cdsXRoot,
						this.argCountOverrides);
				this.invocationState.fKind = InvocationKind.PRECOMPILED_DB_LOAD_GLUE;
				initPrecompiledLoad(parentInvocation);
			} 
			
			// unstack the parent before creating the current invocation
			invocationStack.pop();
			processMakelibposts(parentInvocation, this.makelibpostHandler);
		}

		// restore the path stack recorded for this section
		pathLines = copyPathLines(dvtInit.pathStack);

		// if the toolCompat is null, use the default one for this bc file
		ToolCompat toolCompat = dvtInit.toolCompat == null ? 
				this.buildConfigFile.getToolCompat() : dvtInit.toolCompat;

		this.invocationState = new InvocationState(this, 
				toolCompat, 
				parentInvocation, 
				dirTok.token,
				invocationStack, this.invocations, 
				this.project,
				this.buildConfigFile,
				this.cdsXRoot,
				this.argCountOverrides);

		this.invocationState.fDvtInit = dvtInit;

		if (dvtInit.errorMessage != null) {
			reportProblem(1, dvtInit.errorMessage,
					dirTok.token);

			// On a malformed +dvt_init the new state stays REGULAR and prepend directives are not
			// replayed.
			return;
		}

		// if this is a auto-config section
		if (dvtInit.isAuto) {
			this.invocationState.fKind = InvocationKind.AUTO;
			this.invocationState.fACParameters = new AutoConfigParameters();
			this.invocationState.fACParameters.initText = "+dvt_init"
					+ (dvtInit.toolCompat == null ? "" : "+" + dvtInit.toolCompat.toString());
			this.invocationState.fACParameters.lexer = lexer;
			// The lexer position is marked so the auto-config step can later go back over this
			// section's tokens.
			this.invocationState.fACParameters.lexerMark = lexer.mark();
		} else if (dvtInit.isFromSimLog){
			this.invocationState.fKind = InvocationKind.FROM_SIMLOG;
			this.invocationState.fSimLogParameters = new SimLogConfigParameters();
			this.invocationState.fSimLogParameters.lexer = lexer;
			this.invocationState.fSimLogParameters.lexerMark = lexer.mark();
		}
		
		// if this is a xilinx section
		else if (dvtInit.isXilinx) {
			this.invocationState.fKind = InvocationKind.XILINX;
		} 
		// if this is a questa section
		else if (dvtInit.isQuesta) {
			this.invocationState.fKind = InvocationKind.QUESTA;
		} 
		// if this is a altera section
		else if (dvtInit.isAltera) {
			this.invocationState.fKind = InvocationKind.ALTERA;
		} 
		// if this is a uvvm section
		else if (dvtInit.isUvvm) {
			this.invocationState.fKind = InvocationKind.UVVM;
		}
		// if this is a uvvm_vvc section
		else if (dvtInit.isUvvmVvc) {
			this.invocationState.fKind = InvocationKind.UVVM_VVC;
		}
		// if this is a osvvm section
		else if (dvtInit.isOsvvm) {
			this.invocationState.fKind = InvocationKind.OSVVM;
		}
		//if this is a prepend init section
		else if (dvtInit.isPrependInit){
			this.invocationState.fKind = InvocationKind.PREPEND;
			
			// Only the first +dvt_prepend_init is kept; a second one clears the stored directives
			// and reports a problem.
			if (this.prependInitHandler == null){
				this.prependInitHandler = new PrependInitHandler();
			}
			else{
				this.prependInitHandler.reset();
				reportProblem(1, 
						"A +dvt_prepend_init section is already defined. You can use only one +dvt_prepend_init "
								+ "section. The directives in this section will be ignored.", dirTok.token);
			}
		}
		// if this is a precompiled database load section
		else if (dvtInit.isPrecompiledDbLoad) {
			this.invocationState.fKind = InvocationKind.PRECOMPILED_DB_LOAD;
		}		
		// replay all the directives from +dvt_prepend_init if this is a normal invocationstate
		replayPrependDirectives();
	}

	/**
	 * Replay all the directives from +dvt_prepend_init if this is a normal InvocationState
	 */
	private void replayPrependDirectives() {
		if (this.invocationState.fKind != InvocationKind.PREPEND){
			if (this.prependInitHandler != null){
				for (DirTok dir : this.prependInitHandler.getDirectives())
					this.processDirective(dir);
			}
		}
	}

	private boolean startsWithAny(String dir, final Set<String> names) {
		// The first character, the '-' or '+' prefix, is dropped before prefix matching; the
		// string must not be empty.
		final String directive = dir.substring(1);
		for (String name : names) {
			if (directive.startsWith(name))
				return true;
		}
		return false;
	}

	// if this is a well-known non supported token in mode PRECOMPILED_DB_LOAD
	private boolean checkPrecompiledToken(DirTok dirTok) {
		final String t = dirTok.text;
		// In precompiled database load mode only directives starting with a name in directiveNames
		// are allowed; a true result tells the caller to ignore the token.
		if (this.invocationState.isPrecompiledDBInit() && !startsWithAny(t, directiveNames)) {
			reportProblem(1, t + " not allowed in precompiled load invocation, this token will be ignored");
			return true;
		}
		return false;
	}
}
