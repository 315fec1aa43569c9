package ro.evvono.dvt.main.builder;

import java.util.LinkedHashSet;
import java.util.Set;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.main.ArgumentsParser;

public class BuilderArgumentsParser extends ArgumentsParser {

    /**
     * This is replaced by the result of parse(); before a successful parse it stays empty.
     */
    private Set<LanguageKind> languageKinds = new LinkedHashSet<LanguageKind>();

    public final static String LANG = "-lang";

    public final static String GEN_CUSTOM_REPORT = "-gen_custom_report";

    public final static String CUSTOM_REPORT_LOCATION = "-custom_report_location";

    public final static String GEN_NORMALIZED_LOG = "-gen_normalized_log";

    public final static String NORMALIZED_LOG_LOCATION = "-normalized_log_location";

    public final static String FILTER_PATH = "-filter_path";

    public final static String RUN_R0 = "-r0";

    public final static String RUN_ALL = "-ra";

    public final static String RUN_UVM_RTE = "-rure";

    public final static String RUN_CMD = "-run_cmd";

    public final static String SEED = "-seed";

    public final static String UVM_TEST = "-uvm_test";

    public final static String OVM_TEST = "-ovm_test";

    public final static String UVM_VERBOSITY = "-uvm_verbosity";

    public final static String OVM_VERBOSITY = "-ovm_verbosity";

    public final static String TESTS_ONLY = "-testsOnly";

    /**
     * Registers every builder option. The help text marks -lang as mandatory, and parse() fails
     * when -lang cannot be converted.
     */
    public BuilderArgumentsParser() {
        super();

        addArgument(new ArgumentDefinition(BuilderArgumentsParser.LANG,
                              false, true, false,
                              "language",
                              "Mandatory. Enable support for the specified language (e, vlog, vhdl, msdl, pf)."
                              ));

        // May be given several times; each value is a template path or a predefined template name.
        addArgument(new ArgumentDefinition(GEN_CUSTOM_REPORT,
                false, false, false, false,
                "FTL file",
                "Optional, one or more. Generate a custom report using the user-defined specified template or the predefined template name. "
                        + "Available values for <predefined template name> are: NORMALIZED_LOG."
                ));

        addArgument(new ArgumentDefinition(CUSTOM_REPORT_LOCATION,
                false, false, false, false,
                "directory",
                "Optional. Destination directory for the custom build report."
                ));

        // Besides its own output, this flag makes execute() add the NORMALIZED_LOG template to the
        // report list.
        addArgument(new ArgumentDefinition(GEN_NORMALIZED_LOG,
                false, false, false, true,
                "",
                "Optional. Generate a log file that excludes volatile information that can vary from run to run, such as time related information."
                ));

        addArgument(new ArgumentDefinition(NORMALIZED_LOG_LOCATION,
                false, false, false, false,
                "directory",
                "Optional. Destination directory for the normalized log file."
                ));

        addArgument(new ArgumentDefinition(FILTER_PATH,
                false, false, false, false,
                "path",
                "Optional. Add an user-defined path to be filtered in the normalized log."
                ));

        addArgument(new ArgumentDefinition("-ignore_compile_errors",
                true, false, false, true,
                "", "Optional. Ignore compile errors."));

        addArgument(new ArgumentDefinition(RUN_ALL,
                true, false, false, true,
                "", "Optional. Run all."));

        addArgument(new ArgumentDefinition(RUN_UVM_RTE,
                false, false, false, true,
                "", "Optional. Run UVM Runtime Elaboration."));

        // When this is absent or empty, runSimulation() falls back to the -cmd file.
        addArgument(new ArgumentDefinition(RUN_CMD,
                false, false, true, false,
                "run command file",
                "Optional. Run using the specified run arguments file.\n    If not specified, run arguments are automatically collected from the specified -cmd file."
                ));

        addArgument(new ArgumentDefinition(SEED,
                false, false, false, false,
                "seed",
                "Optional. Run using the specified seed."
                ));

        addArgument(new ArgumentDefinition(UVM_TEST,
                false, false, false, false,
                "uvm_test",
                "Optional. Run using the specified uvm test."
                ));

        addArgument(new ArgumentDefinition(OVM_TEST,
                false, false, false, false,
                "ovm_test",
                "Optional. Run using the specified ovm test."
                ));

        addArgument(new ArgumentDefinition(UVM_VERBOSITY,
                false, false, false, false,
                "uvm_verbosity",
                "Optional. Run using the specified uvm verbosity."
                ));

        addArgument(new ArgumentDefinition(OVM_VERBOSITY,
                false, false, false, false,
                "ovm_verbosity",
                "Optional. Run using the specified ovm verbosity."
                ));

        // Uses the shorter constructor form, with the value description given as an empty string.
        addArgument(new ArgumentDefinition(TESTS_ONLY,
                true, false, true, "",
                "Only rebuild the e Language tests."
                ));

    }

    public Set<LanguageKind> getLanguageKinds() {
        return languageKinds;
    }

    /**
     * Fails when the base parse fails or when the -lang value cannot be turned into language
     * kinds, which is a null result.
     */
    @Override
    protected boolean parse() {
        if (!super.parse()) {
            return false;
        }

        languageKinds = toLanguageKinds(getValue(LANG));
        if (languageKinds == null) {
            return false;
        }

        return true;
    }

}
