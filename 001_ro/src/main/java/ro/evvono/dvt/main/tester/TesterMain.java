/*
 * Runs the batch compiler from the command line and, when compilation succeeds, writes diagrams
 * for the chosen design tops or classes. runCompilation compiles with default arguments and then
 * calls the kLay path (FSM, flow, schematic, block, hierarchical schematic) and the UML path. The
 * kLay path stops when UML is the only requested kind, and the UML path runs only when UML is
 * requested. Both paths gather elements from the batch project for each requested language, filter
 * them by -diagram_top, and run each export on a daemon thread bounded by timeoutMillis through
 * execute. Finished and failed names are collected in lists and reported through failWithError,
 * and in __all__ mode the finished names are written to tops.txt.
 */
package ro.evvono.dvt.main.tester;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.diagrams.DNamedElementDiagram;
import ro.evvono.dvt.diagrams.design.DBlockDiagram;
import ro.evvono.dvt.diagrams.design.DFlowDiagram;
import ro.evvono.dvt.diagrams.design.DSchematicDiagram;
import ro.evvono.dvt.diagrams.design.DTopPathDiagram;
import ro.evvono.dvt.diagrams.design.editor.DDesignEditorFactory;
import ro.evvono.dvt.diagrams.fsm.FSMDiagramBatch;
import ro.evvono.dvt.diagrams.fsm.FSMDiagramConfiguration;
import ro.evvono.dvt.diagrams.fsm.model.FSMModel;
import ro.evvono.dvt.diagrams.klay.KLayDiagramDebug;
import ro.evvono.dvt.diagrams.klay.KLayDiagramKind;
import ro.evvono.dvt.diagrams.klay.batch.KLayDiagramBatchUtils;
import ro.evvono.dvt.diagrams.netlist.utils.NLConfig;
import ro.evvono.dvt.diagrams.netlist.utils.NLConfiguration;
import ro.evvono.dvt.diagrams.netlist.utils.NLFilterSet;
import ro.evvono.dvt.diagrams.uml.UMLDiagram;
import ro.evvono.dvt.diagrams.uml.UMLDiagramConfiguration;
import ro.evvono.dvt.diagrams.uml.model.UMLModel;
import ro.evvono.dvt.fsm.convert.FSMConverter;
import ro.evvono.dvt.fsm.model.IFSMModel;
import ro.evvono.dvt.main.ArgumentsParser;
import ro.evvono.dvt.main.BatchCompilerArgs;
import ro.evvono.dvt.main.Main;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.edt.base.diagrams.uml.model.EUMLModel;
import ro.evvono.edt.base.model.reflection.RfStruct;
import ro.evvono.edt.core.EPluginConfig;
import ro.evvono.vhdldt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.diagrams.uml.model.VlogUMLModel;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfProject;

/**
 * Tester - main. Provides batch compile and generation of kLay and UML
 * diagrams.
 */
public class TesterMain extends Main {
  /**
   * Returned by getProductName, with its trailing space.
   */
  private final static String APP_NAME = "DVT Tester ";

  /**
   * Time limit for each element or UML diagram: 2 * 60 * 1000 = 120000 ms normally. In JVM debug
   * mode it is Long.MAX_VALUE, so join waits with no practical limit while stepping through code.
   * It is also passed to FSMConverter.convertDesign.
   */
  private long timeoutMillis = DVTLogger.INSTANCE.isJVMDebugMode() ? Long.MAX_VALUE : 2 * 60 * 1000;

  /**
   * Thrown by execute when the worker thread is still alive after the wait; callers catch it and
   * record the top in timeoutTops.
   */
  public static class TimeoutException extends Exception {
    private static final long serialVersionUID = 1L;
  };

  public TesterMain(String[] args) { super(args); }

  /**
   * Sets application data with "t" before building the instance, then hands control to the
   * inherited command-line run.
   */
  public static void main(String[] args) {
    Main.setAppData("t");
    new TesterMain(args).runFromCommandLine();
  }

  @Override
  protected String getProductName() { return APP_NAME; }

  @Override
  protected List<String> getLicenseFeatures() {
    // Builds a new list on each call, holding seven fixed feature identifiers in this order.
    List<String> features = new ArrayList<String>();
    features.add("F636F7265");
    features.add("F65");
    features.add("F655F7370656361646F72");
    features.add("F7376");
    features.add("F73765F7370656361646F72");
    features.add("F7668646C");
    features.add("F7668646C5F7370656361646F72");
    return features;
  }

  /**
   * The language set is whatever getLanguageKinds returns from the tester parser.
   */
  @Override
  public Set<LanguageKind> getLanguages() { return ((TesterArgumentsParser) getArgumentsParser()).getLanguageKinds(); }

  /**
   * Factory hook used by createArgumentsParser. Every cast of getArgumentsParser() to
   * TesterArgumentsParser in this class relies on the parser coming from here, so an override must
   * return that type or a subclass.
   */
  protected TesterArgumentsParser newTesterArgumentsParser() {
    return new TesterArgumentsParser();
  }

  @Override
  protected boolean runCompilation() throws Exception {
    // Default arguments are compiled first; if reportCompileStatus returns false, no diagrams are
    // generated and false is returned.
    BatchCompilerArgs batchCompilerArgs = createDefaultCompilerArgs();

    if (!reportCompileStatus(batchCompilerArgs, getBatchCompiler().compile(batchCompilerArgs).getStatus())) {
      return false;
    }

    // Both generators are called unconditionally because each one checks the requested diagram
    // kinds itself.
    generateKLayDiagrams();
    generateUmlDiagrams();

    return true;
  }

  // KLay diagrams generation related code
  private void generateKLayDiagrams() {
    // Port label infos are turned off before any diagram is built, so every diagram generated here
    // uses that setting.
    PrefConst.setDesignDiagramsDiagramPortLabelInfos(false);
    Set<KLayDiagramKind> diagramKinds = ((TesterArgumentsParser) getArgumentsParser()).getDiagramKinds();

    // Switch between KLayDiagram generation and UMLDiagram generation
    if (diagramKinds.contains(KLayDiagramKind.UML) && diagramKinds.size() == 1) {
      // A set holding only UML is left to generateUmlDiagrams. A set mixing UML with other kinds
      // continues here, and the UML entry falls to the default case in generateDiagramsForElement.
      return;
    }

    if (!((TesterArgumentsParser) getArgumentsParser()).hasSelectedOptions()) {
      failWithError("Nothing to generate!");
      return;
    }

    List<String> tops = getOptionValues("-diagram_top");
    if (tops == null || tops.isEmpty()) {
      failWithError("No modules specified!");
      return;
    }

    String topHDLFilters = getOption("-diagram_hdl_filters");
    // "__all__" as the first top flips the meaning of tops: it becomes a list of names to skip.
    // For example, ["__all__","cpu"] builds every element except cpu, while ["cpu","alu"] builds
    // only those two.
    boolean allTops = "__all__".equals(tops.get(0));
    // Used only for tops.txt. When both vlog and vhdl are requested, the vhdl assignment below
    // replaces the vlog one.
    String outputDirectory = null;
    List<IRfNamedElement> allElements = new ArrayList<>();
    List<String> languages = getOptionValues("-lang");
    final String elaborationDiagramRelativeDir = "/dvt_elaboration_diagrams/";

    // Verilog modules come from the batch project's vlog view; a missing project aborts the whole
    // kLay run.
    if (languages.contains("vlog")) {
      RfProject svProject = (RfProject) RfMixedLangManager.getInstance().getRfSingleLangProject(
          RfMixedLangManager.BATCH_PROJECT, "ro.evvono.vlogdt.VlogNature", false);
      if (svProject == null) {
        failWithError("No vlog project found!");
        return;
      }

      outputDirectory = svProject.getProject().getLocation().toOSString() + elaborationDiagramRelativeDir;
      RfModule[] modules = svProject.getAllModules();

      if (modules != null) {
        for (RfModule mod : modules) {
          allElements.add(mod);
        }
      }
    }
    // VHDL entities are appended after the vlog modules, so modules are processed first.
    if (languages.contains("vhdl")) {
      ro.evvono.vhdldt.model.reflection.RfProject vhdlProject =
          (ro.evvono.vhdldt.model.reflection.RfProject) RfMixedLangManager.getInstance().getRfSingleLangProject(
              RfMixedLangManager.BATCH_PROJECT, "ro.evvono.vhdldt.VhdlNature", false);
      if (vhdlProject == null) {
        failWithError("No vhdl project found!");
        return;
      }

      outputDirectory = vhdlProject.getProject().getLocation().toOSString() + elaborationDiagramRelativeDir;
      List<RfNamedElement> entities = vhdlProject.getAllEntities();

      if (entities != null) {
        for (RfNamedElement entitiy : entities) {
          allElements.add(entitiy);
        }
      }
    }

    // Without a batch project location there is no output folder, so the method returns without
    // generating or reporting anything.
    if (RfMixedLangManager.BATCH_PROJECT.getLocation() == null) {
      return;
    }

    // Diagrams go under the batch project location, which is separate from outputDirectory, the
    // folder used for tops.txt.
    final String outDir = RfMixedLangManager.BATCH_PROJECT.getLocation().toOSString() + elaborationDiagramRelativeDir;
    final Set<String> options = ((TesterArgumentsParser) getArgumentsParser()).getSelectedOptions();

    // Starts with every requested name and loses each one that matches an element; in __all__ mode
    // it stays empty.
    List<String> missingTops = new ArrayList<>();
    if (!allTops) {
      missingTops.addAll(tops);
    }
    // Shared with the worker threads. finishedTops gets a name when generation returns normally,
    // and timeoutTops gets it on a timeout or on an exception inside the worker.
    final ArrayList<String> finishedTops = new ArrayList<>(), timeoutTops = new ArrayList<>();

    for (final IRfNamedElement element : allElements) {
      // Skips unrequested names in normal mode, and skips the listed names (including "__all__"
      // itself) in __all__ mode.
      if ((!allTops && !tops.contains(element.getName())) || (allTops && tops.contains(element.getName()))) {
        continue;
      }

      missingTops.remove(element.getName());

      try {
        // Each element runs on its own thread under the timeoutMillis limit. The loop waits for it
        // before moving on, so elements are handled one at a time.
        execute(new Runnable() {
          @Override
          public void run() {
            try {
              generateDiagramsForElement(element, outDir, options, diagramKinds, topHDLFilters);
              finishedTops.add(element.getName());
            } catch (Exception e) {
              // An exception from generation also lands in timeoutTops, so it shows up in the
              // "Timeout" failure message.
              timeoutTops.add(element.getName());
              DVTLogger.INSTANCE.logError("Exception generating " + element.getName() + "!");
              e.printStackTrace();
            }
          }
        }, timeoutMillis);

      } catch (TimeoutException e) {
        // execute has already interrupted the worker; the next element starts without waiting for
        // it to end.
        timeoutTops.add(element.getName());
        DVTLogger.INSTANCE.logError("Timeout generating " + element.getName() + "!");
        e.printStackTrace();
      }

    }

    // Both checks run, so one run can report missing and timed-out tops together.
    if (!missingTops.isEmpty()) {
      failWithError("Could not find \"" + missingTops + "\" tops!");
    }
    if (!timeoutTops.isEmpty()) {
      failWithError("Timeout \"" + timeoutTops + "\" tops!");
    }

    // tops.txt is written only in __all__ mode and lists the finished names in completion order.
    if (allTops) {
      try {
        writeTops(outputDirectory, finishedTops);
      } catch (IOException e) {
        e.printStackTrace();
        failWithError("Could not write tops!");
      }
    }

    DVTLogger.INSTANCE.logToOutput("All tops done!");
  }

  /**
   * Writes each name on its own line to tops.txt under path, replacing any existing file. A null
   * list writes nothing and creates no file, and an empty list creates an empty file. If the file
   * cannot be opened, FileOutputStream throws an IOException.
   */
  public static void writeTops(String path, List<String> topsList) throws IOException {
    if (topsList == null) {
      return;
    }
    File f = new File(path + "/" + "tops.txt");
    FileOutputStream fops = new FileOutputStream(f);
    // No charset is given, so the platform default encoding is used.
    OutputStreamWriter osw = new OutputStreamWriter(fops);
    BufferedWriter w = new BufferedWriter(osw);
    for (String str : topsList) {
      w.write(str);
      w.newLine();
    }
    // Closing the BufferedWriter flushes it and closes the wrapped writer and stream.
    w.close();
  }

  /**
   * Starts the thread and waits up to millis; if it is still alive, interrupts it and throws.
   * Interrupting only requests a stop, so the thread may keep running after TimeoutException. A
   * millis of 0 would make join wait without limit.
   */
  public static void execute(Thread theThread, long millis) throws TimeoutException {
    theThread.start();
    try {
      // If the waiting thread is itself interrupted, join returns early and the alive check below
      // decides the outcome.
      theThread.join(millis);
    } catch (InterruptedException e) {
      // tot timpul a fost un interrupt util
    }
    if (theThread.isAlive()) {
      theThread.interrupt();
      throw new TimeoutException();
    }
  }

  /**
   * Runs r on a daemon thread named "Timeout guard", so a worker left running after a timeout does
   * not keep the JVM from exiting.
   */
  public static void execute(Runnable r, long millis) throws TimeoutException {
    Thread t = new Thread(r, "Timeout guard");
    t.setDaemon(true);
    execute(t, millis);
  }

  /**
   * Resolves the element's design and builds one diagram object per requested kind into diagrams,
   * with extra test copies of each FSM in dumpDiagrams. It then exports both lists for each
   * selected output option. A null element does nothing.
   */
  private void generateDiagramsForElement(IRfNamedElement element, String outDir, Set<String> options,
      Set<KLayDiagramKind> diagramKinds, String topHDLFilters) {
    if (element == null) {
      return;
    }

    DVTLogger.INSTANCE.logToOutput("");

    List<DiagramKindPair> diagrams = new ArrayList<>();
    List<DiagramKindPair> dumpDiagrams = new ArrayList<>();

    // FSM conversion depth, passed to FSMConverter.convertDesign along with timeoutMillis.
    int fsmDepth = 4;

    // The default netlist configurations and the filter set parsed from -diagram_hdl_filters form
    // one NLConfig shared by the flow, schematic, block and hierarchical schematic diagrams.
    Set<NLConfiguration> netlistConfigurations = loadDesignConfigurations();

    NLConfig topConfig = new NLConfig(netlistConfigurations, NLFilterSet.parse(topHDLFilters, null));

    // Generation works on the design that DesignUtils returns for the element. A result that is
    // not an IRfDesignElement ends this element with a log line and no files.
    IRfNamedElement design = DesignUtils.getDesign(DesignUtils.DesignRequest.of(element, false));
    if (!(design instanceof IRfDesignElement)) {
      DVTLogger.INSTANCE.logToOutput("Top " + design.getName()
          + " is not design element. Cannot generate diagrams for it.");
      return;
    }

    for (KLayDiagramKind chartType : diagramKinds) {
      switch (chartType) {
        case FSM:
          Map<IRfFieldElement, IFSMModel> fsmMap =
              FSMConverter.convertDesign(design, fsmDepth, timeoutMillis, new NullProgressMonitor());

          if ((fsmMap == null) || fsmMap.isEmpty()) {
            DVTLogger.INSTANCE.logToOutput("No FSMs found for \"" + element + "\"");
            // Finding no FSMs skips only the FSM kind. Any other kinds in the set are still built
            // and exported.
            break;
          }

          for (Map.Entry<IRfFieldElement, IFSMModel> entry : fsmMap.entrySet()) {
            IFSMModel model = entry.getValue();
            // Only FSMModel entries can back an FSMDiagramBatch; other IFSMModel types are
            // skipped.
            if (!(model instanceof FSMModel)) {
              continue;
            }

            IRfFieldElement field = entry.getKey();
            FSMDiagramConfiguration config = FSMDiagramConfiguration.fromPreferences();

            // A field path like "top.fsm.state" becomes "top_fsm_state", and its test copy is
            // named "test_top_fsm_state".
            String dumpName = elementFileName(field);

            // The main diagram uses the preference-based configuration; the copy built with the
            // default configuration goes to dumpDiagrams.
            FSMDiagramBatch uml = new FSMDiagramBatch(field, dumpName, (FSMModel) model, null, config);
            diagrams.add(DiagramKindPair.of(uml, chartType.getName()));
            FSMDiagramConfiguration db_config = FSMDiagramConfiguration.createDefault();
            dumpDiagrams.add(DiagramKindPair.of(
                new FSMDiagramBatch(field, "test_" + dumpName, (FSMModel) model, null, db_config), chartType.getName()));
          }
          break;
        case FLOW:
          DFlowDiagram e = new DFlowDiagram(design, topConfig, null, true);
          diagrams.add(DiagramKindPair.of(e, chartType.getName()));
          break;
        case SCHEMATIC:
          // SCHEMATIC and HIERARCHICAL_SCHEMATIC build the same class and differ only in the first
          // constructor argument: 1 here, Integer.MAX_VALUE below.
          DSchematicDiagram ds = new DSchematicDiagram(1, design, topConfig, null, true);
          diagrams.add(DiagramKindPair.of(ds, chartType.getName()));
          break;
        case BLOCK:
          DBlockDiagram db = new DBlockDiagram(design, topConfig, null);
          diagrams.add(DiagramKindPair.of(db, chartType.getName()));
          break;
        case HIERARCHICAL_SCHEMATIC:
          DSchematicDiagram dhs = new DSchematicDiagram(Integer.MAX_VALUE, design, topConfig, null, true);
          diagrams.add(DiagramKindPair.of(dhs, chartType.getName()));
          break;
        default:
          // Kinds without a case here, such as UML, add no diagram.
          continue;
      }
    }
    /*
     * Export to file [svg, klay_model, orig_model]
     */
    if (options.contains("-gen_diagram_orig_model")) {
      // Test copies are exported before the main diagrams, each list in the order orig model, klay
      // model, svg. Nothing is exported when no option matches.
      exportDiagrams("-gen_diagram_orig_model", outDir, dumpDiagrams);
    }
    if (options.contains("-gen_diagram_klay_model")) {
      exportDiagrams("-gen_diagram_klay_model", outDir, dumpDiagrams);
    }
    if (options.contains("-gen_diagram_svg")) {
      exportDiagrams("-gen_diagram_svg", outDir, dumpDiagrams);
    }

    if (options.contains("-gen_diagram_orig_model")) {
      exportDiagrams("-gen_diagram_orig_model", outDir, diagrams);
    }
    if (options.contains("-gen_diagram_klay_model")) {
      exportDiagrams("-gen_diagram_klay_model", outDir, diagrams);
    }
    if (options.contains("-gen_diagram_svg")) {
      exportDiagrams("-gen_diagram_svg", outDir, diagrams);
    }
  }

  /**
   * Skips a null option or an empty list. For each pair, the file name comes from
   * KLayDiagramBatchUtils.getOutputKind(option), plus the filter set name for top-path diagrams,
   * with spaces turned into underscores. The element path is the FSM title or
   * elementFileName(element).
   */
  private void exportDiagrams(String option, String outDir, List<DiagramKindPair> pairs) {
    if (option == null || pairs.isEmpty()) {
      return;
    }

    for (DiagramKindPair pair : pairs) {
      DNamedElementDiagram diagram = pair.diagram;
      String kind = pair.kind;

      IRfNamedElement element = diagram.getNamedElement();
      String elementPath = diagram instanceof FSMDiagramBatch ? ((FSMDiagramBatch) diagram).getTitle() : elementFileName(element);
      String fileName = KLayDiagramBatchUtils.getOutputKind(option);

      if (diagram instanceof DTopPathDiagram) {
        NLConfig config = ((DTopPathDiagram) diagram).getConfig();
        // A filter set named "my set" adds "_my set", which becomes "_my_set" after the space
        // replacement below.
        fileName += config.getFilterSet() != null ? "_" + config.getFilterSet().getName() : "";
      }

      if (fileName.contains(" ")) {
        fileName = fileName.replace(" ", "_");
      }

      // Both model options call exportKgx and differ only in the file name that
      // getOutputKind(option) returns. An unmatched option exports nothing.
      switch (option) {
        case "-gen_diagram_orig_model":
          KLayDiagramDebug.exportKgx(diagram, kind, fileName, elementPath, outDir);
          break;
        case "-gen_diagram_klay_model":
          KLayDiagramDebug.exportKgx(diagram, kind, fileName, elementPath, outDir);
          break;
        case "-gen_diagram_svg":
          KLayDiagramDebug.exportSvg(diagram, kind, fileName, elementPath, outDir);
          break;
      }
      // Logged after every pair, even when no case matched.
      DVTLogger.INSTANCE.logToOutput(KLayDiagramBatchUtils.describeOutput(option, kind, elementPath));
    }
  }

  /**
   * Numbers elements that have no printable path. Because it is static, numbers keep rising across
   * elements and across instances.
   */
  private static int unknownElementCounter = 0;

  private static final String elementFileName(IRfNamedElement element) {
    // A path "a.b.c" gives "a_b_c"; an empty result becomes "unknown0", then "unknown1", and so
    // on.
    String name = RfElementPath.path(element).toNiceString().replace(".", "_");
    if (((name == null) || name.isEmpty())) {
      name = "unknown" + unknownElementCounter++;
    }
    return name;
  }

  /**
   * Reads the default configurations from the DDesignEditorFactory singleton; called once per
   * element.
   */
  private static Set<NLConfiguration> loadDesignConfigurations() {
    DDesignEditorFactory designEditorFactory = DDesignEditorFactory.getInstance();
    return designEditorFactory.getDefaultConfigurations();
  }

  @Override
  protected ArgumentsParser createArgumentsParser() {
    // Delegates to the overridable factory so that all parser casts in this class hold.
    return newTesterArgumentsParser();
  }

  /**
   * Couples a diagram with the kind name passed to the export and log calls; both fields are
   * final.
   */
  static class DiagramKindPair {
    private final DNamedElementDiagram diagram;
    private final String kind;

    DiagramKindPair(DNamedElementDiagram diagram, String kind) {
      this.diagram = diagram;
      this.kind = kind;
    }

    public static DiagramKindPair of(DNamedElementDiagram diagram, String kind) {
      return new DiagramKindPair(diagram, kind);
    }
  }

  // UMLDiagrams Generation related code
  private static int unknownUmlCounter = 0;

  /**
   * Runs only when UML is among the diagram kinds. It needs selected outputs, at least one
   * -diagram_top and a -diagram_uml_config string that parses. It gathers vlog classes and e
   * structs, filters them by tops with the same __all__ rule as the kLay path, and exports one
   * diagram per class or, with -diagram_uml_group, one diagram covering all matches.
   */
  private void generateUmlDiagrams() {

    if (!((TesterArgumentsParser) getArgumentsParser()).getDiagramKinds().contains(KLayDiagramKind.UML)) {
      return;
    }

    if (!((TesterArgumentsParser) getArgumentsParser()).hasSelectedOptions()) {
      failWithError("Nothing to generate!");
      return;
    }

    List<String> tops = getOptionValues("-diagram_top");
    if (tops == null || tops.isEmpty()) {
      failWithError("No classes specified!");
      return;
    }

    List<String> umlGroups = getOptionValues("-diagram_uml_group");
    // Any non-empty -diagram_uml_group turns on grouping; its values are not read.
    boolean group = umlGroups != null && !umlGroups.isEmpty();

    List<String> umlConfigArgs = getOptionValues("-diagram_uml_config");
    UMLDiagramConfiguration umlConfig = null;

    // Only the first config value is parsed and any others are ignored. An empty list leaves
    // umlConfig null, which fails below.
    if (umlConfigArgs.size() > 0) {
      umlConfig = UMLDiagramConfiguration.parseConfigString(umlConfigArgs.get(0));
    }

    if (umlConfig == null) {
      failWithError("Config args are incorrect!");
      return;
    }

    boolean allTops = "__all__".equals(tops.get(0));
    String umlDiagramRelativeDir = "/dvt_diagrams/";
    String outputDirectory = null;
    List<IRfNamedElement> allClasses = new ArrayList<>();
    List<String> languages = getOptionValues("-lang");
    final IProject project = RfMixedLangManager.BATCH_PROJECT;

    if (languages.contains("vlog")) {
      RfProject svProject = (RfProject) RfMixedLangManager.getInstance().getRfSingleLangProject(
          RfMixedLangManager.BATCH_PROJECT, "ro.evvono.vlogdt.VlogNature", false);
      if (svProject == null) {
        failWithError("No vlog project found!");
        return;
      }

      outputDirectory = svProject.getProject().getLocation().toOSString() + umlDiagramRelativeDir;
      RfClass[] classes = svProject.getAllClasses();
      if (classes != null && classes.length > 0) {

        for (RfClass cls : classes) {
          allClasses.add(cls);
        }
      }
    }
    // When both vlog and e are requested, the lists merge, outputDirectory ends up under the e
    // project, and the "e" test below makes EUMLModel build every diagram.
    if (languages.contains("e")) {
      ro.evvono.edt.base.model.reflection.RfProject eProject =
          (ro.evvono.edt.base.model.reflection.RfProject) RfMixedLangManager.getInstance().getRfSingleLangProject(
              RfMixedLangManager.BATCH_PROJECT, "ro.evvono.edt.enature", false);
      if (eProject == null) {
        failWithError("No e project found!");
        return;
      }

      outputDirectory = eProject.getProject().getLocation().toOSString() + umlDiagramRelativeDir;
      List<RfStruct> classes = eProject.getAllStructs();
      if (classes != null && !classes.isEmpty()) {

        for (RfStruct cls : classes) {
          allClasses.add(cls);
        }
      }
    }

    if (RfMixedLangManager.BATCH_PROJECT.getLocation() == null) {
      return;
    }

    final String outDir = RfMixedLangManager.BATCH_PROJECT.getLocation().toOSString() + umlDiagramRelativeDir;
    final Set<String> options = ((TesterArgumentsParser) getArgumentsParser()).getSelectedOptions();
    final UMLDiagramConfiguration umlFinalConfig = umlConfig;
    List<IRfNamedElement> umlElements = new ArrayList<>();

    // Same skip rule as the kLay path. Here matches are only collected, and names with no match
    // are not tracked.
    for (final IRfNamedElement element : allClasses) {
      if ((!allTops && !tops.contains(element.getName())) || (allTops && tops.contains(element.getName()))) {
        continue;
      }
      umlElements.add(element);
    }

    final ArrayList<String> finishedTops = new ArrayList<>(), timeoutTops = new ArrayList<>();
    // Without grouping, each class gets its own model, a one-element selection, a diagram titled
    // "UML of <name>" and its own timeout.
    if (!group) {
      if (languages.contains("e")) {
        for (final IRfNamedElement umlElement : umlElements) {
          UMLModel model = EUMLModel.create(umlFinalConfig, project, EPluginConfig.getInstance());
          model.addSelection(Collections.singleton(umlElement));
          final String diagramName = umlElement.getName();
          UMLDiagram diagram = new UMLDiagram("UML of " + diagramName, diagramName, model);
          exportUmlForTop(diagram, outDir, options, finishedTops, timeoutTops, diagramName);
        }
      } else {
        for (final IRfNamedElement umlElement : umlElements) {
          UMLModel model = VlogUMLModel.createModel(umlFinalConfig, project);
          model.addSelection(Collections.singleton(umlElement));
          final String diagramName = umlElement.getName();
          UMLDiagram diagram = new UMLDiagram("UML of " + diagramName, diagramName, model);
          exportUmlForTop(diagram, outDir, options, finishedTops, timeoutTops, diagramName);
        }
      }
    } else {
      // The LinkedHashSet keeps match order and drops duplicate element references before the
      // selection is made.
      LinkedHashSet<Object> umlElementsGroup = new LinkedHashSet<>(umlElements);
      // If no class matched the tops filter, umlElements is empty and the tops are reported as missing.
      if (umlElements.isEmpty()) {
        failWithError("Could not find \"" + tops + "\" tops!");
        return;
      }
      // The grouped diagram is named after the first match; matches [A,B,C] give "UML of A", and
      // only "A" is recorded in finishedTops or timeoutTops.
      String diagramName = umlElements.get(0).getName();
      if (languages.contains("e")) {
        UMLModel model = EUMLModel.create(umlFinalConfig, project, EPluginConfig.getInstance());
        model.addSelection(umlElementsGroup);
        UMLDiagram diagram = new UMLDiagram("UML of " + diagramName, diagramName, model);
        exportUmlForTop(diagram, outDir, options, finishedTops, timeoutTops, diagramName);
      } else {
        UMLModel model = VlogUMLModel.createModel(umlFinalConfig, project);
        model.addSelection(umlElementsGroup);
        UMLDiagram diagram = new UMLDiagram("UML of " + diagramName, diagramName, model);
        exportUmlForTop(diagram, outDir, options, finishedTops, timeoutTops, diagramName);
      }
    }

    if (!timeoutTops.isEmpty()) {
      failWithError("Timeout \"" + timeoutTops + "\" tops!");
    }

    // In grouped mode tops.txt receives only the first matched name.
    if (allTops) {
      try {
        writeTops(outputDirectory, finishedTops);
      } catch (IOException e) {
        e.printStackTrace();
        failWithError("Could not write tops!");
      }
    }

    DVTLogger.INSTANCE.logToOutput("All tops done!");
  }

  /**
   * Runs every selected option for one diagram inside a single worker, so timeoutMillis bounds all
   * formats together. The name is added to finishedTops after each option that succeeds; an
   * exception skips the remaining options and records the name in timeoutTops.
   */
  private void exportUmlForTop(final UMLDiagram diagram, final String outDir, final Set<String> options,
      final List<String> finishedTops, final List<String> timeoutTops, final String diagramName) {
    try {
      execute(new Runnable() {
        @Override
        public void run() {
          try {
            for (String option : options) {
              exportUmlDiagram(option, outDir, diagram, KLayDiagramKind.UML.getName());
              finishedTops.add(diagramName);
            }
          } catch (Exception e) {
            timeoutTops.add(diagramName);
            DVTLogger.INSTANCE.logError("Exception generating " + diagramName + "!");
            e.printStackTrace();
          }
        }
      }, timeoutMillis);

    } catch (TimeoutException e) {
      timeoutTops.add(diagramName);
      DVTLogger.INSTANCE.logError("Timeout generating " + diagramName + "!");
      e.printStackTrace();
    }
  }

  /**
   * The file name is the diagram name, or "unknownN" from unknownUmlCounter, a counter separate
   * from the one in elementFileName. The third export argument is the configuration name and the
   * fourth is the diagram name, whereas exportDiagrams passes a file name and an element path in
   * those places.
   */
  private void exportUmlDiagram(String option, String outDir, UMLDiagram diagram, String kind) {
    if (option == null) {
      return;
    }

    String fileName = diagram.getDiagramName();

    if ((fileName == null) || fileName.isEmpty()) {
      fileName = "unknown" + unknownUmlCounter++;
    }

    switch (option) {
      case "-gen_diagram_orig_model":
        KLayDiagramDebug.exportKgx(diagram, kind, diagram.getModel().getConfiguration().getConfigName(), fileName, outDir);
        break;
      case "-gen_diagram_klay_model":
        KLayDiagramDebug.exportKgx(diagram, kind, diagram.getModel().getConfiguration().getConfigName(), fileName, outDir);
        break;
      case "-gen_diagram_svg":
        KLayDiagramDebug.exportSvg(diagram, kind, diagram.getModel().getConfiguration().getConfigName(), fileName, outDir);
        break;
    }
    DVTLogger.INSTANCE.logToOutput(KLayDiagramBatchUtils.describeOutput(option, kind, fileName));
  }
  
}
