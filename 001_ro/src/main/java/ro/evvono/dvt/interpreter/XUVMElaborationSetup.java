package ro.evvono.dvt.interpreter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.ui.actions.history.HistoryItem;

/**
 * The Class XUVMElaborationSetup.
 */
public class XUVMElaborationSetup {

	/** The top module. */
	private String topModule;
	
	/** The plus args. */
	private final List<String> plusArgs = new LinkedList<>();
	
	/** The outputDir. */
	private String outputDir;

	/** The history. */
	private HistoryItem history;

	/** The project. */
	protected IProject project;

	/** The contributors. */
	public final List<IXContributor> contributors = new ArrayList<>();
	
	/** The verbosity. */
	private boolean verbose = false;

	private boolean strict;

	private boolean quiet;

	private boolean fullReport;

	private String logFile;

	private String testName;

	private String reportDir;

	private boolean coverage;

	private String dumpFile;

	private boolean runAsJenkins;

	private boolean purgeOldModels;

	private String runBsubCommand;

	private boolean usesPrecompilation;

	private boolean markMacroLastLine;

	/** The UVM verbosity, seed and extra run arguments of the elaborated test. */
	private String verbosity;

	private String seed;

	private boolean builtinDPIC;

	private String additionalArgs;

	private boolean elaborationDisabled;

	private boolean elaborationMode;

	private boolean interpreterStart;

	private boolean debugMode;
	
	/**
	 * Adds a contributor.
	 * 
	 * @param contributor
	 *            the contributor.
	 */
	public void addContributor(IXContributor contributor) {
		// The list is public and also appended to directly by the addXView methods; contributors
		// run in the order added and duplicates are kept.
		contributors.add(contributor);
	}

	public String getTopModule() {
		return topModule;
	}

	/**
	 * Returns the live list, so callers' changes affect this setup.
	 */
	public List<String> getPlusArgs() {
		return plusArgs;
	}

	public HistoryItem getHistory() {
		return history;
	}

	public IProject getProject() {
		return project;
	}

	public String getOutputDir() {
		return outputDir;
	}
	
	/**
	 * Sets the verbosity.
	 * 
	 * @param verbose
	 *            the verbosity
	 */
	public XUVMElaborationSetup setVerbose(boolean verbose) {
		this.verbose = verbose;
		// Setters return this so a setup can be built as one chained expression.
		return this;
	}
	
	/**
	 * Checks if is verbose.
	 * 
	 * @return true, if is verbose.
	 */
	public boolean isVerbose() {
		return verbose;
	}

	/**
	 * Sets the top module.
	 * 
	 * @param topModule
	 *            the top module
	 */
	public XUVMElaborationSetup setTopModule(String topModule) {
		this.topModule = topModule;
		return this;
	}

	/**
	 * Adds the plus args.
	 * 
	 * @param plusArgs
	 *            the plus args
	 */
	public XUVMElaborationSetup addPlusArgs(List<String> plusArgs) {
		// Appends rather than replaces, so repeated calls accumulate plus args; a null list
		// throws.
		this.plusArgs.addAll(plusArgs);
		return this;
	}

	/**
	 * Adds the first view.
	 */
	public XUVMElaborationSetup addFirstView() {
		// Each addXView call appends another contributor, so calling it twice registers the view
		// twice.
		contributors.add(XViewsUtils.getVhContributor());
		return this;
	}

	/**
	 * Adds the second view.
	 */
	public XUVMElaborationSetup addSecondView() {
		contributors.add(XViewsUtils.getRegistersContributor());
		return this;
	}

	/**
	 * Sets the project.
	 * 
	 * @param project
	 *            the project
	 */
	public XUVMElaborationSetup setProject(IProject project) {
		this.project = project;
		return this;
	}

	/**
	 * Sets the output dir.
	 * 
	 * @param outputDir
	 *            the new output dir
	 */
	public XUVMElaborationSetup setOutputDir(String outputDir) {
		this.outputDir = outputDir;
		return this;
	}

	/**
	 * Sets the history.
	 * 
	 * @param historyItem
	 *            the new history
	 */
	public XUVMElaborationSetup setHistory(HistoryItem historyItem) {
		this.history = historyItem;
		return this;
	}

	/**
	 * Add the third view.
	 */
	public XUVMElaborationSetup addThirdView() {
		contributors.add(XViewsUtils.getFactoryOverridesContributor());
		return this;
	}
	
	public XUVMElaborationSetup setQuiet(boolean quiet) {
		this.quiet = quiet;
		return this;
	}
	
	public XUVMElaborationSetup setStrict(boolean strict) {
		this.strict = strict;
		return this;
	}

	/**
	 * Add the fourth view.
	 */
	public XUVMElaborationSetup addFourthView() {
		contributors.add(XViewsUtils.getConfigDbContributor());
		return this;
	}

	public XUVMElaborationSetup setFullReport(boolean fullReport) {
		this.fullReport = fullReport;
		return this;
	}

	public boolean isFullReport() {
		return fullReport;
	}

	public XUVMElaborationSetup setLogFile(String logFile) {
		this.logFile = logFile;
		return this;
	}

	public String getLogFile() {
		return logFile;
	}

	public boolean isQuiet() {
		return quiet;
	}

	public boolean isStrict() {
		return strict;
	}

	public XUVMElaborationSetup setTestName(String testName) {
		this.testName = testName;
		return this;
	}

	public String getTestName() {
		return testName;
	}

	public XUVMElaborationSetup setReportDir(String reportDir) {
		this.reportDir = reportDir;
		return this;
	}

	public String getReportDir() {
		return reportDir;
	}


	public XUVMElaborationSetup setCoverage(boolean coverage) {
		this.coverage = coverage;
		return this;
	}

	public boolean isCoverage() {
		return coverage;
	}

	public XUVMElaborationSetup setDumpFile(String dumpFile) {
		this.dumpFile = dumpFile;
		return this;
	}
	
	public String getDumpFile() {
		return dumpFile;
	}

	public XUVMElaborationSetup setRunAsJenkins(boolean runAsJenkins) {
		this.runAsJenkins = runAsJenkins;
		return this;
	}

	public boolean isRunAsJenkins() {
		return runAsJenkins;
	}

	public XUVMElaborationSetup setPurgeOldModels(boolean purgeOldModels) {
		this.purgeOldModels = purgeOldModels;
		return this;
	}

	public boolean isPurgeOldModels() {
		return purgeOldModels;
	}

	public XUVMElaborationSetup setRunBsubCommand(String runBsubCommand) {
		this.runBsubCommand = runBsubCommand;
		return this;
	}

	public String getRunBsubCommand() {
		return runBsubCommand;
	}

	public XUVMElaborationSetup setUsesPrecompilation(boolean usesPrecompilation) {
		this.usesPrecompilation = usesPrecompilation;
		return this;
	}

	/** Whether the elaboration may run on a project built with precompiled databases. */
	public boolean isPrecompilationAllowed() {
		return usesPrecompilation;
	}

	public XUVMElaborationSetup setMarkMacroLastLine(boolean markMacroLastLine) {
		this.markMacroLastLine = markMacroLastLine;
		return this;
	}

	public boolean isMarkMacroLastLine() {
		return markMacroLastLine;
	}

	public XUVMElaborationSetup setVerbosity(String verbosity) {
		this.verbosity = verbosity;
		return this;
	}

	public String getVerbosity() {
		return verbosity;
	}

	public XUVMElaborationSetup setSeed(String seed) {
		this.seed = seed;
		return this;
	}

	public String getSeed() {
		return seed;
	}

	public XUVMElaborationSetup setBuiltinDPIC(boolean builtinDPIC) {
		this.builtinDPIC = builtinDPIC;
		return this;
	}

	public boolean isBuiltinDPIC() {
		return builtinDPIC;
	}

	public XUVMElaborationSetup setAdditionalArgs(String additionalArgs) {
		this.additionalArgs = additionalArgs;
		return this;
	}

	public String getAdditionalArgs() {
		return additionalArgs;
	}

	/** With elaboration disabled, the job only prepares the views and starts no simulation. */
	public XUVMElaborationSetup setElaborationDisabled(boolean elaborationDisabled) {
		this.elaborationDisabled = elaborationDisabled;
		return this;
	}

	public boolean isElaborationDisabled() {
		return elaborationDisabled;
	}

	/** Elaboration mode builds the UVM model; otherwise the job runs a debug simulation. */
	public XUVMElaborationSetup setElaborationMode(boolean elaborationMode) {
		this.elaborationMode = elaborationMode;
		return this;
	}

	public boolean isElaborationMode() {
		return elaborationMode;
	}

	/** In elaboration mode, starts the interpreter instead of showing the UVM diagram. */
	public XUVMElaborationSetup setInterpreterStart(boolean interpreterStart) {
		this.interpreterStart = interpreterStart;
		return this;
	}

	public boolean isInterpreterStart() {
		return interpreterStart;
	}

	/** In debug mode a launch follows the elaboration. */
	public XUVMElaborationSetup setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
		return this;
	}

	public boolean isDebugMode() {
		return debugMode;
	}
}
