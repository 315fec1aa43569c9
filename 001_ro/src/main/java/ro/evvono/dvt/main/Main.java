/*
 * Base for a product's command-line and language-server entry points, where each subclass supplies
 * the argument parser, product name, license features and the compilation itself. The command-line
 * path parses the arguments, sets the batch project's language natures, creates the batch
 * compiler, checks the license and then runs the build, ending the process with an exit status.
 * The language-server path parses the same arguments, can clean the batch project's state, creates
 * a new batch compiler and runs the compilation, logging failures instead of exiting. Both paths
 * delete temporary files once the compilation ends.
 */
package ro.evvono.dvt.main;

import freemarker.log.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.xml.sax.SAXParseException;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.builders.DVTBuildCancelManager;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.model.IBuildDoneListener;
import ro.evvono.dvt.model.persistence.PersistenceBase;
import ro.evvono.dvt.model.problems.DVTProblemManager;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.views.BuildEventManager;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.XMLException;
import ro.evvono.edt.core.EPluginConfig;

/**
 * The type parameter ties each subclass to its own parser type, so getArgumentsParser returns that
 * parser without casts.
 */
public abstract class Main<AP extends ArgumentsParser> implements IMixedBatchCompilerConfigurator {

	/**
	 * Marks the build config manager as initialized and turns off FreeMarker logging.
	 */
	static {
		BuildConfigManager.markInitialized();

		try {
			freemarker.log.Logger.selectLoggerLibrary(freemarker.log.Logger.LIBRARY_NONE);
		} catch (ClassNotFoundException ex) {}
	};

	private static final String version = "26.1.16";
	private static final String copyright = " Copyright (C) 2005-2026 Example Vendor Ltd.";

	private Activator activator = new Activator();

	private String[] args;
	private AP argumentsParser;
	private MixedBatchCompiler batchCompiler;

	/**
	 * First holds the time at which the license check started, then the milliseconds spent in it;
	 * it stays 0 when no build is started.
	 */
	private long licenseWaitTime;

	/**
	 * Called from the constructor, before any subclass fields are initialized, so implementations
	 * must not rely on their own instance state.
	 */
	protected abstract AP createArgumentsParser();

	/**
	 * Used to run the build (batch compiler).
	 */
	protected abstract boolean runCompilation() throws Exception;

	protected abstract String getProductName();

	protected abstract List<String> getLicenseFeatures();

	public Main(String[] args) {
		this.args = args;
		argumentsParser = createArgumentsParser();
	}

	/***
	 *
	 * @return the tool's version.
	 */
	public static String getVersion() {
		return version;
	}

	/**
	 *
	 * @return the tool's banner with version number and copyright.
	 */
	protected String getBanner() {
		// No separator is added between product name and version, and a null product name appears
		// as the text "null".
		return new StringBuilder(String.valueOf(getProductName())).append(getVersion()).append(copyright).toString();
	}

	protected AP getArgumentsParser() {
		return argumentsParser;
	}

	protected String getOption(String option) {
		return argumentsParser.getFirstValue(option);
	}

	protected List<String> getOptionValues(String option) {
		return argumentsParser.getValues(option);
	}

	protected void failWithError(String errorMsg) {
		DVTLogger.INSTANCE.logError(errorMsg);
		exit(false);
	}

	public MixedBatchCompiler getBatchCompiler() {
		return batchCompiler;
	}

	public long getLicenseWaitTime() {
		return licenseWaitTime;
	}

	/**
	 * The build is started only when "-cmd" is given or autoConfigure returns true; otherwise the
	 * method returns without calling exit.
	 */
	protected void runFromCommandLine() {
		try {
			if (!argumentsParser.parse(getBanner(), args)) {
				exit(false);
			}

			// Natures are set before the batch compiler is created.
			RfMixedLangManager.BATCH_PROJECT.setNatures(getLanguages());

			batchCompiler = createBatchCompiler(this);

			// In compile-only mode the exit status is the parser's isAutoDetectDisabled value.
			if (argumentsParser.isCompileOnly()) {
				exit(argumentsParser.isAutoDetectDisabled());
			}

			if (getOption("-cmd") != null || getArgumentsParser().autoConfigure()) {

				licenseWaitTime = System.currentTimeMillis();
				if (!activator.runIfLicensed(argumentsParser.getFirstValue("-license_queue_timeout"), getLicenseFeatures())) {
					exit(false);
				}
				// Turns the start timestamp into a duration: a start of 1000 and an end of 1250
				// leave 250 ms.
				licenseWaitTime = System.currentTimeMillis() - licenseWaitTime;
				runBuild();
			}
		} catch (Throwable t) {
			DVTLogger.INSTANCE.logError(t);
			exit(false);
		}
	}

	protected MixedBatchCompiler createBatchCompiler(Main<AP> main) {
		return new MixedBatchCompiler(main);
	}

	/**
	 * Errors from runCompilation are logged by kind, and the finally block always deletes temp
	 * files and exits, with status 1 if any exception was thrown or runCompilation returned false.
	 */
	protected void runBuild() {
		boolean success = true;
		try {
			success = runCompilation();
		} catch (XMLException e) {
			success = false;
			Throwable exp = e.getCause();
			if (exp != null) {
				if (exp instanceof SAXParseException) {
					String source = ((SAXParseException) exp).getSystemId();
					if ((source != null) && source.startsWith("file:/")) {
						source = source.replaceFirst("file:\\/+", "\\/");
					}

					// When the parser exception has no system id, the file name stored on the
					// XMLException is used, or an empty string.
					if (source == null) {
						source = (e.getFileName() == null) ? "" : e.getFileName();
					}

					String msg = exp.getMessage();
					// A period is appended only when missing, so each logged message ends with
					// exactly one.
					if (!msg.endsWith(".")) {
						msg = msg + ".";
					}

					DVTLogger.INSTANCE.logError("ERROR: In '" + source + "' at line " + ((SAXParseException) exp).getLineNumber() + ": " + msg);
				} else {
					DVTLogger.INSTANCE.logError(exp.getMessage());
				}
			} else {
				DVTLogger.INSTANCE.logError(e.getMessage());
			}
		} catch (IOException e) {
			success = false;
			DVTLogger.INSTANCE.logError(e.getMessage());
		} catch (Throwable e) {
			success = false;
			DVTLogger.INSTANCE.logError(e);
		} finally {
			cleanupFileUtils();
			exit(success);
		}
	}

	protected void initBatchCompiler() {
		batchCompiler = this.createBatchCompiler(this);
	}
	/**
	 * Runs with a clean build by default.
	 */
	public void launchFromLanguageServer() {
		launchFromLanguageServer(true);		
	}
	/**
	 * Invoked by the language server.
	 */
	public void launchFromLanguageServer(boolean performCleanBuild) {		
		if (!argumentsParser.parse(getBanner(), args)) {
			return;
		}
		
		// stop if the plugin check for the batch project fails
		if (!DVTPlugin.getInstance().getSplash().isFeatureEnabled(RfMixedLangManager.BATCH_PROJECT, "F636F7265")) {
			return;
		}

		// tests-only runs skip the cleanup
		if ((getOption("-testsOnly") != null)) {
			performCleanBuild = false;
		}

		// Order matters: problems and the project model are cleared, and full-build start data is
		// reset, before the new batch compiler is created.
		if (performCleanBuild) {
		
			// clean problems
			DVTProblemManager.getInstance().clearProblems(RfMixedLangManager.BATCH_PROJECT);
			
			// The monitor set up here is cleared in the finally block below once the compilation
			// ends.
			BuildConfigManager.initProgressMonitor(RfMixedLangManager.BATCH_PROJECT, 15);        
			
			// report the clean build
			BuildEventManager.getInstance().fireCleanBuild(RfMixedLangManager.BATCH_PROJECT);

			// clean current project
			RfMixedLangManager.getInstance().getRfMixedLangProject(RfMixedLangManager.BATCH_PROJECT, false).clean();

			// clean e model stuff if any
			IProject project = LSManager.INSTANCE.getIProject();
			Set<String> natures = project.getNatures();
			// The E model is cleaned only when the project has that nature; a null nature set
			// skips it.
			if ((natures != null) && natures.contains(LanguageKind.E.NATURE_ID)) {
				EPluginConfig.getInstance().getEModelManager().cleanProject(project);
			}

			// reset "last full build" data
			RfMixedLangProject mlProject = LSManager.INSTANCE.getRfMixedLangProject();
			if (mlProject != null) {
				Collection<IRfSingleLangProject> slProjects = mlProject.getSingleLangProjects();
				for (IRfSingleLangProject slProject : slProjects) {
					slProject.setLastFullBuildStartTime();
					slProject.setLastFullBuildStartMemory();
				}
			}
		}

		// initialize batch compiler (after database reset)
		batchCompiler = createBatchCompiler(this);

		// Unlike the command-line path, nothing here exits the process and the result of
		// runCompilation is ignored; failures are only logged.
		try {
			runCompilation();
		} catch (XMLException e) {
			Throwable exp = e.getCause();
			if (exp != null) {
				if (exp instanceof SAXParseException) {
					String source = ((SAXParseException) exp).getSystemId();
					if ((source != null) && source.startsWith("file:/")) {
						source = source.replaceFirst("file:\\/+", "\\/");
					}

					if (source == null) {
						source = (e.getFileName() == null) ? "" : e.getFileName();
					}

					String msg = exp.getMessage();
					if (!msg.endsWith(".")) {
						msg = msg + ".";
					}

					DVTLogger.INSTANCE.logError("ERROR: In '" + source + "' at line " + ((SAXParseException) exp).getLineNumber() + ": " + msg);
				} else {
					DVTLogger.INSTANCE.logError(exp.getMessage());
				}
			} else {
				DVTLogger.INSTANCE.logError(e.getMessage());
			}
		} catch (IOException e) {
			DVTLogger.INSTANCE.logError(e.getMessage());
		} catch (PersistenceBase.PrecompiledDbLoadFailException e) {
			DVTBuildCancelManager.INSTANCE.updateBuildStatus(IBuildDoneListener.BuildFinishReason.PRECOMPILED_LIB_LOAD_CANCEL, null);
			DVTLogger.INSTANCE.logError(e);
			
			MixedBatchCompiler.publishInvocationProblems();
		} catch (PersistenceBase.PrecompiledDirectoryFailedToCreateException e) {
			DVTBuildCancelManager.INSTANCE.updateBuildStatus(IBuildDoneListener.BuildFinishReason.PRECOMPILE_DB_CREATION_CANCEL, null);
			DVTLogger.INSTANCE.logError(e);
			
			MixedBatchCompiler.publishInvocationProblems();
		} catch (Throwable e) {
			DVTLogger.INSTANCE.logError(e);
		} finally {
			// The progress monitor is cleared on every path, including runs where the clean step
			// was skipped.
			cleanupFileUtils();
			// clear progress monitor as soon as we no longer need it
			BuildConfigManager.clearProgressMonitor(RfMixedLangManager.BATCH_PROJECT);
		}
	}

	/**
	 * Any failure while deleting temp files is swallowed so cleanup never replaces the build's own
	 * outcome.
	 */
	protected void cleanupFileUtils() {
		try {
			DVTFileUtils.getInstance().deleteTempFiles();
		} catch (Throwable t) {}
	}

	protected void releaseLicense() {
		activator.activateLicensed(getLicenseFeatures());
	}

	/**
	 * In test no-exit mode the logger is closed and the method returns, so callers continue
	 * running; otherwise activateLicensed is called before the JVM ends with 0 for success or 1
	 * for failure.
	 */
	protected void exit(boolean success) {
		if (TestHelper.isTestModeNoExit()) {
			DVTLogger.INSTANCE.testCloseLogger();
		} else {
			activator.activateLicensed(getLicenseFeatures());
			System.exit(success ? 0 : 1);
		}
	}

	/**
	 * Same as exit, but passes an arbitrary status code through to System.exit.
	 */
	protected void exitWithCode(int code) {
		if (TestHelper.isTestModeNoExit()) {
			DVTLogger.INSTANCE.testCloseLogger();
		} else {
			activator.activateLicensed(getLicenseFeatures());
			System.exit(code);
		}
	}

	/**
	 * Running this class directly only logs an error and ends with status 1.
	 */
	public static void main(String[] args) {
		DVTLogger.INSTANCE.logError("Wrong product invocation!");
		System.exit(1);
	}

	/**
	 * Only OK yields true; MEMORY_ERROR and TIMEDOUT fail without printing anything here, while
	 * the other failures print a separator and a reason.
	 */
	protected boolean reportCompileStatus(BatchCompilerArgs compilerArgs, IMixedBatchCompilerConstants.CompileStatus.Status compileStatus) {
		boolean success = true;
		switch (compileStatus) {
			case NOTHING_TO_COMPILE: {
				DVTLogger.INSTANCE.logToOutput("Nothing to compile!");
				success = false;
				break;
			}
			case BC_ERRORS: {
				DVTLogger.INSTANCE.logToOutput(OutputUtils.INSTANCE.getEqualsSeparator());
				DVTLogger.INSTANCE.logToOutput("FAILED! (build config errors)");
				success = false;
				break;
			}
			case MEMORY_ERROR: {
				success = false;
				break;
			}
			case COMPILE_ERRORS: {
				DVTLogger.INSTANCE.logToOutput(OutputUtils.INSTANCE.getEqualsSeparator());
				DVTLogger.INSTANCE.logToOutput("FAILED! (compile errors)");
				success = false;
				break;
			}
			case TIMEDOUT: {
				success = false;
				break;
			}
			case OK: {
				break;
			}
			default: {
				DVTLogger.INSTANCE.logToOutput(OutputUtils.INSTANCE.getEqualsSeparator());
				DVTLogger.INSTANCE.logToOutput("Build finished with unexpected status: " + compileStatus.toString());
				success = false;
				break;
			}
		}
		return success;
	}

	/**
	 * Each flag option counts as set when the parser has a first value for it; valued options stay
	 * null when absent.
	 */
	protected BatchCompilerArgs createCompilerArgs(boolean forLanguageServer) {
		String doNotBuildListFN = getOption("-cmd");
		boolean ignoreCompileErrors = getOption("-ignore_compile_errors") != null;
		boolean printAllCompileProblems =  getOption("-print_all_compile_problems") != null;
		boolean ignoreBuildConfigErrors =  getOption("-ignore_build_config_errors") != null;
		String compileWaiversFN = getOption("-compile_waivers");

		List<String> reportTemplates = getOptionValues("-gen_custom_report");
		boolean genNormalizedLog = (getOption("-gen_normalized_log") != null);
		// Adds the normalized-log template to a new list rather than to the one returned by the
		// parser, creating an empty list when no custom report was requested.
		if (genNormalizedLog) {
			if (reportTemplates != null) {
				reportTemplates = new ArrayList<String>(reportTemplates);
			} else {
				reportTemplates = new ArrayList<String>();
			}
			reportTemplates.add(CustomBuildReportTemplate.NORMALIZED_LOG.getName());
		}

		String customReportLocation = getOption("-custom_report_location");
		String normalizedLogLocation = getOption("-normalized_log_location");
		boolean printCompileWaiversInfo =  getOption("-print_compile_waivers_info") != null;

		boolean testsOnly = (getOption("-testsOnly") != null);

		boolean reportAllRules = (getOption("-ra") != null);

		boolean reportUsedRules = (getOption("-rure") != null);

		// arguments given in command line
		List<String> commandlineArgs = argumentsParser.getParsedArguments();

		// paths filter specified using -filter_path
		List<String> filterPaths = getOptionValues("-filter_path");
		// Callers always receive a list for the path filter, empty when "-filter_path" is absent.
		if (filterPaths == null) {
			filterPaths = new ArrayList<String>();
		}

		return new BatchCompilerArgs(
			doNotBuildListFN, ignoreBuildConfigErrors,ignoreCompileErrors, printAllCompileProblems,
			compileWaiversFN, printCompileWaiversInfo,
			reportTemplates, customReportLocation, normalizedLogLocation,
			forLanguageServer, testsOnly,
			reportAllRules, reportUsedRules, commandlineArgs, filterPaths);
	}

	protected BatchCompilerArgs createDefaultCompilerArgs() {
		return createCompilerArgs(false);
	}

	/**
	 * Joins tagged parts with "-", so an app name "x" gives "ax-v<version>-j<spec version>"; a
	 * null or empty name leaves the property unset.
	 */
	public static void setAppData(final String appData) {
		if ((appData == null) || appData.isEmpty()) {
			return;
		}

		final List<String> data = new ArrayList<>();
		data.add("a" + appData); // app name
		final String version = getVersion();
		if (version != null) {
			data.add("v" + version);
		}
		// The Java part is added only when the specification version property is defined.
		final String effectiveJavaVersion = System.getProperty("java.specification.version", null);
		if (effectiveJavaVersion != null) {
			data.add("j" + effectiveJavaVersion);
		}

		System.setProperty("ro.evvono.dvt.flclient.app.data", String.join("-", data));
	}
}
