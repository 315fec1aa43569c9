/*
 * Runs the M-SDL part of a mixed-language batch build. It first resets the batch project's
 * reflection model and identifier indexer, then registers a parsing listener and lets
 * MSDLBuilderUtils.compileAll parse every build config. Afterwards it publishes the errors and
 * warnings it gathered, reports the total line count and saves the cache. The listener and the
 * status provider share the startTime and lineCount fields, and all status text goes to the batch
 * project's build console.
 */
package ro.evvono.msdldt.main;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.buildconfig.Invocation;
import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;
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
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.parser.DVTCodeCommentsPreferences;
import ro.evvono.msdldt.builders.MSDLBuilderUtils;
import ro.evvono.msdldt.model.MSDLFileInfo;
import ro.evvono.msdldt.model.problems.Bridge;
import ro.evvono.msdldt.model.reflection.RfManager;
import ro.evvono.msdldt.model.reflection.RfProject;
import ro.evvono.msdldt.parser.IParsingInfo;
import ro.evvono.msdldt.parser.IParsingListener;
import ro.evvono.msdldt.parser.MSDLCompiler;
import ro.evvono.msdldt.parser.MSDLLoadedInfo;
import ro.evvono.msdldt.parser.MSDLProblem;
import ro.evvono.msdldt.parser.MSDLStartedInfo;
import ro.evvono.vlogdt.model.indexer.IdentifierIndexer;

public class MsdlBatchCompiler 
	extends AbstractLanguageCompiler {
		
	/**
	 * Timing and line count fields
	 */	
	private long startTime;
	/**
	 * Sum of the loaded lines over non-predefined files; it is shown and recorded at the end of
	 * compile.
	 */
	private int lineCount;
  	  	
	/**
	 * Status provider
	 */
	private MSDLBuilderUtils.IBuildStatusProvider statusProvider = new MSDLBuilderUtils.IBuildStatusProvider(){
		@Override
  		public void buildFinished() { }
		@Override
		public void resetTimer() {
			// Sets the shared startTime, which the listener uses to measure how long each file
			// takes.
			startTime = System.currentTimeMillis();
		}
		@Override
		public void buildStarted() { }
		@Override
		public void showStatus(String status) {
			DVTBuildConsoleRegistry.getConsole(RfMixedLangManager.BATCH_PROJECT).println(status);
		}
		@Override
		public void showTitle(String status) {
			// Titles are wrapped in stars, e.g. "Parsing" is printed as "*** Parsing ***".
			DVTBuildConsoleRegistry.getConsole(RfMixedLangManager.BATCH_PROJECT).println("*** " + status + " ***");
		}
		@Override
		public boolean isCanceled() {
			// This provider never cancels; the only abort path is shouldAbort.
			return false;
		}
		@Override
		public void setProjectBuilds(int projectBuilds) {			
		}
		@Override
		public void setProjectCount(int projects) {			
		}
		@Override
		public void compilerReady(MSDLCompiler parser, IProject project, boolean floating) {}
		@Override
		public void showDetail(String str) {}
		@Override
		public int getErrorCount() {
			return 0;
		}
  	};
  	
  	@Override
  	public LanguageKind getLanguageKind() {
  		return LanguageKind.MSDL; 
  	}
  	
  	@Override
  	public String getLanguageName() {
  		return "M-SDL";
  	}
  	
  	/**
  	 * Cancels the compiler and returns true when the memory monitor is in the ERROR state; the
  	 * listener checks it on every event and again before handling a loaded file.
  	 */
  	public boolean shouldAbort(final MSDLCompiler compiler) {
  		if(MemoryMonitorState.ERROR.equals(MemoryMonitor.getInstance().getState())) {
  			compiler.cancel();
  			return true;
  		}
  		return false;
  	} 
  	   	
  	/**
  	 * Main process method
  	 */
  	@Override
  	public void compile(final BatchCompilerArgs args, final List<Invocation> invocations, 
  			final IMixedBatchCompilerConstants.CompileStatus compileStatus) {
  		final long loadTime = 0;
		final long parseTime = 0;
		long semanticGcTime = 0;
		long ugtTime = 0;
  		
  		/**
		 * Prepare for compilation
		 */
		final MSDLCompiler compiler = new MSDLCompiler();  		
		// The reflection project must be fetched first because the indexer is looked up by its
		// project; the reset, init and clean then drop results from any earlier batch run.
		final RfProject rfProject = RfManager.getInstance().getRfProject(RfMixedLangManager.BATCH_PROJECT);
		IdentifierIndexer indexer = IdentifierIndexerManager.getInstance().getIndexer(IdentifierIndexer.class, rfProject.getProject());
		indexer.reset();
		rfProject.init(RfMixedLangManager.BATCH_PROJECT, null, true);
		rfProject.clean();		
		
		// These are filled from every loaded-file event, including predefined paths, and are only
		// turned into problems after compileAll returns.
		final List<MSDLProblem> errors = new ArrayList<MSDLProblem>();
		final List<MSDLProblem> warnings = new ArrayList<MSDLProblem>();
		
		/**
		 * Creating listeners
		 */
		compiler.addParsingListener(new IParsingListener() {
  			// Counts only non-blank, non-predefined started paths; it numbers the "Loading (n)"
  			// lines and becomes the index of each MSDLFileInfo.
  			private int loadCount;

			@Override
			public void onParsingInfo(IParsingInfo parsingInfo) {
  				if(shouldAbort(compiler)) return;
					
				// Kind 1 is handled as an MSDLStartedInfo and kind 2 as an MSDLLoadedInfo, as the
				// casts require; any other kind is ignored.
				switch(parsingInfo.getKind()) {
				case 1 : 
					MSDLStartedInfo parserStartedInfo = (MSDLStartedInfo) parsingInfo;															
					ParserPath startPath = parserStartedInfo.getPath();
					
					if(startPath != null && startPath.path.trim().length() > 0 && !RfProject.isPredefinedPath(startPath)) {
						loadCount ++;
						String status = DVTStringUtil.concat("Loading (", loadCount, ") ", startPath, " ...");
						statusProvider.showStatus(status);
					}
					break;
				case 2 : 
					if(shouldAbort(compiler)) return;
					final MSDLLoadedInfo parserInfo = (MSDLLoadedInfo) parsingInfo;						
					final ParserPath loadPath = parserInfo.getPath();						
					final IBuildConfigParserConstants.LanguageSyntax syntax = parserInfo.getSyntax();
					// The line count is the position plus one, e.g. a position of 99 is reported
					// as 100 lines.
					final int loadedLines = parserInfo.getPosition() + 1;
					
					errors.addAll(parserInfo.getErrors());		
					warnings.addAll(parserInfo.getWarnings());																	
											
					// Only user files are counted, shown and added to the report; predefined files
					// still get an MSDLFileInfo below.
					if(loadPath != null && loadPath.path.trim().length() > 0 && !RfProject.isPredefinedPath(loadPath)) {
						lineCount += loadedLines;						
						// Time since startTime, which was last reset either when the previous file
						// finished loading or just before parsing began.
						long loadTime = System.currentTimeMillis() - startTime;
						String status = DVTStringUtil.concat("Done ", loadPath, " [", loadTime, " ms, ", 
								loadedLines, " lines, ", syntax.getFirstName(), "] ...");														
						statusProvider.showStatus(status);
						final CRFile crFile = new CRFile(loadPath.path, loadedLines, syntax.getFirstName(), parserInfo.getCount(), loadTime);
						addReportFile(crFile);							
					}
					// In batch mode there is no workspace file, so the resource is null; saveRFDM
					// is true and the index is the current loadCount.
					MSDLFileInfo fileInfo = new MSDLFileInfo(rfProject.getProject(), loadPath, null, parserInfo.getTree(), loadCount, true);
					rfProject.addFileInfo(fileInfo, false);
					// Resetting here keeps the next file's time from including this one.
					startTime = System.currentTimeMillis();
					break;
				default:
					break;
				} 				
			}				
		});								
		// Set just before parsing so that the first file is timed from this point.
		startTime = System.currentTimeMillis();

		this.beforeParsing();
				
		final DVTCodeCommentsPreferences codeCommentsPreferences = BuildConfigManager.getCodeCommentsPreferences(RfMixedLangManager.BATCH_PROJECT);
		final List buildConfigs = BuildConfigManager.getBuildConfigs(RfMixedLangManager.BATCH_PROJECT);
				
		// The error and warning lists are read only after this call returns.
		MSDLBuilderUtils.compileAll(statusProvider, compiler, rfProject, buildConfigs, 
				codeCommentsPreferences, 10000);

		for(final MSDLProblem problem : errors) {
			DVTProblemManager.getInstance().addProblem(Bridge.toErrorProblem(
					RfMixedLangManager.BATCH_PROJECT, problem, problem.getFileName(), false));			
		}
		
		for(final MSDLProblem problem : warnings) {
			DVTProblemManager.getInstance().addProblem(Bridge.toWarningProblem(
					RfMixedLangManager.BATCH_PROJECT, problem, problem.getFileName(), false));	
		}
		
		// Adding 1 to parseTime keeps the divisor from being zero, e.g. a semanticGcTime of 50
		// with a parseTime of 199 gives 100*50/200 = 25%.
		DVTLogger.INSTANCE.logInfo("PARSE DONE " + "[LT " + loadTime + " ms, " + 
				"PT " + parseTime + " ms, " + 
				"SGT " + (int) (100.0F * semanticGcTime / (1 + parseTime)) + "%, " +
				"UGT " + (int) (100.0F * ugtTime / (1 + parseTime)) + "%] ***" );
		
		BuildStateProvider.getInstance().setState(BuildState.SEMANTIC);
		DecimalFormatSymbols symbols = new DecimalFormatSymbols();
    	symbols.setGroupingSeparator(' ');
    	// With a space as the grouping separator, 1234567 is shown as "1 234 567".
    	DecimalFormat formatter = new DecimalFormat("###,###", symbols);
		String status = "Total number of lines [" + formatter.format(lineCount) + "]";
		this.statusProvider.showStatus(status);
		// Save cache
		rfProject.saveCache(true, true);	
		// Passes this language's line total to the shared status of the mixed build.
		compileStatus.addLineCount(LanguageKind.MSDL, lineCount);
  	}
  	  	
  	@Override
  	public void refreshBuildConfigs() {
  		// Unlike compile, which uses getBuildConfigs, this takes getAllBuildConfigs and hands them
  		// to the batch reflection project.
  		final RfProject rfProject = RfManager.getInstance().getRfProject(RfMixedLangManager.BATCH_PROJECT);
		List buildConfigs = BuildConfigManager.getAllBuildConfigs(RfMixedLangManager.BATCH_PROJECT);
		rfProject.setBuildConfigs(buildConfigs, true);
  	}  	
}
