package ro.evvono.vhdldt.main;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.buildconfig.Invocation;
import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;
import ro.evvono.dvt.builders.ParserProfileManager;
import ro.evvono.dvt.main.AbstractLanguageCompiler;
import ro.evvono.dvt.main.BatchCompilerArgs;
import ro.evvono.dvt.main.IMixedBatchCompilerConstants;
import ro.evvono.dvt.memorymonitor.MemoryMonitor;
import ro.evvono.dvt.memorymonitor.MemoryMonitorState;
import ro.evvono.dvt.model.BuildState;
import ro.evvono.dvt.model.BuildStateProvider;
import ro.evvono.dvt.model.customreport.CRFile;
import ro.evvono.dvt.model.indexer.IdentifierIndexerManager;
import ro.evvono.dvt.model.problems.DVTProblemManager;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.resources.properties.PropertiesManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.parser.DVTCodeCommentsPreferences;
import ro.evvono.vhdldt.builders.VhdlBuilderUtils;
import ro.evvono.vhdldt.builders.VhdlPoolingCancelThread;
import ro.evvono.vhdldt.model.problems.Bridge;
import ro.evvono.vhdldt.model.reflection.RfManager;
import ro.evvono.vhdldt.model.reflection.RfProject;
import ro.evvono.vhdldt.parser.IParsingListener;
import ro.evvono.vhdldt.parser.VhdlAMS;
import ro.evvono.vhdldt.parser.VhdlLoadedInfo;
import ro.evvono.vhdldt.parser.VhdlProblem;
import ro.evvono.vhdldt.parser.VhdlStartedInfo;
import ro.evvono.vhdldt.utils.Utils;
import ro.evvono.vlogdt.model.indexer.IdentifierIndexer;

public class VhdlBatchCompiler extends AbstractLanguageCompiler {

	// parsing/elaboration info
	long startTime;
	/**
	 * Sum of the line counts of every finished, non-predefined file, added by the listener and
	 * reported after parsing.
	 */
	private int lineCount;
	/**
	 * Count of start events for non-predefined files in the current compile; it is zeroed at the
	 * start of compile and shown in each Loading message.
	 */
	private int fileCount;
	
	VhdlPoolingCancelThread cancelThread;
	
	/**
	 * Status updates can be silenced by the no-status argument, but logInvocationDone always prints, so
	 * summaries appear either way.
	 */
	private VhdlBuilderUtils.IBuildStatusProvider statusProvider = new VhdlBuilderUtils.IBuildStatusProvider() {
		
		@Override
		public void logMessage(String message) {
			if (!BatchCompilerArgs.getInstance().isNoStatus()) {
				System.out.println(message);
			}
		}
		
		@Override
		public void logInvocationDone(String message) {
			System.out.println(message);
		}

		// The per-file, progress and cancellation hooks are empty: progress is always 0 and the
		// build never reports cancellation.
		@Override
		public void beginFileParse() {
		}

		@Override
		public void endFileParse() {
		}

		@Override
		public int getProgress() {
			return 0;
		}

		@Override
		public boolean isCancelled() {
			return false;
		}

		@Override
		public void setCurrentFile(String filePath) {
		}

		@Override
		public void prepareParser() {
		}

		@Override
		public void initParser(VhdlAMS parser, IProject currentProject, boolean b) {
		}

		@Override
		public void setInvocationIndex(int i) {
		}

		@Override
		public void endInvocation(int i) {
		}
	};
	
	@Override
	public LanguageKind getLanguageKind() {
		return LanguageKind.VHDL;
	}

	@Override
	public String getLanguageName() {
		return "VHDL";
	}

	/**
	 * Suspends the parser and returns true when the memory monitor is in the ERROR state. The
	 * listener checks this on every event, and again on finish events, and drops the event when it
	 * returns true.
	 */
	public boolean abortOnMemoryError(VhdlAMS parser) {
		if (MemoryMonitorState.ERROR.equals(MemoryMonitor.getInstance().getState())) {
			parser.suspendParsing();
			return true;
		}
		
		return false;
	}

	@SuppressWarnings("static-access")
	@Override
	public void compile(BatchCompilerArgs _compilerArgs, List<Invocation> invocations,
			IMixedBatchCompilerConstants.CompileStatus compileStatus) {
		long parsingTime = 0, sgtTimeInParsing = 0, ugtTimeInParsing = 0, lexerTime = 0, elabTime = 0;
		
		long startTimeBatch = System.currentTimeMillis();

		// init
		fileCount = 0;
		
		final VhdlAMS parser = new VhdlAMS();
		Utils utils = Utils.getInstance();
		utils.setVhdlAms(parser);
		
		final RfProject rfProject = RfManager.getInstance().getRfProject(RfMixedLangManager.BATCH_PROJECT);
		IdentifierIndexer identifierIndexer = IdentifierIndexerManager.getInstance().getIndexer(IdentifierIndexer.class,
				rfProject.getProject());
		// The index is cleared before the project is re-initialized and cleaned, so the build
		// starts with no identifiers or model left from an earlier run.
		identifierIndexer.clear(); // reset before building
		rfProject.init(RfMixedLangManager.BATCH_PROJECT, null, true);
		rfProject.clean();
		
		// Errors from each finished file go to the first list and warnings to the second; both are
		// held until parsing ends and are then turned into problems of the matching severity.
		final List<VhdlProblem> vhdlProblemsA = new ArrayList<VhdlProblem>();
		final List<VhdlProblem> vhdlProblemsB = new ArrayList<VhdlProblem>();
		
		// init parser factory
		parser.addListener((IParsingListener) info -> {
			if (cancelThread != null) {
				cancelThread.resetElapsed(); // reset timer
			}

			if (abortOnMemoryError(parser)) {
				return;
			}

			ParserProfileManager parserProfileManager = ParserProfileManager.getInstance();

			// Index 1 is a start event carrying VhdlStartedInfo and index 2 is a finish event
			// carrying VhdlLoadedInfo; any other index is ignored.
			switch (info.getIndex()) {

				case 1: {
					// parsing of a file started
					VhdlStartedInfo pss = (VhdlStartedInfo) info;
					ParserPath parserPath = pss.getPath();
					IBuildConfigParserConstants.LanguageSyntax languageSyntax = pss.getSyntax();
					PropertiesManager.setLanguageSyntax(parserPath, languageSyntax == null ? null : languageSyntax.id);
					// Null or blank paths are not profiled, counted or logged; predefined paths
					// are profiled but not counted or logged.
					if (parserPath != null && parserPath.path.trim().length() > 0) {
						parserProfileManager.start(parserPath.path);
						if (!RfProject.isPredefined(parserPath)) {
							fileCount++;
							String startMessage = DVTStringUtil.concat("Loading (", fileCount,
									") ", parserPath, " ...");
							statusProvider.logMessage(startMessage);
						}
					}

					break;
				}
				case 2: {
					// parsing of a file finished
					if (abortOnMemoryError(parser)) {
						return;
					}
					
					VhdlLoadedInfo mpli = (VhdlLoadedInfo) info;
					ParserPath parserPath = mpli.getPath();
					IBuildConfigParserConstants.LanguageSyntax languageSyntax = mpli.getSyntax();
					PropertiesManager.setLanguageSyntax(parserPath, languageSyntax == null ? null : languageSyntax.id);
					// The file's line count is read from getMode and shadows the field, hence the
					// qualified VhdlBatchCompiler.this when adding it.
					int lineCount = mpli.getMode();
					
					vhdlProblemsA.addAll(mpli.getProblems());
					vhdlProblemsB.addAll(mpli.getWarnings());
					
					if (parserPath != null && parserPath.path.trim().length() > 0) {
						parserProfileManager.stopProfiling();
						if (!RfProject.isPredefined(parserPath)) {
							VhdlBatchCompiler.this.lineCount += lineCount;
							// log parsing info
							long elapsedParsingTime = System.currentTimeMillis() - startTime;
							
							// languageSyntax is null-checked here, as in setLanguageSyntax above.
							String syntaxName = languageSyntax == null ? null : languageSyntax.getFirstName();
							// The elapsed time runs from startTime, which is reset after each
							// finish event and once before firePreCompile, so it covers the gap
							// since the previous file finished. For example, a reset at 1000 ms
							// and a finish at 1350 ms reports 350 ms.
							String startMessage = DVTStringUtil.concat("Done ", parserPath, " [",
									elapsedParsingTime, " ms, ", lineCount, " lines, ",
									syntaxName, "] ...");
							statusProvider.logMessage(startMessage);
							
							// Each counted file goes both into this compiler's report through
							// addFile and into the batch console's report model, with
							// mpli.getCount() as the fourth CRFile value.
							addFile(new CRFile(parserPath.path, lineCount, syntaxName,
									mpli.getCount(), elapsedParsingTime));
							DVTBuildConsoleRegistry.getConsole(RfMixedLangManager.BATCH_PROJECT)
									.getReportModel()
									.addFile(parserPath, lineCount, elapsedParsingTime, false);
						}
					}
					// reset values
					startTime = System.currentTimeMillis();
					break;
				}
				default:
			}
		});
		
		startTime = System.currentTimeMillis();

		firePreCompile();

		// vhdl parsing
		DVTCodeCommentsPreferences codeCommentPreferences = BuildConfigManager
				.getCodeCommentsPreferences(RfMixedLangManager.BATCH_PROJECT);
		Set invocations1 = BuildConfigManager.getPreprocessTranslatePragmas(RfMixedLangManager.BATCH_PROJECT);
		List files = BuildConfigManager.getCustomPragmas(RfMixedLangManager.BATCH_PROJECT);
		VhdlBuilderUtils.compileInvocations(statusProvider, parser, rfProject, invocations1, files,
				codeCommentPreferences, 10*1000);
		// Measured from the batch start, so parsingTime also covers parser setup, project cleanup
		// and the pre-compile listeners.
		parsingTime = System.currentTimeMillis() - startTimeBatch;
		
		// Adding 1 to parsingTime keeps the percentages defined when parsing takes 0 ms; for
		// example, 50 ms out of 99 ms gives 100*50/100 = 50%.
		DVTLogger.INSTANCE.logInfo("PARSE DONE [LT " + lexerTime + " ms, "
				+ ("PT " + parsingTime + " ms, ")
				+ ("SGT " + (int) (100.0F * sgtTimeInParsing / (parsingTime + 1)) + "%, ")
				+ ("UGT " + (int) (100.0F * ugtTimeInParsing / (parsingTime + 1)) + "%] ***"));
		BuildStateProvider.getInstance().setState(BuildState.SEMANTIC);
		
		statusProvider.logInvocationDone("Done parsing [" + parsingTime + " ms]");
		
		DecimalFormatSymbols symbols = new DecimalFormatSymbols();
		symbols.setGroupingSeparator(' ');
		// With a space as the grouping separator, a total of 1234567 lines prints as 1 234 567.
		DecimalFormat  myFormatter = new DecimalFormat("###,###", symbols);
		statusProvider.logInvocationDone("Total number of lines [" + myFormatter.format(lineCount) + "]");
		
		// Report the problems
		for (VhdlProblem vhdlProblem : vhdlProblemsA) {
			// Errors are bridged with fromVhdlProblem and warnings with fromVhdlProblemWarning,
			// each tied to the batch project and the problem's canonical file name.
			DVTProblemManager.getInstance().addProblem(
					Bridge.fromVhdlProblem(RfMixedLangManager.BATCH_PROJECT, vhdlProblem, vhdlProblem.getCanonicFileName(),
							true));
		}
		
		for (VhdlProblem vhdlProblem : vhdlProblemsB) {
			DVTProblemManager.getInstance().addProblem(
					Bridge.fromVhdlProblemWarning(RfMixedLangManager.BATCH_PROJECT, vhdlProblem, vhdlProblem.getCanonicFileName(),
							true));
		}

		rfProject.postFullBuild(true);

		compileStatus.setLanguageCount(LanguageKind.VHDL, lineCount);
		
		// fileCount counts every start event, so a file loaded twice counts twice there. The
		// unique figure is the size of the project's compiled files set, or 0 when that set is
		// null.
		int uniqueFileCount = rfProject.getCompiledFilesSet() == null ? 0 : rfProject.getCompiledFilesSet().size(); 
		statusProvider.logInvocationDone("Files summary [" + fileCount + " total, " + uniqueFileCount + " unique]");
	}

	@Override
	public void reset() {
		// Uses the batch project's full compile checks and libraries, before mixed-language elaboration.
		RfProject rfProject = RfManager.getInstance().getRfProject(RfMixedLangManager.BATCH_PROJECT);
		rfProject.postMixedLangFullBuildPreElab(BuildConfigManager.getFullChecksAndLibs(RfMixedLangManager.BATCH_PROJECT), true);
	}

	@Override
	public void postCompile() {
		// Same as reset, run after elaboration.
		RfProject rfProject = RfManager.getInstance().getRfProject(RfMixedLangManager.BATCH_PROJECT);
		rfProject.postMixedLangFullBuildPostElab(BuildConfigManager.getFullChecksAndLibs(RfMixedLangManager.BATCH_PROJECT), true);
	}

}
