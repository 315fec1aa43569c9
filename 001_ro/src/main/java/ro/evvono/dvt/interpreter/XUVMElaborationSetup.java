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
}
