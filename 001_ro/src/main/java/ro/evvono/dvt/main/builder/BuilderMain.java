/*
 * Drives the DVT Builder from the command line. `main` disables auto-configuration and asks the
 * batch project to try a restore, then hands the arguments to the inherited `Main` flow. The
 * license feature list is built from a base feature, the languages chosen with `-lang` and any run
 * flags. `runCompilation` prepares custom report files, compiles, and then either saves a
 * precompiled database (possibly followed by a second build) or waits for the restore database. It
 * then processes pending split invocations and reports the status. Last, when `-rure` or `-ra` is
 * given, it starts UVM elaboration or a simulation with run arguments built from the build config
 * defines and the run flags.
 */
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

/**
 * Main class for the DVT Builder application
 *
 */
public class BuilderMain extends Main {

  /**
   * Each selected language that has an entry here adds its license feature identifier. A language
   * without an entry adds none.
   */
  public static final Map<LanguageKind, String> FEAT_MAP = new EnumMap<LanguageKind, String>(LanguageKind.class);
  static {
    FEAT_MAP.put(LanguageKind.E, "F65");
    FEAT_MAP.put(LanguageKind.VLOG, "F7376");
    FEAT_MAP.put(LanguageKind.VHDL, "F7668646C");
    FEAT_MAP.put(LanguageKind.MSDL, "F73646C");
  }

  /**
   * The trailing space is part of the product name returned by `getProductName`.
   */
  private static final String builderTitle = "DVT Builder ";
  /**
   * Stays null until `runCompilation` has compiled, and holds the last compile result after that.
   */
  private IMixedBatchCompilerConstants.CompileStatus compileStatus;

  public static void main(final String[] args) {
    Main.setAppData("b");
    // This flag is cleared before the instance is built. `runCompilation` later checks it: while
    // it stays false, the run commits the build config and waits for the restore database write.
    DVTStartupConstants.autoConfigEnabled.set(false);
    try {
      // If setting the property throws `CoreException`, the error is swallowed and the run goes on
      // without the restore request.
      RfMixedLangManager.BATCH_PROJECT.setSessionProperty(DVTStartupConstants.tryRestore, true);
    } catch (CoreException e) {
    }

    new BuilderMain(args).runFromCommandLine();
  }

  public BuilderMain(String[] args) {
    super(args);
  }

  /**
   * The status after compile
   */
  public IMixedBatchCompilerConstants.CompileStatus getCompileStatus() {
    return compileStatus;
  }

  @Override
  protected String getProductName() {
    return builderTitle;
  }

  @Override
  protected List<String> getLicenseFeatures() {
    List<String> features = new ArrayList<String>();
    // The base feature is always first. Per-language features follow in the iteration order of the
    // selected set, and run features come last.
    features.add("F636F7265");

    // Get the enabled languages: e, vlog, msdl, etc
    Set<LanguageKind> enabledLanguages = ((BuilderArgumentsParser) getArgumentsParser()).getSelectedLanguages();

    // For each language enabled on the command line add the corresponding feature
    for (LanguageKind lang : enabledLanguages) {
      String feature = FEAT_MAP.get(lang);
      if (feature != null) {
        features.add(feature);
      }
    }

    // When a run is requested, add more features for vlog and vhdl
    if ((((BuilderArgumentsParser) getArgumentsParser()).getFirstValue(BuilderArgumentsParser.rureFlag) != null) ||
        (((BuilderArgumentsParser) getArgumentsParser()).getFirstValue(BuilderArgumentsParser.raFlag) != null) ||
        (((BuilderArgumentsParser) getArgumentsParser()).getFirstValue(BuilderArgumentsParser.r0Flag) != null)) {

      if (enabledLanguages.contains(LanguageKind.VLOG)) {
        features.add("F73765F72756E");
      }

      if (enabledLanguages.contains(LanguageKind.VHDL)) {
        features.add("F7668646C5F72756E");
      }
    }

    return features;
  }

  @Override
  public Set<LanguageKind> getLanguages() {
    // Uses the same set that drives license features, so compilation and licensing always agree on
    // the languages.
    return ((BuilderArgumentsParser) getArgumentsParser()).getSelectedLanguages();
  }

  protected BuilderArgumentsParser createBuilderArgumentsParser() {
    return new BuilderArgumentsParser();
  }

  @Override
  protected boolean runCompilation() throws Exception {
    List<String> genCustomReport = getOptionValues(BuilderArgumentsParser.genCustomReportFlag);
    boolean genNormalizedLog = getOption(BuilderArgumentsParser.genNormalizedLogFlag) != null ? true : false;
    if(genNormalizedLog) {
      if(genCustomReport != null) {
        // The list is copied so that appending the normalized log template does not change the
        // list returned by `getOptionValues`.
        genCustomReport = new ArrayList<String>(genCustomReport);
      } else {
        genCustomReport = new ArrayList<String>();
      }
      // For example, `-gen_normalized_log` without `-gen_custom_report` gives a one-entry list
      // holding the `NORMALIZED_LOG` template name.
      genCustomReport.add(CustomBuildReportTemplate.NORMALIZED_LOG.getName());
    }
    // Report output files are prepared before compiling. Any report failure aborts the whole run
    // before compilation starts.
    if(!generateCustomReports(genCustomReport, 
        getOption(BuilderArgumentsParser.customReportLocationFlag), 
        getOption(BuilderArgumentsParser.normalizedLogLocationFlag))) {
      return false;
    }
    
    BatchCompilerArgs cArgs = this.createDefaultCompilerArgs();

    MixedBatchCompiler compiler = getBatchCompiler();
    // The status is stored in the field before any follow-up step, so `getCompileStatus` reflects
    // this compile even if a later step returns false.
    compileStatus = compiler.compile(cArgs);

    if (BuildConfigManager.isVlogPrecompileSave(RfMixedLangManager.BATCH_PROJECT)) {
      RfProject rfProject = RfManager.getInstance().getVlogProject(RfMixedLangManager.BATCH_PROJECT);
      // The database is saved only when a Verilog project exists and no split invocation is
      // pending.
      if (rfProject != null && !SplitInvocationUtils.isSplitPending(RfMixedLangManager.BATCH_PROJECT)) {
        rfProject.precompiledDbSave(true);

        // in precompile save mode, build once more with precompilation active
        if (BuildConfigManager.isPrecompileSaveMode(RfMixedLangManager.BATCH_PROJECT)) {
          // Precompilation is switched on before the second build so that this build uses the
          // saved database. A separator line on the build console marks where the second build
          // starts.
          PrecompiledDBUtils.setPrecompileActive(true);
          DVTBuildConsoleRegistry.getConsole(RfMixedLangManager.BATCH_PROJECT)
              .logMessage("\n----------------------------------------------------------------------------------\n",
                  DVTBuildConsoleCommon.MessageSink.CONSOLE);

          // If a build is already running, it goes through `BuildManager` as a full build.
          // Otherwise the same compiler is reused with the original arguments.
          if (DVTStartupConstants.buildRunning.get()) {
            BuildManager.INSTANCE.fullBuild();
          } else {
            compiler.rebuild(cArgs);
          }
        }
      }
    } else {
      // Outside precompile-save mode, precompilation is explicitly turned off for the rest of the
      // run.
      PrecompiledDBUtils.setPrecompileActive(false);

      handleNoProject();

      if (!DVTStartupConstants.autoConfigEnabled.get()) {
        // commit the serialized build config and wait for the restore database to be written
        RestoreManager.serializeBuildConfigListener.notifyFullBuild(RfMixedLangManager.BATCH_PROJECT);
        RestoreManager.INSTANCE.waitForRestoreDBWriteDone();
      }
    }

    // Pending split invocations are processed before the status report, so a failed compile still gets them.
    VlogSplitInvocationUtils.splitIfPending(RfMixedLangManager.BATCH_PROJECT);
    // A failed status report stops the run before any simulation starts.
    if (!reportCompileStatus(cArgs, compileStatus.getStatus())) {
      return false;
    }
    runSimulation();
    return true;

  }

  /**
   * Returns true at once for a null or empty list, and skips null entries. Predefined template
   * names are swapped for their FTL. The normalized log FTL goes to the normalized log location
   * when one is given; every other report, and the normalized log when no such location is given,
   * goes to the custom report location.
   */
  private boolean generateCustomReports(List<String> genCustomReport,
      String customReportLocation, String normalizedLogLocation) {
    if(genCustomReport == null || genCustomReport.isEmpty()) {
      return true;
    }
    for (String report : genCustomReport) {
      if(report == null) {
        continue;
      }
      if(CustomReportTemplate.isValid(report)) {
        //a custom report template name
        CustomReportTemplate template = CustomReportTemplate.from(report);
        report = template.getFTL();
      }
      boolean status;
      if (report.equals(CustomReportTemplate.NORMALIZED_LOG.getFTL())
          && normalizedLogLocation != null) {
        status = CustomReportGenerator.prepareOutputFile(normalizedLogLocation, report);
      } else {
        status = CustomReportGenerator.prepareOutputFile(customReportLocation, report);
      }
      // Preparation stops at the first failure, and report files already prepared stay on disk.
      if(!status) {
        return false;
      }
    }
    return true;
  }

  /**
   * Works on a copy of `args` and handles only the first argument containing
   * `+dvtx_native_jimpl_uvm`. For example, `["a","+dvtx_native_jimpl_uvm+false"]` becomes `["a"]`,
   * `["x+dvtx_native_jimpl_uvm+on"]` becomes `["+dvtx_native_jimpl_uvm"]`, and `["a"]` becomes
   * `["a","+dvtx_native_jimpl_uvm"]`.
   */
  public static List<String> resolveNativeJimplValue(String[] args) {
    List<String> list = new ArrayList<String>(Arrays.asList(args));
    boolean found = false;
    for (int i = 0; i < list.size(); i++) {
      String string = list.get(i);
      if (string.contains("+dvtx_native_jimpl_uvm")) {
        found = true;
        if (string.contains("+false")) {
          list.remove(i);
        } else {
          list.set(i, "+dvtx_native_jimpl_uvm");
        }
        break;
      }
    }

    if (!found) {
      list.add("+dvtx_native_jimpl_uvm");
    }
    return list;
  }

  private void runSimulation() {
    // When both `-rure` and `-ra` are given, the elaboration branch wins, because `sim` is tested
    // first.
    boolean sim = getOption(BuilderArgumentsParser.rureFlag) != null;
    boolean app = getOption(BuilderArgumentsParser.raFlag) != null;
    
    if(!sim && !app) {
      return;
    }

    String run_cmd = getOption(BuilderArgumentsParser.runCmdFlag);
    if (run_cmd == null || run_cmd.isEmpty()) {
      run_cmd = getOption("-cmd");
    }

    // create file config
    BuilderMainRunProject project = BuilderMainRunProject.create(Path.fromOSString(System.getProperty("user.dir")),
                                                                 ResourcesPlugin.getWorkspace());
    // The build config for the run is always created for Verilog only, whatever languages were
    // selected.
    BuildConfigManager.createDefaultBuildConfig(project, run_cmd, EnumSet.of(LanguageKind.VLOG));
    BuildConfigParser parser = BuildConfigManager.getBuildConfigParserFor(project, true);
    // Without a build config parser, the run is skipped silently, and `runCompilation` still
    // returns true.
    if (parser == null) {
      return;
    }

    // The defines come first, joined by spaces, and the run flags are appended after them.
    String defs = DVTStringUtil.join(parser.getDefines(), " ");
    String buildRunOptions = buildRunOptions(defs);
    List<String> runArgs = resolveNativeJimplValue(BuilderMainUtils.splitCommandLine(buildRunOptions));

    // The `app` flag is passed when picking the console, so a simulation run (`-ra`) and an
    // elaboration run (`-rure`) can get different consoles.
    List<String> consoleRunArgs = BuilderMainUtils.resolveDirectives(runArgs, XConsoleRegistry.getConsole(project, app, true));
    if (sim) {
      // run elab
      XVlogUVMElaborationStarter starter = new XVlogUVMElaborationStarter(true);
      // When no setup can be created for the run, elaboration is abandoned without error.
      XUVMElaborationSetup setup = starter.createSetupForRun(consoleRunArgs.toArray(new String[consoleRunArgs.size() - 1]), project,
                                                        project.getName(), true, true, false, false);
      if (setup == null) {
        return;
      }

      starter.finishElaboration(setup);

    } else {
      // run the simulation
      RfMixedLangProject mixedProject = RfManager.getInstance().getMixedLangProject(project);
      ELManager elManager = mixedProject.getELManager();
      if (elManager == null) {
        // When the project has no elaboration manager of its own, `XUtils` supplies one.
        elManager = XUtils.getElManager(mixedProject);
      }

      XSimVlog simulator = new XSimVlog(mixedProject, IXSim.XSimMode.SIMULATOR, elManager, true, null);
      simulator.applyOptions(consoleRunArgs);
      // VCD debug mode is decided from the arguments before directives are resolved, so the
      // plusarg counts even if resolution changes the list.
      simulator.setDebugMode(runArgs.contains("+dvt_sim_create_vcd"));
      // The simulator is registered with the test utilities before its thread starts.
      BuilderMainTestUtils.getInstance().setSimulator(simulator);

      simulator.startThread(null, null, XThreadDefinition.ThreadKind.NONE);
    }
  }

  private String buildRunOptions(String defs){
    // A space is added only when the text so far is not empty. For example, empty defines with
    // `-seed 5 -uvm_test t` give `+SEED=5 +UVM_TESTNAME=t`. The plusargs always appear in the
    // order seed, UVM test, OVM test, UVM verbosity, OVM verbosity.
    StringBuilder sb = new StringBuilder(defs);
    
    String seed = getOption(BuilderArgumentsParser.seedFlag);
    if(seed != null){
      sb.append(sb.toString().isEmpty() ? "" : " ")
        .append("+SEED=")
        .append(seed);
    }

    String uvmTest = getOption(BuilderArgumentsParser.uvmTestFlag);
    if(uvmTest != null){
      sb.append(sb.toString().isEmpty() ? "" : " ")
        .append("+UVM_TESTNAME=")
        .append(uvmTest);
    }

    String ovmTest = getOption(BuilderArgumentsParser.ovmTestFlag);
    if(ovmTest != null){
      sb.append(sb.toString().isEmpty() ? "" : " ")
        .append("+OVM_TESTNAME=")
        .append(ovmTest);
    }
    
    String uvmVerbosity = getOption(BuilderArgumentsParser.uvmVerbosityFlag);
    if(uvmVerbosity != null){
      sb.append(sb.toString().isEmpty() ? "" : " ")
        .append("+UVM_VERBOSITY=")
        .append(uvmVerbosity);
    }
    
    String ovmVerbosity = getOption(BuilderArgumentsParser.ovmVerbosityFlag);
    if(ovmVerbosity != null){
      sb.append(sb.toString().isEmpty() ? "" : " ")
        .append("+OVM_VERBOSITY=")
        .append(ovmVerbosity);
    }
    
    return sb.toString();
  }
  
  

  @Override
  protected ArgumentsParser createArgumentsParser() {
    // Delegates to a separate factory method, so the builder parser type can be changed in one
    // place.
    return createBuilderArgumentsParser();
  }

  private void handleNoProject() {
  }
  
}
