/*
 * Runs a batch build of a mixed-language project, always against the single BATCH_PROJECT. compile
 * resets the state left by earlier runs and may restore a saved model and return early. Otherwise
 * it loads and reports the build configuration, runs each per-language compiler in configurator
 * order, then runs mixed-mode elaboration, collects problems into an overall status and finally
 * writes or returns report data. The status field is reset to OK at the start of each compile, and
 * updateStatus only ever replaces it with a worse value. reportedProblems stops a problem from
 * being counted twice across the build-config and compile passes, and rebuild clears the model and
 * caches before it delegates to compile.
 */
package ro.evvono.dvt.main;

import static ro.evvono.dvt.model.reflection.RfMixedLangManager.BATCH_PROJECT;

import antlr.Token;

import java.io.File;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigBuilder;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigParser.InvocationKind;
import ro.evvono.dvt.buildconfig.BuildConfigProperty;
import ro.evvono.dvt.buildconfig.Invocation;
import ro.evvono.dvt.buildconfig.PreFullBuildCommandValue;
import ro.evvono.dvt.buildconfig.splitinvocation.SplitInvocationUtils;
import ro.evvono.dvt.builders.DVTBuildCancelManager;
import ro.evvono.dvt.builders.DVTBuildConsole;
import ro.evvono.dvt.builders.DVTBuildConsoleCommon.MessageSink;
import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;
import ro.evvono.dvt.builders.ParserProfileManager;
import ro.evvono.dvt.ls.LSConnectionManager;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.build.BuildManager;
import ro.evvono.dvt.ls.build.RestoreManager;
import ro.evvono.dvt.memorymonitor.MemoryMonitor;
import ro.evvono.dvt.memorymonitor.MemoryMonitorState;
import ro.evvono.dvt.memorymonitor.MemoryMonitoringType;
import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.BuildState;
import ro.evvono.dvt.model.BuildStateProvider;
import ro.evvono.dvt.model.DVTMixedLangModelManager;
import ro.evvono.dvt.model.IBuildDoneListener.BuildFinishReason;
import ro.evvono.dvt.model.compilewaivers.CompileWaiversManager;
import ro.evvono.dvt.model.compilewaivers.CompileWaiversUtil;
import ro.evvono.dvt.model.customreport.CustomBuildReportGenerator;
import ro.evvono.dvt.model.indexer.AbstractIdentifierIndexer;
import ro.evvono.dvt.model.persistence.RestoreFailedException;
import ro.evvono.dvt.model.preproc.PreprocDiffManager;
import ro.evvono.dvt.model.preproc.PreprocMappingsUtils;
import ro.evvono.dvt.model.problems.DVTProblem;
import ro.evvono.dvt.model.problems.DVTProblemCategories;
import ro.evvono.dvt.model.problems.DVTProblemCategory;
import ro.evvono.dvt.model.problems.DVTProblemComparator;
import ro.evvono.dvt.model.problems.DVTProblemKinds;
import ro.evvono.dvt.model.problems.DVTProblemManager;
import ro.evvono.dvt.model.problems.DVTProblemMatcher;
import ro.evvono.dvt.model.problems.Severity;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.precompiled.PrecompiledDBUtils;
import ro.evvono.dvt.resources.properties.LazyPersistentPropertiesManager;
import ro.evvono.dvt.resources.properties.PropertiesManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTStartupConstants;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.reportissue.DVTThreadDumpCollector;
import ro.evvono.dvt.ui.reportissue.DVTThreadDumpCollectorAttributes;
import ro.evvono.dvt.ui.views.BuildEventManager;
import ro.evvono.dvt.utils.BuildConsolePipe;
import ro.evvono.dvt.utils.DVTProcessRunner;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.dvt.utils.Utils;
import ro.evvono.dvt.utils.benchmark.StopWatch;
import ro.evvono.edt.main.EBatchCompiler;
import ro.evvono.msdldt.main.MsdlBatchCompiler;
import ro.evvono.vhdldt.main.VhdlBatchCompiler;
import ro.evvono.vhdldt.model.reflection.RfProject;
import ro.evvono.vlogdt.linter.launch.VerissimoAfterCompilationLauncher;
import ro.evvono.vlogdt.main.VlogBatchCompiler;
import ro.evvono.vlogdt.model.reflection.RfManager;

public class MixedBatchCompiler implements IMixedBatchCompilerConstants {

	/**
	 * Filled from the build configuration once configuration analysis is done, and handed
	 * unchanged to every language compiler in turn.
	 */
	private List<Invocation> invocations;
	// associate compilers to each languageKind registered in the configurator
	private Map<LanguageKind, AbstractLanguageCompiler> compilers = new LinkedHashMap<LanguageKind, AbstractLanguageCompiler>();
	/**
	 * Supplies the language list, which is read only once, in the constructor.
	 */
	private IMixedBatchCompilerConfigurator configurator;
	/**
	 * Problems already counted toward status during the current compile; membership depends on
	 * DVTProblem equality, and the set is cleared at the start of each compile.
	 */
	private Set<DVTProblem> reportedProblems = new HashSet<DVTProblem>();
	/**
	 * Worst status seen so far in the current compile.
	 */
	private CompileStatus.Status status = CompileStatus.Status.OK;
	/**
	 * The {0,number,#} pattern prints the milliseconds as a plain integer without grouping, so
	 * 1234 prints as 1234 rather than 1,234.
	 */
	private static final String reportTimeFormat = "*** Generating report time [{0,number,#} ms] ***";

	/**
	 * Builds one compiler per configured language that createLanguageCompiler knows; languages it
	 * returns null for are left out, so the key set of compilers can be a subset of the configured
	 * languages.
	 */
	public MixedBatchCompiler(IMixedBatchCompilerConfigurator configurator) {
		this.configurator = configurator;

		// Iterates over a copy of the language collection; the LinkedHashMap keeps this order,
		// which then decides the build order in compile and in runMixedModeBuild.
		for (LanguageKind langKind : new ArrayList<>(this.configurator.getLanguages())) {
			AbstractLanguageCompiler compiler = createLanguageCompiler(langKind);

			if (compiler != null)
				compilers.put(langKind, compiler);
		}
	}

	/**
	 * Runs one full batch build and returns its status, with the duration in milliseconds and
	 * optional report data. The early exits (restore, configOnly, no invocations, first BC_ERRORS
	 * check) come before the try block, so its finally block, which stops timers and monitoring
	 * and clears caches, runs only for exits after that point.
	 */
	public CompileStatus compile(BatchCompilerArgs args) throws Exception {

		// clean properties stored before execution
		LazyPersistentPropertiesManager.INSTANCE.removeProperties(BATCH_PROJECT);
		// clean problems stored before execution
		DVTProblemManager.getInstance().clearProblems(BATCH_PROJECT);
		// Cleared so that problems from an earlier run on the same instance are counted again.
		reportedProblems.clear();
		if (TestHelper.isTestModeNoExit())
			RfMixedLangManager.getInstance().testCleanMixedLangProject();

		// Reset here because updateStatus only raises the value and would otherwise carry over the
		// previous run's worst status.
		status = CompileStatus.Status.OK;

		// Each timer is reset before it is started, so time from a previous run does not add up.
		StopWatch.resetTag("[BUILD]  total");
		StopWatch.startTag("[BUILD]  total");

		StopWatch.resetTag("[BUILD]  total configuration");
		StopWatch.startTag("[BUILD]  total configuration");

		// notify build-cancel manager when build done
		DVTMixedLangModelManager.getInstance().addBuildDoneListener(DVTBuildCancelManager.INSTANCE);
		// The console flags come from the arguments and are set before any logging in this run.
		DVTBuildConsoleRegistry.getConsole(RfMixedLangManager.BATCH_PROJECT).setConsoleOutput(args.consoleMode);
		DVTBuildConsoleRegistry.getConsole(RfMixedLangManager.BATCH_PROJECT).setWaiverOutput(args.consoleReport);
		DVTBuildConsoleRegistry.getConsole(RfMixedLangManager.BATCH_PROJECT).setFileOnly(args.ignoreCompileErrors);
		DVTBuildConsoleRegistry.getConsole(RfMixedLangManager.BATCH_PROJECT).setBcFileOnly(args.ignoreBcErrors);
		CompileWaiversUtil.getInstance().setWaiversFile(BATCH_PROJECT);

		PreprocDiffManager.INSTANCE.clear(BATCH_PROJECT);
		PreprocMappingsUtils.reset();

		// A restore is attempted only when the tryRestore session property is TRUE, configOnly is
		// off, and at least one of restore, autoRestore or reportLabel is set. For example,
		// tryRestore true, restore and autoRestore false, and reportLabel set still attempts a
		// restore.
		Boolean tryRestore = (Boolean) BATCH_PROJECT.getSessionProperty(DVTStartupConstants.tryRestore);
		final boolean restore = tryRestore != null && tryRestore && !args.configOnly
				&& ((args.restore || args.autoRestore) || args.reportLabel != null);

		if (restore) {
			// needed for restore to obtain the build configuration from the database
			BuildConfigManager.createDefaultBuildConfig(BATCH_PROJECT, args.cmdFile, compilers.keySet());
			// The default build config is created just before this line so that restore can read
			// the configuration from the database.
			final RfMixedLangProject mixedProj = RfManager.getInstance().getMixedLangProject(BATCH_PROJECT);
			try {
				// A successful restore returns OK with duration 0, without running any compiler or
				// collecting problems.
				RestoreManager.INSTANCE.restore(mixedProj, DVTStartupConstants.autoConfigEnabled.get());
				final String timeResult = StopWatch.getElapsedString("[BUILD]  total configuration");
				DVTBuildConsoleRegistry.getConsole(BATCH_PROJECT).logHeader("Done restore project [" + timeResult + "]",
						MessageSink.REPORT);
				return new CompileStatus(CompileStatus.Status.OK, 0);
			} catch (RestoreFailedException e) {
				// A failed restore falls through to a full build; the reason is printed only when
				// the exception asks for it.
				if (e.isPrintToConsole()) {
					final String issueTitle = restoreFailureMessage(e.getReasonMessage());
					DVTBuildConsoleRegistry.getConsole(BATCH_PROJECT).logRaw(issueTitle,
							MessageSink.REPORT);
				}
			}
		}

		DVTBuildConsoleRegistry.getConsole(BATCH_PROJECT).logHeader("Start analyzing build configuration", MessageSink.REPORT);

		// Parses the configuration and runs prebuild commands; the invocation list is read again
		// further down instead of using this call's result.
		loadBuildConfig(args, compilers.keySet());

		// the build is canceled only on request while a build is running
		final IProgressMonitor monitor = new BatchProgressMonitor() {
			// Reports cancellation only while the build-running flag is set, so a batch run
			// outside a build can never be cancelled through this monitor.
			@Override
			public boolean isCanceled() {
				if (DVTStartupConstants.buildRunning.get()) {
					return BuildManager.INSTANCE.isBuildCanceled() || BuildManager.INSTANCE.isLintAfterBuildCanceled();
				}
				return false;
			}
		};

		// run linter also for Full Build
		if (DVTStartupConstants.buildRunning.get())
			VerissimoAfterCompilationLauncher.getInstance().lintProject(BATCH_PROJECT, monitor, true);

		// Logs the included argument files and the invocation list before invocation problems are
		// reported.
		reportBuildConfig(BATCH_PROJECT);
		BuildConfigBuilder.reportInvocationProblems(BATCH_PROJECT, true);

		StopWatch.stopTag("[BUILD]  total configuration");
		final String timeResult = StopWatch.getElapsedString("[BUILD]  total configuration");
		DVTBuildConsoleRegistry.getConsole(BATCH_PROJECT).logHeader("Done analyzing build configuration [" + timeResult + "]",
				MessageSink.REPORT);

		// configOnly stops after configuration analysis and still reports OK.
		if (args.configOnly)
			return new CompileStatus(CompileStatus.Status.OK, 0);
		invocations = BuildConfigManager.getInvocations(BATCH_PROJECT);

		// With a null or empty invocation list the build stops here with NOTHING_TO_COMPILE,
		// before waivers are loaded or any compiler runs.
		if (invocations == null || invocations.isEmpty())
			return new CompileStatus(CompileStatus.Status.NOTHING_TO_COMPILE, 0);

		// load compile waivers file
		CompileWaiversManager.INSTANCE.loadWaivers(BATCH_PROJECT);

		// report invocation problems to the Problem View
		publishInvocationProblems();

		// Build-config problems are checked before compiling, so BC_ERRORS stops the build before
		// any language compiler starts.
		if ((!args.ignoreBcErrors)) {
			collectProblems(args, true);
			if (status == CompileStatus.Status.BC_ERRORS)
				return new CompileStatus(status, 0);
		}

		// A single CompileStatus is shared by all language compilers; it takes the status value at
		// this point and is updated again before it is returned.
		final CompileStatus cstatus = new CompileStatus(status, 0);

		try {
			BuildStateProvider.getInstance().setState(BuildState.PARSING);
			MemoryMonitor.getInstance().startMonitoring(MemoryMonitoringType.BUILD, BATCH_PROJECT.getName());

			// compile each registered language for the given invocations
			for (final AbstractLanguageCompiler compiler : compilers.values()) {
				// Cancellation is checked between languages only, so a compiler that is already
				// running finishes before the cancel takes effect.
				if (monitor.isCanceled()) {
					throw new BuildCancelException();
				}
				StopWatch.resetTag("[BUILD] ").start();
				DVTBuildConsoleRegistry.getConsole(BATCH_PROJECT).logBlank(MessageSink.REPORT);
				DVTBuildConsoleRegistry.getConsole(BATCH_PROJECT).logHeader(
						"Start " + compiler.getLanguageName() + " build",
						MessageSink.REPORT);

				compiler.compile(args, invocations, cstatus);
				// Only the Verilog compiler's problem counters are added to the returned status.
				if(compiler instanceof VlogBatchCompiler) {
					cstatus.addProblemCounts(compiler.getCounters());
				}
			
				DVTBuildConsoleRegistry.getConsole(BATCH_PROJECT).logHeader(
						"Done " + compiler.getLanguageName() + " build ["
								+ StopWatch.stopTag("[BUILD] ").getFormattedElapsed() + "]",
						MessageSink.REPORT);
			}
			
			// save dump of parser data
			ParserProfileManager ppm = ParserProfileManager.getInstance();
			// The parser profile dump is saved before reset clears the data it is built from.
			ppm.saveDumpZip();
			// reset parser data
			ppm.reset();

			if (monitor.isCanceled()) {
				throw new BuildCancelException();
			}

			// start thread dump collector if thread dump collector properties present
			DVTThreadDumpCollectorAttributes dumpAttributes = BuildConfigManager
					.getThreadDumpAttributes(BATCH_PROJECT);
			// The thread dump collector starts only when thread dump attributes are configured; it
			// is stopped once the mixed-mode build is done.
			if (dumpAttributes != null && !dumpAttributes.isEmpty()) {
				DVTThreadDumpCollector.with().setSubDirectory("build").setFileName("full_build").start2();
			}

			DVTBuildConsoleRegistry.getConsole(BATCH_PROJECT).logBlank(MessageSink.REPORT);
			DVTBuildConsoleRegistry.getConsole(BATCH_PROJECT).logHeader("Start mixed mode extension build", MessageSink.REPORT);

			StopWatch.resetTag("[BUILD]  mixedmode").start();
			// Resets every compiler, elaborates, then post-compiles; see runMixedModeBuild.
			runMixedModeBuild();
			// stop dump collector
			DVTThreadDumpCollector.stop();

			DVTBuildConsoleRegistry.getConsole(BATCH_PROJECT).logHeader("Done mixed mode extension build [" + StopWatch
					.stopTag("[BUILD]  mixedmode").getFormattedElapsed() + "]", MessageSink.REPORT);

			// Logs the waiver-application time held in TestHelper.
			DVTLogger.INSTANCE.logInfo(String.format("Apply compile waivers time = %d ms",
					TestHelper.getInstance().elapsedMillis));

			// Build-config problems are collected again after all compilation, so problems added
			// since the first pass are counted; reportedProblems keeps those from the first pass
			// from being counted twice. This return goes through the finally block.
			if (!args.ignoreBcErrors) {
				collectProblems(args, true);
				if (status == CompileStatus.Status.BC_ERRORS)
					return new CompileStatus(status, 0);
			}

			// Compile problems are counted only when compile errors are not ignored, so with
			// ignoreCompileErrors the status cannot become COMPILE_ERRORS.
			if (!args.ignoreCompileErrors) {
				collectProblems(args, false);
			}

			// The same stopwatch feeds the returned duration and the report data; the finally
			// block reads it again for the total-time log.
			final StopWatch stopWatch = StopWatch.stopTag("[BUILD]  total");

			// report problems ignored due to COMPILE_WAIVERS file
			if (args.consoleReport) {
				// When a console report is requested, the waiver summary goes to the file while a
				// language-server connection is running and to the console otherwise; without
				// consoleReport it always goes to the file.
				final MessageSink sink = LSConnectionManager.INSTANCE.isRunning().get() ? MessageSink.FILE
						: MessageSink.CONSOLE;
				CompileWaiversManager.INSTANCE.reportNofProblemsWaivedByWaiver(BATCH_PROJECT, sink, true);
			} else
				CompileWaiversManager.INSTANCE.reportNofProblemsWaivedByWaiver(BATCH_PROJECT, MessageSink.FILE, true);

			DVTBuildConsoleRegistry.getConsole(BATCH_PROJECT).finishBuild();

			// In the Verissimo subclass a timed-out process sets TIMEDOUT, replacing any error
			// status found before.
			if (this instanceof VerissimoBatchCompiler) {
				VerissimoBatchCompiler vc = (VerissimoBatchCompiler) this;
				if (vc.getProject().fTimedOutProcess) {
					status = CompileStatus.Status.TIMEDOUT;
				}
			}

			cstatus.setStatus(status);
			cstatus.setDuration(stopWatch.getElapsedMillis());

			// Three cases: report data requested with templates goes into the status extras;
			// report data requested without templates produces nothing; otherwise report files are
			// written, and generateCustomReports itself returns when no templates are given.
			if (args.returnReportData
					&& (args.reportTemplates != null) && !args.reportTemplates.isEmpty()) {
				cstatus.setExtras(
						createReportMap(args.reportLabel, BATCH_PROJECT, stopWatch, compilers, args.customReportLocation,
								args.commandlineArgs, args.filterPaths));
			} else if (!args.returnReportData) {
				generateCustomReports(args.reportTemplates, args.reportLabel, BATCH_PROJECT,
						stopWatch, compilers, args.customReportLocation, args.commandlineArgs, args.filterPaths);
			}
			
			return cstatus;
		} finally {
			//at Build cancelled stop operation in all listeners and supervisors
			if(monitor.isCanceled()){
				// The build-done event with the cancel reason is fired only when the monitor
				// reports cancellation at this point.
				DVTMixedLangModelManager.getInstance().fireBuildDone(
						BuildFinishReason.BUILD_CANCEL, BATCH_PROJECT.getName());
			}
			
			// Logged on every exit of the try block, including exceptions and the second BC_ERRORS
			// return.
			final String result = StopWatch.stopTag("[BUILD]  total").getFormattedElapsed();
			DVTBuildConsoleRegistry.getConsole(BATCH_PROJECT).logHeader("Total build time [" + result + "]",
					MessageSink.REPORT);
			BuildStateProvider.getInstance().setState(BuildState.NOT_BUILDING);
			// The monitor state is read before stopMonitoring is called; an ERROR state sets the
			// status field to MEMORY_ERROR.
			if (MemoryMonitorState.ERROR.equals(MemoryMonitor.getInstance().getState()))
				status = CompileStatus.Status.MEMORY_ERROR;
			MemoryMonitor.getInstance().stopMonitoring();
			// Clears the identifier name cache and the invocation path cache on every exit of the
			// try block.
			cleanup();
		}
	}

	/**
	 * Clears problem maps and build-config caches, fires a clean event and cleans the
	 * mixed-language model, then runs a normal compile on the emptied state.
	 */
	public CompileStatus rebuild(final BatchCompilerArgs args) throws Exception {
		// clear problems maps
		DVTProblemManager.getInstance().clearProblemMaps(BATCH_PROJECT);
		
		// clean up build config caches
		BuildConfigManager.clearCaches(BATCH_PROJECT, 15);
		
		// fire clean event
		BuildEventManager.getInstance().fireCleanBuild(BATCH_PROJECT);
		
		// reset model
		RfMixedLangManager.getInstance().getRfMixedLangProject(BATCH_PROJECT,
				false).clean();

		// When the language server has a mixed project, each single-language project records its
		// full-build start time and memory before the build begins.
		final RfMixedLangProject rfMixedLangProject = LSManager.INSTANCE.getRfMixedLangProject();
		if (rfMixedLangProject != null) {
			for (final IRfSingleLangProject lang : rfMixedLangProject.getSingleLangProjects()) {
				lang.setLastFullBuildStartTime();
				lang.setLastFullBuildStartMemory();
			}
		}
		// start full build
		return compile(args);
	}
	
	/**
	 * Clears static caches that are filled during a build.
	 */
	private void cleanup() {
		// clear cached identifier indexes
		AbstractIdentifierIndexer.clearNameCache();
		BuildConfigManager.clearInvocationPathCache();
	}
	
	/**
	 * Builds the console line for a failed restore. For reason "x" it returns "Restore failed.
	 * Reason: x. Starting full build ..."; for null it returns "Restore failed. Starting full
	 * build ...".
	 */
	private String restoreFailureMessage(final String reason) {
		StringBuilder restoreFailureMsgBuilder = new StringBuilder();
		restoreFailureMsgBuilder.append("Restore failed. ");
		if (reason != null) {
			restoreFailureMsgBuilder.append("Reason: ");
			restoreFailureMsgBuilder.append(reason);
			restoreFailureMsgBuilder.append(". ");
		}
		restoreFailureMsgBuilder.append("Starting full build ...");
		return restoreFailureMsgBuilder.toString();
	}

  /**
   * Logs each included argument file, indented by its call depth, and then, only when there is
   * more than one invocation, the numbered invocations with their source locations.
   */
  private void reportBuildConfig(IProject iProject){
    DVTBuildConsole console = DVTBuildConsoleRegistry.getConsole(iProject);
    List<BuildConfigProperty> searchPathProperties = BuildConfigManager.getSearchPathProperties(iProject);
    if(! searchPathProperties.isEmpty()) {
      console.logHeader("List of included argument files", MessageSink.CONSOLE);
      for(BuildConfigProperty p: searchPathProperties) {
        // The call depth is unboxed without a null check, so every search-path property needs this
        // attribute.
        Integer callDepth = (Integer) p.getAttribute("ATTRIBUTE_CALL_DEPTH");
        String directive = (String) p.getAttribute("ATTRIBUTE_CMD_FILE_CALL_DIRECTIVE");
        Token incToken = (Token) p.getAttribute("ATTRIBUTE_TOKEN");
        // Properties with no call directive are labelled as the top build configuration file.
        if (directive == null) {
          directive = "Build configuration file: ";
        }
        String sep = " ";
        // For +dvt_include_config+ directives the value is appended right after the directive with
        // no space.
        if (directive.startsWith("+dvt_include_config+")) {
          sep = "";
        }
        // Add indentation for printing
        String spaces = DVTStringUtil.repeat("", "    ", callDepth.intValue());
        StringBuilder sb = new StringBuilder(spaces);
        sb.append(directive + sep + p.getValue());
        // The include site (file and line) is appended only in debug mode and only when a token is
        // present.
        if (incToken != null && DVTLogger.INSTANCE.isDebugMode()) {
          sb.append("\n").append("    " + spaces);
          sb.append("included by " + incToken.getFilename() + " at line " + incToken.getLine());
        }
        console.logRaw(sb.toString(), MessageSink.REPORT);
      }
    }
    List<Invocation> invocations = BuildConfigManager.getInvocations(iProject);
    // A single invocation gives no list at all.
    if((invocations != null) && (invocations.size() > 1)) {
      console.logHeader("List of invocations", MessageSink.REPORT);
      int i = 0;
      for(Invocation inv: invocations) {
        // Only a REGULAR invocation in first position is skipped, and the counter still moves on,
        // so the next invocation prints as #1. If the first invocation is of another kind, it
        // prints as #0.
        if((inv.getState().fKind == InvocationKind.REGULAR) && (i == 0)) {
          // skip the first regular invocation
          i++;
          continue;
        }
        String title;
        // MAKELIB invocations are titled with their library name.
        if(inv.getState().fKind == InvocationKind.MAKELIB) {
          title = "-makelib " + inv.getLibName();
        }
        else if(inv.getState().fKind == InvocationKind.MAKELIB_UVM) {
          title = "-uvm (makelib)";
        }
        else if(inv.getState().fKind == InvocationKind.REUSE_CONFIG) {
          title = "+dvt_include_config";
        }
        else {
          // Every other kind, which includes any later REGULAR invocation, is titled +dvt_init+
          // followed by its tool compatibility.
          title = "+dvt_init+" + inv.getToolCompat();
        }
        console.logRaw(
            MessageFormat.format("Invocation #{0} {1} in {2} at line {3}",
                i, title, inv.getFilename(), inv.getLine()), MessageSink.REPORT);
        i++;
      }
    }    
  }

	/**
	 * Resets every compiler, elaborates the whole mixed project, then calls postCompile on each
	 * compiler, in that order and in map order.
	 */
	private void runMixedModeBuild() {
		for (AbstractLanguageCompiler compiler : compilers.values()) {
			compiler.reset();
		}

		// perform elaboration
		RfMixedLangManager.getInstance().elaborate(BATCH_PROJECT, true,
				false);

		for (AbstractLanguageCompiler compiler : compilers.values()) {
			compiler.postCompile();
		}
	}

	/**
	 * Writes one report per template, all from one report data map built up front. Names accepted
	 * by CustomBuildReportTemplate are loaded relative to this class; any other string is used as
	 * a template name with no resource class.
	 */
	private void generateCustomReports(final List<String> reportTemplates, final String label, final IProject project,
			final StopWatch watch, final Map<LanguageKind, AbstractLanguageCompiler> compilers,
			final String relPrefix, final List<String> waiverPaths, final List<String> waiverErrorHashes) {
		// A null or empty template list writes nothing and skips building the report data.
		if (reportTemplates == null || reportTemplates.isEmpty())
			return;
		long startTime = System.currentTimeMillis();

		final CustomBuildReportGenerator generator = new CustomBuildReportGenerator(label, watch, compilers, project,
				relPrefix, waiverPaths, waiverErrorHashes);
		final Map<String, Object> rootMap = generator.getReportData();

		for (final String reportTemplate : reportTemplates) {
			Class<?> resourceClass = null;
			String reportTemplateName = null;

			// Check if report template is among predefined ones
			if (CustomBuildReportTemplate.isValid(reportTemplate)) {
				// Predefined templates are resolved through this class, so the FTL resource name
				// from the enum is looked up next to it.
				resourceClass = this.getClass();
				reportTemplateName = CustomBuildReportTemplate.from(reportTemplate).getFTL();
			} else {
				reportTemplateName = reportTemplate;
			}
			if (reportTemplateName != null) {
				DVTLogger.INSTANCE.logToOutput("Generating Build Custom Report...");
				generator.setTemplate(reportTemplateName, resourceClass);
				// The normalized-log template changes both the output file name and the label in
				// the log message.
				final boolean isNormalizedLog = reportTemplate
						.equals(CustomBuildReportTemplate.NORMALIZED_LOG.getName());
				String reportLabel = "Custom report";
				if (isNormalizedLog)
					reportLabel = "Normalized log";
				// The location is logged only when generate returns true; the time is logged
				// either way.
				if (generator.generate(rootMap, isNormalizedLog)) {
					DVTLogger.INSTANCE.logToOutput(reportLabel + " generated at: "
							+ Utils.toCanonicalAbsolutePath(new File(generator.getReportFileName(isNormalizedLog))));
				}

				// log time needed to generate report
				long time = System.currentTimeMillis() - startTime;
				// The timer is restarted after each report, so each time covers one template; the
				// first one also includes building the report data.
				DVTLogger.INSTANCE.logToOutput(MessageFormat.format(reportTimeFormat, time));
				startTime = System.currentTimeMillis();
			}
		}
	}

	/**
	 * Builds the same report data as generateCustomReports but returns it without applying any
	 * template.
	 */
	private Map<String, Object> createReportMap(final String label, final IProject project, final StopWatch watch,
			final Map<LanguageKind, AbstractLanguageCompiler> compilers, final String relPrefix,
			final List<String> waiverPaths, final List<String> waiverErrorHashes) {
		final CustomBuildReportGenerator generator = new CustomBuildReportGenerator(label, watch, compilers, project,
				relPrefix, waiverPaths, waiverErrorHashes);
		return generator.getReportData();
	}

	// Raise the overall status according to the given problem
	private void updateStatus(final BatchCompilerArgs args, final DVTProblem problem) {
		// Non-error problems leave pstatus at OK, which can never replace a worse status. An error
		// in BUILD_CONFIG gives BC_ERRORS unless ignoreBcErrors is set; any other error gives
		// COMPILE_ERRORS unless ignoreCompileErrors is set. Status changes only when
		// pstatus.worse(status) holds.
		CompileStatus.Status pstatus = CompileStatus.Status.OK;
		if (problem.getSeverity() == Severity.ERROR) {
			if (problem.getCategory() == DVTProblemCategories.BUILD_CONFIG) {
				if (!args.ignoreBcErrors)
					pstatus = CompileStatus.Status.BC_ERRORS;
			} else {
				if (!args.ignoreCompileErrors)
					pstatus = CompileStatus.Status.COMPILE_ERRORS;
			}
		}

		if (pstatus.worse(status))
			status = pstatus;
	}

	/**
	 * Maps E, VLOG, VHDL and MSDL to their batch compilers; any other kind gets null and is left
	 * out by the constructor.
	 */
	private AbstractLanguageCompiler createLanguageCompiler(LanguageKind langKind) {
		if (langKind == LanguageKind.E)
			return new EBatchCompiler();
		else if (langKind == LanguageKind.VLOG)
			return new VlogBatchCompiler();
		else if (langKind == LanguageKind.VHDL)
			return new VhdlBatchCompiler();
		else if (langKind == LanguageKind.MSDL)
			return new MsdlBatchCompiler();
		else
			return null;
	}

	/**
	 * Adds every invocation's problems to the problem manager, marking each one so it is not
	 * echoed to the console.
	 */
	public static void publishInvocationProblems() {
		List<Invocation> inv = BuildConfigManager.getInvocations(BATCH_PROJECT);

		for (Invocation invocation : inv) {
			for (DVTProblem problem : invocation.getProblems()) {
				// skip reporting to console to reduce console output
				problem.setToConsole(false);
				DVTProblemManager.getInstance().addProblem(problem);
			}
		}
	}

	/**
	 * Counts not-yet-counted, reportable problems toward status and tags each with its batch
	 * category label. With useBcProblems true only "BC" problems are walked; otherwise all
	 * problems except "BC" ones.
	 */
	private void collectProblems(final BatchCompilerArgs args, boolean useBcProblems) {
		Collection<DVTProblem> problems = null;
		Collection<DVTProblem> bcProblems = DVTProblemManager.getInstance().getProblems(BATCH_PROJECT,
				DVTProblemMatcher.matchAll().withCategory("BC"),
				DVTProblemComparator.INSTANCE);
		if (useBcProblems)
			problems = bcProblems;
		else {
			problems = DVTProblemManager.getInstance().getProblems(BATCH_PROJECT,
					DVTProblemMatcher.matchAll(), DVTProblemComparator.INSTANCE);
			// removeAll works on the collection returned by the manager, which leaves only the
			// non-BC problems.
			problems.removeAll(bcProblems);
		}

		for (DVTProblem problem : problems) {
			// Problems counted in an earlier pass are skipped, so one problem never raises status
			// twice.
			if (reportedProblems.contains(problem))
				continue;

			if (!isReportable(problem) || shouldSkipProblem(problem))
				continue;

			updateStatus(args, problem);

			// The label comes from categoryLabel and can be empty for categories it does not
			// recognise.
			problem.setAttribute("BATCH_CATEGORY", categoryLabel(problem.getCategory()));

			reportedProblems.add(problem);
		}
	}

	/**
	 * Checks all current problems on each call, regardless of the ignore flags and the status
	 * field.
	 */
	public boolean hasErrors() {
		return DVTProblemManager.getInstance()
				.getProblems(BATCH_PROJECT, DVTProblemMatcher.matchAll(), DVTProblemComparator.INSTANCE).stream()
				.anyMatch(p -> isReportable(p) && p.getSeverity() == Severity.ERROR);
	}

	/**
	 * Hook for subclasses; this class skips nothing.
	 */
	protected boolean shouldSkipProblem(DVTProblem problem) {
		return false;
	}

	/**
	 * Prints only warnings and errors. Format arguments are message, line, path, an optional
	 * compile-index suffix and an optional invocation suffix, with a space between the two
	 * suffixes only when both are present. For example, index 3 and invocation 2 give " [compile
	 * index 3] [invocation 2]", and index -1 with invocation 2 gives "[invocation 2]".
	 */
	protected void printProblem(DVTProblem problem, final Severity severity) {
		if (severity != Severity.WARNING && severity != Severity.ERROR)
			return;

		String pattern = DVTBuildConsole.errorFormat;

		if (severity == Severity.WARNING)
			pattern = DVTBuildConsole.warningFormat;

		String msg = MessageFormat
				.format(pattern,
						problem.getMessage(),
						Integer.toString(problem.getLine()),
						problem.getPath(),
						(problem.getFileIndex() != -1) ? " [compile index "
								+ problem.getFileIndex() + "]" : "",
						(problem.getInvocationNumber() != -1) ? ((problem
								.getFileIndex() != -1) ? " " : "")
								+ "[invocation "
								+ problem.getInvocationNumber() + "]" : "");

		DVTBuildConsoleRegistry.getConsole(BATCH_PROJECT).logProblemText(problem, msg);
	}

	/**
	 * "BC" maps to BUILD CONFIG, names ending in "ST" map to COMPILE, names ending in "SM" map to
	 * SEMANTIC, and anything else maps to the empty string; "BC" is tested first.
	 */
	private String categoryLabel(DVTProblemCategory category) {
		if (category.toString().equals("BC"))
			return "BUILD CONFIG";
		if (category.toString().endsWith("ST"))
			return "COMPILE";
		if (category.toString().endsWith("SM"))
			return "SEMANTIC";
		return "";
	}

	/**
	 * A problem is reportable unless it is disabled, its category is missing from the comparator's
	 * category order, or its path is in a predefined file.
	 */
	private boolean isReportable(final DVTProblem problem) {

		// disabled problems are not reported
		if (problem.getSeverity() == Severity.DISABLED)
			return false;

		// problems with category not defined in DVTProblemComparator are not
		// reported
		if (!DVTProblemComparator.CATEGORY_ORDER.containsKey(problem
				.getCategory()))
			return false;

		// problems in predefined files are not reported
		if (RfProject.isPredefined(problem.getPath()))
			return false;

		return true;
	}

	/**
	 * Creates and parses the default configuration, then runs the configured prebuild commands
	 * through the system shell and reparses if there were any. It then refreshes split
	 * invocations, sets up config file editors and precompiled databases, and returns the
	 * invocation list.
	 */
	private List<Invocation> loadBuildConfig(final BatchCompilerArgs args, final Set<LanguageKind> configuredLanguages) {

			BuildConfigManager.createDefaultBuildConfig(BATCH_PROJECT, args.cmdFile, configuredLanguages);
			BuildConfigManager.parseBuildConfigNoForce(BATCH_PROJECT, true);
			
			// add current file to the build file set
			if (args.currentFile != null && (!DVTStartupConstants.buildRunning.get())) {
				Set<File> addSet = BuildConfigManager.getAdditionalFiles(BATCH_PROJECT);
				if (addSet == null) {
					addSet = new LinkedHashSet<File>(1);
				}
				File file = new File(args.currentFile);
				addSet.add(file);
			}
			
			// run prebuild commands
			IProject iProject = LSManager.INSTANCE.getIProject();
			List<DVTProblem> addedProblems = new LinkedList<DVTProblem>();
			List<PreFullBuildCommandValue> prebuildCommands = BuildConfigManager.getPreFullBuildCommands(iProject);
			// All caches are cleared and the configuration reparsed only when at least one
			// prebuild command exists.
			if (!prebuildCommands.isEmpty()) {
				DVTBuildConsole buildConsole = DVTBuildConsoleRegistry.getConsole(iProject);
	      buildConsole.logHeader("Running prebuild commands");
				for (PreFullBuildCommandValue pfbcv : prebuildCommands) {
					// Each command gets its own pipe into the build console, and the pipe is
					// closed after that command.
					try (OutputStream buildConsolePipeStream = new BuildConsolePipe(buildConsole);) {
						buildConsole.logMessage("Command: " + pfbcv.getCommand());
						// The command runs through cmd.exe /c on Windows and /bin/sh -c elsewhere,
						// with the project location as working directory.
						DVTProcessRunner processRunner = new DVTProcessRunner(
								ro.evvono.dvt.externaltools.ExternalToolsUtil.isWindows ? "cmd.exe" : "/bin/sh",
										ro.evvono.dvt.externaltools.ExternalToolsUtil.isWindows ? "/c" : "-c",
												pfbcv.getCommand());
						// set working directory to project location
						processRunner.setWorkingDirectory(iProject.getLocation().toFile());
						// redirect stdout and stderror to build console
						processRunner.setOutputStream(buildConsolePipeStream);
						processRunner.setErrorStream(buildConsolePipeStream);
						processRunner.run(new NullProgressMonitor());
						
						// A non-zero exit is recorded as a prebuild-failure problem at the
						// command's source location; it is added only after the reparse below.
						int exit = processRunner.getExitCode();
						if (exit != 0)
							addedProblems.add(new DVTProblem(iProject, DVTProblemKinds.PREBUILD_COMMAND_FAILED,
									pfbcv.getPath(), true, pfbcv.getLine(),
									new String[] { "Command terminated with exit code " + exit + "!" }));
					} catch (Exception e) {
						// A command that throws is logged and the loop moves on to the next
						// command; no problem is recorded for it.
						buildConsole.logMessage("*** Error: " + e.getMessage());
						DVTLogger.INSTANCE.logError(e);
					}
				}
				// The file substitute cache and build-config caches are cleared and old
				// build-config problems removed before reparsing, so the new parse starts from the
				// state the commands left.
				DVTUtilsCommon.INSTANCE.cleanFileSubstituteCache();
				//clean for new caches
				BuildConfigManager.clearCaches(iProject, 6);
				// cleanup problems in Build Config problem category
				BuildConfigBuilder.clearProblems(iProject);
				BuildConfigManager.parseBuildConfigNoForce(iProject, true);
			}
			// Reparses only when the split invocations are out of date.
			updateSplitInvocations(BATCH_PROJECT);
			registerConfigFiles(BATCH_PROJECT);
			addedProblems.forEach(problem -> DVTProblemManager.getInstance().addProblem(problem));
			// The precompiled databases are checked and verified, and their directory set up,
			// after the configuration is final.
			PrecompiledDBUtils.checkDatabaseIntegrityAndMark(iProject);
			PrecompiledDBUtils.verifyPrecompiledDatabases(iProject);
			PrecompiledDBUtils.ensurePrecompiledDirectory(6, LSManager.INSTANCE.getIProject());
			// Parser exclude patterns are taken from the configuration that was just parsed.
			ParserProfileManager.getInstance().setExcludePatterns(
					BuildConfigManager.getParserExcludePatterns(BATCH_PROJECT).toArray(new String[0]));
			return BuildConfigManager.getInvocations(BATCH_PROJECT);
	}

	/**
	 * Split-invocations might need to be updated because new files were added or modified to
	 * include commands. Reparsing is needed to accomodate the new state.
	 * 
	 * @param project
	 */
	private void updateSplitInvocations(IProject project) {
		if (!SplitInvocationUtils.isSplitUpToDate(project)) {
			BuildConfigManager.parseBuildConfig(project, true);
		}
	}
	
	/**
	 * Opens each included argument file in the build configuration editor by default.
	 */
	private void registerConfigFiles(IProject project) {
		for(BuildConfigProperty bcp: BuildConfigManager.getSearchPathProperties(project)) {
			PropertiesManager.setDefaultEditor(new ParserPath(bcp.getValue()), "ro.evvono.dvt.ui.editor.BuildConfigEditor");
		}
	}
	
	/**
	 * Adds the listener to every compiler built by the constructor; a language without a compiler
	 * gets no listener.
	 */
	public void addListener(ILanguageCompilerListener listener) {
		for (final AbstractLanguageCompiler compiler : compilers.values()) {
			compiler.addListener(listener);
		}
	}
}
