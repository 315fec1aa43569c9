package ro.evvono.dvt.main.builder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigParser;
import ro.evvono.dvt.buildconfig.splitinvocation.SplitInvocationUtils;
import ro.evvono.dvt.builders.DVTBuildConsoleCommon;
import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.interpreter.IXSim;
import ro.evvono.dvt.interpreter.XThreadDefinition;
import ro.evvono.dvt.interpreter.XUVMElaborationSetup;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.console.XConsoleRegistry;
import ro.evvono.dvt.ls.build.BuildManager;
import ro.evvono.dvt.ls.build.RestoreManager;
import ro.evvono.dvt.main.ArgumentsParser;
import ro.evvono.dvt.main.BatchCompilerArgs;
import ro.evvono.dvt.main.CustomBuildReportTemplate;
import ro.evvono.dvt.main.IMixedBatchCompilerConstants;
import ro.evvono.dvt.main.Main;
import ro.evvono.dvt.main.MixedBatchCompiler;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.precompiled.PrecompiledDBUtils;
import ro.evvono.dvt.startup.core.DVTStartupConstants;
import ro.evvono.dvt.test.BuilderMainTestUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.buildconfig.splitinvocation.VlogSplitInvocationUtils;
import ro.evvono.vlogdt.interpreter.XSimVlog;
import ro.evvono.vlogdt.interpreter.view.XVlogUVMElaborationStarter;
import ro.evvono.vlogdt.linter.CustomReportGenerator;
import ro.evvono.vlogdt.main.CustomReportTemplate;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfProject;

public class BuilderMain extends Main {
    /**
     * Feature id for each language. Languages without an entry add no language feature in
     * getFeatures().
     */
    public static final Map<LanguageKind, String> FEAT_MAP = new EnumMap<LanguageKind, String>(LanguageKind.class);
    static {
        FEAT_MAP.put(LanguageKind.E, "F65");
        FEAT_MAP.put(LanguageKind.VLOG, "F7376");
        FEAT_MAP.put(LanguageKind.VHDL, "F7668646C");
        FEAT_MAP.put(LanguageKind.MSDL, "F73646C");
    }

    private static final String NAME = "DVT Builder ";

    private IMixedBatchCompilerConstants.CompileStatus compileStatus;

    public BuilderMain(String[] args) {
        super(args);
    }

    /**
     * Auto-build is switched off and the restore flag is set before the instance runs. A
     * CoreException from setting the property is ignored, so startup continues without it.
     */
    public static void main(String[] args) {
        Main.setAppData("b");
        DVTStartupConstants.autoBuildEnabled.set(false);
        try {
            RfMixedLangManager.BATCH_PROJECT.setSessionProperty(DVTStartupConstants.tryRestoreKey, true);
        } catch (CoreException e) {
        }

        BuilderMain builderMain = new BuilderMain(args);
        builderMain.run();
    }

    public IMixedBatchCompilerConstants.CompileStatus getCompileStatus() {
        return compileStatus;
    }

    @Override
    protected String getAppName() {
        return NAME;
    }

    /**
     * The core feature always comes first, then one per selected language that has a FEAT_MAP
     * entry. Run features are added only when -rure, -ra or -r0 is present, and only for VLOG or
     * VHDL if that language is selected.
     */
    @Override
    protected List<String> getFeatures() {
        List<String> features = new ArrayList<String>();
        features.add("F636F7265");
        Set<LanguageKind> langs = ((BuilderArgumentsParser) getArgumentsParser()).getLanguageKinds();
        for (LanguageKind language : langs) {
            String feat = FEAT_MAP.get(language);
            if (feat == null) {
                continue;
            }
            features.add(feat);
        }

        if (((BuilderArgumentsParser) getArgumentsParser()).getValues(BuilderArgumentsParser.RUN_UVM_RTE) != null
                || ((BuilderArgumentsParser) getArgumentsParser()).getValues(BuilderArgumentsParser.RUN_ALL) != null
                || ((BuilderArgumentsParser) getArgumentsParser()).getValues(BuilderArgumentsParser.RUN_R0) != null) {
            if (langs.contains(LanguageKind.VLOG)) {
                features.add("F73765F72756E");
            }
            if (langs.contains(LanguageKind.VHDL)) {
                features.add("F7668646C5F72756E");
            }
        }

        return features;
    }

    @Override
    public Set<LanguageKind> getLanguages() {
        return ((BuilderArgumentsParser) getArgumentsParser()).getLanguageKinds();
    }

    protected BuilderArgumentsParser createArgumentsParser() {
        return new BuilderArgumentsParser();
    }

    @Override
    protected boolean execute() throws Exception {
        // May be null when -gen_custom_report is absent.
        List<String> generateReportInputParams = getArgumentValues(
                BuilderArgumentsParser.GEN_CUSTOM_REPORT);

        boolean genNormalizedLog = getArgumentValue(
                BuilderArgumentsParser.GEN_NORMALIZED_LOG) != null;
        if (genNormalizedLog) {
            // The list is copied before adding, so the list returned by the parser is not changed.
            if (generateReportInputParams != null) {
                generateReportInputParams = new ArrayList<String>(
                        generateReportInputParams);
            } else {
                generateReportInputParams = new ArrayList<String>();
            }

            generateReportInputParams.add(
                    CustomBuildReportTemplate.NORMALIZED_LOG.getName());
        }

        // Reports are generated before compiling, and a failed report ends execute() before any
        // compile.
        if (!generateReports(generateReportInputParams,
                getArgumentValue(BuilderArgumentsParser.CUSTOM_REPORT_LOCATION),
                getArgumentValue(BuilderArgumentsParser.NORMALIZED_LOG_LOCATION))) {
            return false;
        }

        BatchCompilerArgs batchCompilerArgs = createBatchCompilerArgs();
        MixedBatchCompiler batchCompiler = getBatchCompiler();
        compileStatus = batchCompiler.compile(batchCompilerArgs);

        // With a build config, the precompiled database is saved and may be rebuilt. Without one,
        // the precompiled flag is cleared and a full-build notification is sent.
        if ( BuildConfigManager.hasBuildConfig(RfMixedLangManager.BATCH_PROJECT) ) { //if the project has build config
            RfProject rfProject = RfManager.getDefault().getProject(RfMixedLangManager.BATCH_PROJECT);
            // The precompiled save is skipped while a split invocation is pending;
            // processSplitInvocations below runs in every case.
            if (rfProject != null && !SplitInvocationUtils.isSplitPending(RfMixedLangManager.BATCH_PROJECT)) {
                rfProject.precompiledDbSave(true);
                if (BuildConfigManager.isPrecompiledBuild(RfMixedLangManager.BATCH_PROJECT)) {
                    PrecompiledDBUtils.setPrecompiled(true);
                    DVTBuildConsoleRegistry.getConsole(RfMixedLangManager.BATCH_PROJECT)
                    .logMessage("\n----------------------------------------------------------------------------------\n", DVTBuildConsoleCommon.MessageSink.CONSOLE);

                    // A forced build runs a full build through BuildManager; otherwise the same
                    // compiler arguments are rebuilt.
                    if (DVTStartupConstants.forcedBuild.get()) { //if we are in forced build
                        //do full build
                        BuildManager.INSTANCE.fullBuild();
                    } else {
                        batchCompiler.rebuild(batchCompilerArgs);
                    }
                }
            }
        } else {
            PrecompiledDBUtils.setPrecompiled(false);

            prepareBuild();

            // Only without auto-build does this notify and then block until the restore database
            // write finishes.
            if (!DVTStartupConstants.autoBuildEnabled.get()) {
                RestoreManager.serializeBuildConfigListener.notifyFullBuild(RfMixedLangManager.BATCH_PROJECT);
                RestoreManager.INSTANCE.waitForRestoreDBWriteDone();
            }
        }

        VlogSplitInvocationUtils.processSplitInvocations(RfMixedLangManager.BATCH_PROJECT);


        // The compile result is checked only after split processing, so a failed compile still
        // gets its split invocations processed but never reaches the simulation.
        if (!checkCompileResult(batchCompilerArgs, compileStatus.getResult())) {
            return false;
        }

        runSimulation();

        return true;
    }

    /**
     * Returns true when the list is null or empty. Null entries are skipped, and predefined
     * template names are mapped to their FTL first. The normalized-log template goes to
     * normalizedLogExportPath when that is given, otherwise to reportExportPath. The first failure
     * stops the loop and returns false.
     */
    private boolean generateReports(List<String> customFTLFiles, String reportExportPath,
            String normalizedLogExportPath) {
        if ((customFTLFiles == null) || customFTLFiles.isEmpty()) {
            return true;
        }

        for (String reportTemplatePath : customFTLFiles) {
            if (reportTemplatePath == null) {
                continue;
            }
            if (CustomReportTemplate.isValid(reportTemplatePath)) {
                reportTemplatePath = CustomReportTemplate.from(reportTemplatePath)
                        .getFTL();
            }

            boolean success;
            if (reportTemplatePath.equals(
                    CustomReportTemplate.NORMALIZED_LOG.getFTL())
                    && normalizedLogExportPath != null) {
                success = CustomReportGenerator.generate(normalizedLogExportPath,
                        reportTemplatePath);
            } else {
                success = CustomReportGenerator.generate(reportExportPath,
                        reportTemplatePath);
            }

            if (!success) {
                return false;
            }
        }
        return true;
    }

    /**
     * Adds +dvtx_native_jimpl_uvm to the run parameters, unless an existing
     * occurrence also contains +false, in which case that parameter is removed.
     *
     * @param args run parameters
     * @return the run parameters with +dvtx_native_jimpl_uvm resolved
     */
    public static List<String> resolveNativeJimplValue(String[] args) {
        // Only the first matching parameter is handled. For example, ["a",
        // "+dvtx_native_jimpl_uvm+false"] becomes ["a"], ["+dvtx_native_jimpl_uvm=1"] becomes
        // ["+dvtx_native_jimpl_uvm"], and [] becomes ["+dvtx_native_jimpl_uvm"].
        List<String> params = new ArrayList<String>(Arrays.asList(args));

        boolean contains = false;

        for (int i = 0; i < params.size(); i++) {
            String p = params.get(i);
            if (p.contains("+dvtx_native_jimpl_uvm")) {
                contains = true;
                if (p.contains("+false")) {
                    params.remove(i);
                } else {
                    params.set(i, "+dvtx_native_jimpl_uvm");
                }
                break;
            }
        }

        if (!contains) {
            params.add("+dvtx_native_jimpl_uvm");
        }

        return params;
    }

    /**
     * Method that runs a simulation with `-rure` or `-ra` arguments.
     */
    private void runSimulation() {
        // When both -rure and -ra are given, only the UVM runtime elaboration runs.
        boolean runUvmRuntimeElaboration = getArgumentValue(BuilderArgumentsParser.RUN_UVM_RTE) != null;
        boolean runAll = getArgumentValue(BuilderArgumentsParser.RUN_ALL) != null;

        if (!runUvmRuntimeElaboration && !runAll) {
            // no run has been specified
            return;
        }

        // build the arguments
        String runCmdFile = getArgumentValue(BuilderArgumentsParser.RUN_CMD);
        if ((runCmdFile == null) || runCmdFile.isEmpty()) {
            runCmdFile = getArgumentValue("-cmd");
        }

        BuilderMainRunProject buildProject = BuilderMainRunProject.create(
                Path.fromOSString(System.getProperty("user.dir")), ResourcesPlugin.getWorkspace());
        // Only Verilog is loaded from the run command file, whatever -lang selected.
        BuildConfigManager.loadBuildConfig(buildProject, runCmdFile, EnumSet.of(LanguageKind.VLOG));
        BuildConfigParser buildConfig = BuildConfigManager.getParser(buildProject, true);

        if (buildConfig == null) {
            // no valid file found
            return;
        }

        // The -seed, -uvm_test, -ovm_test and verbosity options are appended to the collected
        // arguments before the line is split into tokens.
        String vlogArgsString = buildSimArgs(DVTStringUtil.join(buildConfig.getArguments(), " "));
        String[] vlogArgs = BuilderMainUtils.splitCommandLine(vlogArgsString);

        // Make sure the +dvtx_native_jimpl_uvm property is present
        List<String> nativeArgs = BuilderMain.resolveNativeJimplValue(vlogArgs);

        // Directives are resolved against the console of the run project; the runAll flag is
        // passed through to the console lookup.
        List<String> simArgs = BuilderMainUtils.resolveDirectives(nativeArgs,
                XConsoleRegistry.getConsole(buildProject, runAll, true));
        if (runUvmRuntimeElaboration) {
            XVlogUVMElaborationStarter rerlaborationManager =
                    new XVlogUVMElaborationStarter(true);
            XUVMElaborationSetup e = rerlaborationManager.createSetup(
                    (String[]) simArgs.toArray(new String[simArgs.size() - 1]),
                            buildProject, buildProject.getName(), true, true, false, false);
            // A null setup means elaboration cannot start, so the run ends quietly.
            if (e == null) {
                return;
            }

            rerlaborationManager.start(e);

        } else if (runAll) {
            RfMixedLangProject rfProject =
                    RfManager.getDefault().getMixedLangProject(buildProject);
            ELManager buildELManager = rfProject.getELManager();
            // An ELManager is created when the project has none yet.
            if (buildELManager == null) {
                buildELManager = XUtils.createELManager(rfProject);
            }

            XSimVlog s = new XSimVlog(rfProject, IXSim.XSimMode.SIMULATOR,
                    buildELManager, true, null);

            s.setArguments(simArgs);
            // VCD creation is decided from the arguments before directive resolution.
            s.setCreateVcd(nativeArgs.contains("+dvt_sim_create_vcd"));

            // Registered before run() so that test utilities can reach the simulator.
            BuilderMainTestUtils.getInstance().register(s);
            s.run(null, null, XThreadDefinition.ThreadKind.NONE);
        }

    }

    /**
     * Each option given adds one space-separated plusarg in a fixed order. For example, an empty
     * string with seed 5 and uvm_test t gives "+SEED=5 +UVM_TESTNAME=t".
     */
    private String buildSimArgs(String vlogArgsString) {
        StringBuilder simArgs = new StringBuilder(vlogArgsString);

        String seedArg = getArgumentValue(BuilderArgumentsParser.SEED);
        if (seedArg != null) {
            simArgs.append(simArgs.toString().isEmpty() ? "" : " ")
            .append("+SEED=").append(seedArg);
        }

        String uvmTestArg = getArgumentValue(BuilderArgumentsParser.UVM_TEST);
        if (uvmTestArg != null) {
            simArgs.append(simArgs.toString().isEmpty() ? "" : " ")
            .append("+UVM_TESTNAME=").append(uvmTestArg);
        }

        String ovmTestArg = getArgumentValue(BuilderArgumentsParser.OVM_TEST);
        if (ovmTestArg != null) {
            simArgs.append(simArgs.toString().isEmpty() ? "" : " ")
            .append("+OVM_TESTNAME=").append(ovmTestArg);
        }

        String uvmVerbosityArg = getArgumentValue(BuilderArgumentsParser.UVM_VERBOSITY);
        if (uvmVerbosityArg != null) {
            simArgs.append(simArgs.toString().isEmpty() ? "" : " ")
            .append("+UVM_VERBOSITY=").append(uvmVerbosityArg);
        }

        String ovmVerbosityArg = getArgumentValue(BuilderArgumentsParser.OVM_VERBOSITY);
        if (ovmVerbosityArg != null) {
            simArgs.append(simArgs.toString().isEmpty() ? "" : " ")
            .append("+OVM_VERBOSITY=").append(ovmVerbosityArg);
        }

        return simArgs.toString();
    }

    private void prepareBuild() {
    }

    @Override
    protected ArgumentsParser initArgumentsParser() {
        return createArgumentsParser();
    }

}
