/*
 * Declares the command-line flags of the builder application and registers each with its help
 * text, so the inherited parser can read them. After the base validation passes, it turns the
 * `-lang` values into the set of selected languages. `BuilderMain` reads the flag constants and
 * that language set to pick license features, report outputs and run options.
 */
package ro.evvono.dvt.main.builder;

import java.util.LinkedHashSet;
import java.util.Set;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.main.ArgumentsParser;

/**
 * Arguments parser for the builder main application
 *
 */
public class BuilderArgumentsParser extends ArgumentsParser {
	
	/**
	 * Starts as an empty set, so callers that ask before validation see no languages. A successful
	 * `validate` replaces the whole set with the result of `parseLanguages`.
	 */
	private Set<LanguageKind> selectedLanguages = new LinkedHashSet<>();
	
	/**
	 * The flag names are public so that `BuilderMain` can look up values with the same strings
	 * that are registered here.
	 */
	public static final String langFlag = "-lang";
	public static final String genCustomReportFlag = "-gen_custom_report";
	public static final String customReportLocationFlag = "-custom_report_location";
    public static final String genNormalizedLogFlag = "-gen_normalized_log";
    public static final String normalizedLogLocationFlag = "-normalized_log_location";
    public static final String filterPathFlag = "-filter_path";
	
	/**
	 * These are the run-related flags. `BuilderMain` checks `-r0`, `-ra` and `-rure` when it picks
	 * license features, and only `-rure` or `-ra` make `runSimulation` do anything.
	 */
	public static final String r0Flag = "-r0";
	public static final String raFlag = "-ra";
	public static final String rureFlag = "-rure";
	public static final String runCmdFlag = "-run_cmd";
	/**
	 * `BuilderMain.buildRunOptions` turns the values of `-seed` through `-ovm_verbosity` into
	 * `+SEED=`, `+UVM_TESTNAME=`, `+OVM_TESTNAME=`, `+UVM_VERBOSITY=` and `+OVM_VERBOSITY=`
	 * plusargs.
	 */
	public static final String seedFlag = "-seed";
	public static final String uvmTestFlag = "-uvm_test";
	public static final String ovmTestFlag = "-ovm_test";
	public static final String uvmVerbosityFlag = "-uvm_verbosity";
	public static final String ovmVerbosityFlag = "-ovm_verbosity";
	
	public static final String testsOnlyFlag = "-testsOnly";

	public BuilderArgumentsParser() {
		
		// The help text marks `-lang` as mandatory and lists the accepted language names.
		addDefinition(new ArgumentDefinition(langFlag, false, true, false, "language", "Mandatory. Enable support for the specified language (e, vlog, vhdl, msdl, pf)."));
		addDefinition(new ArgumentDefinition(genCustomReportFlag, false, false, false, false, "FTL file", "Optional, one or more. Generate a custom report using the user-defined specified template or the predefined template name. Available values for <predefined template name> are: NORMALIZED_LOG."));
		addDefinition(new ArgumentDefinition(customReportLocationFlag, false, false, false, false, "directory", "Optional. Destination directory for the custom build report."));
        addDefinition(new ArgumentDefinition(genNormalizedLogFlag, false, false, false, true, "", "Optional. Generate a log file that excludes volatile information that can vary from run to run,"
                + " such as time related information."));
        addDefinition(new ArgumentDefinition(normalizedLogLocationFlag, false, false, false, false, "directory", "Optional. Destination directory for the normalized log file."));
        addDefinition(new ArgumentDefinition(filterPathFlag, false, false, false, false, "path", "Optional. Add an user-defined path to be filtered in the normalized log."));
		addDefinition(new ArgumentDefinition("-ignore_compile_errors", true, false, false, true, "", "Optional. Ignore compile errors."));
		
		addDefinition(new ArgumentDefinition(raFlag, true, false, false, true, "", "Optional. Run all."));
		addDefinition(new ArgumentDefinition(rureFlag, false, false, false, true, "", "Optional. Run UVM Runtime Elaboration."));
		// When this flag is missing or empty, `runSimulation` falls back to the value of `-cmd`.
		addDefinition(new ArgumentDefinition(runCmdFlag, false, false, true, false, "run command file", "Optional. Run using the specified run arguments file.\n    "
				+ "If not specified, run arguments are automatically collected from the specified -cmd file."));
		addDefinition(new ArgumentDefinition(seedFlag, false, false, false, false, "seed", "Optional. Run using the specified seed."));
		addDefinition(new ArgumentDefinition(uvmTestFlag, false, false, false, false, "uvm_test", "Optional. Run using the specified uvm test."));
		addDefinition(new ArgumentDefinition(ovmTestFlag, false, false, false, false, "ovm_test", "Optional. Run using the specified ovm test."));
		addDefinition(new ArgumentDefinition(uvmVerbosityFlag, false, false, false, false, "uvm_verbosity", "Optional. Run using the specified uvm verbosity."));
		addDefinition(new ArgumentDefinition(ovmVerbosityFlag, false, false, false, false, "ovm_verbosity", "Optional. Run using the specified ovm verbosity."));
		
		addDefinition(new ArgumentDefinition(testsOnlyFlag, true, false, true, "", "Only rebuild the e Language tests."));
	}
	
	/**
	 * Get the selected languages from the command line
	 */
	public Set<LanguageKind> getSelectedLanguages() {
		// Returns the field itself, not a copy. Before `validate` runs, the set is empty.
		return selectedLanguages;
	}
	
	@Override
	protected boolean validate() {
		// Languages are parsed only after the inherited checks succeed, so a base failure leaves
		// the field untouched.
		if (!super.validate()) {
			return false;
		}

		// The field is assigned before the null check. After a failed parse,
		// `getSelectedLanguages` therefore returns null.
		selectedLanguages = parseLanguages(getValues(langFlag));
		if (selectedLanguages == null) {
			return false;
		}
		
		return true;
	}
	
}
