package ro.evvono.dvt.main;

import java.util.List;

/**
 * Options of one batch build, taken from the command line by Main.createCompilerArgs and read by
 * MixedBatchCompiler and the language compilers. The fields without a constructor argument keep
 * their defaults unless a main sets them.
 */
public class BatchCompilerArgs {

	/** The arguments of the build being set up last; language compilers read it through getInstance */
	private static volatile BatchCompilerArgs instance;

	/** -cmd: the compilation arguments file, null to detect the configuration automatically */
	public String cmdFile;
	public boolean ignoreBcErrors;
	public boolean ignoreCompileErrors;
	/** -print_all_compile_problems: all compile problems go to the console */
	public boolean consoleMode;
	public String compileWaiversFile;
	/** -print_compile_waivers_info: the problems waived by each compile waiver go to the console */
	public boolean consoleReport;
	public List<String> reportTemplates;
	public String customReportLocation;
	public String normalizedLogLocation;
	/** The report data is returned in the compile status instead of being written to report files */
	public boolean returnReportData;
	public boolean testsOnly;
	public boolean reportAllRules;
	public boolean reportUsedRules;
	public List<String> commandlineArgs;
	public List<String> filterPaths;

	/**
	 * From here on there is no constructor argument: strings and lists start as null and booleans
	 * as false until set.
	 */
	public String reportLabel;
	public boolean configOnly;
	public boolean restore;
	public boolean autoRestore;
	public String currentFile;
	public boolean forceRebuild;
	public boolean importMode;
	public boolean reportBuildConfigDirs;

	public BatchCompilerArgs(String cmdFile, boolean ignoreBcErrors, boolean ignoreCompileErrors,
			boolean printAllCompileProblems, String compileWaiversFile, boolean printCompileWaiversInfo,
			List<String> reportTemplates, String customReportLocation, String normalizedLogLocation,
			boolean returnReportData, boolean testsOnly, boolean reportAllRules, boolean reportUsedRules,
			List<String> commandlineArgs, List<String> filterPaths) {
		this.cmdFile = cmdFile;
		this.ignoreBcErrors = ignoreBcErrors;
		this.ignoreCompileErrors = ignoreCompileErrors;
		// The argument names differ from the fields: printAllCompileProblems sets consoleMode and
		// printCompileWaiversInfo sets consoleReport.
		this.consoleMode = printAllCompileProblems;
		this.compileWaiversFile = compileWaiversFile;
		this.consoleReport = printCompileWaiversInfo;
		this.reportTemplates = reportTemplates;
		this.customReportLocation = customReportLocation;
		this.normalizedLogLocation = normalizedLogLocation;
		this.returnReportData = returnReportData;
		this.testsOnly = testsOnly;
		this.reportAllRules = reportAllRules;
		this.reportUsedRules = reportUsedRules;
		this.commandlineArgs = commandlineArgs;
		this.filterPaths = filterPaths;
		// Assigned last, so this volatile write publishes every field set above to threads that
		// later call getInstance. Building another BatchCompilerArgs, even a temporary one,
		// replaces what getInstance returns.
		instance = this;
	}

	/**
	 * Null until the first BatchCompilerArgs is constructed. Fields set after construction are not
	 * covered by the publication in the constructor.
	 */
	public static BatchCompilerArgs getInstance() {
		return instance;
	}

	/** Progress lines are left out when the caller takes the report data back instead of report files */
	public boolean isNoStatus() {
		return returnReportData;
	}
}
