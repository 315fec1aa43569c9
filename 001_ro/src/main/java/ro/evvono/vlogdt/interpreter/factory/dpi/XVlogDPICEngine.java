/*
 * Turns a project's DPI-C functions into C stub sources, headers and struct declarations under the
 * project's native.bridge data folder. prepareProject or loadMethodMaps must run first. They fill
 * the method maps, walk argument types to register every non-packed struct, nested struct fields
 * included, in rfStructs and with the type mapper, and then build stub methods and stub structs
 * from them. writeFiles renders those stubs through XSystemCGenUtils templates and writes the
 * results to disk. generate also copies bundled native binaries and, outside jars and tests, runs
 * a bash build of the native sources. The maps, the type mapper and the SystemC id counter are
 * instance state shared by these steps, and reset clears the collected maps between runs.
 */
package ro.evvono.vlogdt.interpreter.factory.dpi;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.interpreter.IXDVTDPICUtils;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.dpi.types.IXDPICUtils;
import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.dvt.utils.JarUtils;
import ro.evvono.vlogdt.interpreter.factory.dpi.models.methods.XDPICExportStubMethod;
import ro.evvono.vlogdt.interpreter.factory.dpi.models.methods.XDPICImportStubMethod;
import ro.evvono.vlogdt.interpreter.factory.dpi.models.methods.XDPICStubMethod;
import ro.evvono.vlogdt.interpreter.factory.dpi.models.struct.XDPIStubArgument;
import ro.evvono.vlogdt.interpreter.factory.dpi.models.struct.XDPIStubStruct;
import ro.evvono.vlogdt.interpreter.factory.dpi.models.struct.XDPIStubStructField;
import ro.evvono.vlogdt.interpreter.factory.systemc.XSystemCGenUtils;
import ro.evvono.vlogdt.interpreter.utils.XVlogContributorUtils;
import ro.evvono.vlogdt.model.reflection.RfComputedListType;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfStruct;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;

/**
 * Engine of DPI-C that aggregates all DPI-C component production functionalities. <br>
 *
 */
public class XVlogDPICEngine {

  /**
   * Pairs a struct with the C name it gets when no alias names it; the name encodes the method and
   * argument path, so the same unnamed struct type used in two places gets two distinct names.
   */
  private static class RfStructWrapper {
    private final RfStruct struct;
    private final String name;

    private RfStructWrapper(RfStruct struct, String name) {
      this.struct = struct;
      this.name = name;
    }

    /**
     * For argument f of method m the name is anonymous_struct__m__f; for example, method send with
     * argument pkt gives anonymous_struct__send__pkt.
     */
    public static RfStructWrapper fromMethodField(RfStruct struct, IRfMethodElement method, IRfFieldElement field) {
      List<String> structName = Arrays.asList(XVlogDPICEngine.anonymousStructName,
        method.getName(),
        field.getName());

      return new RfStructWrapper(struct, DVTStringUtil.joinIterable(structName, "__"));
    }

    /**
     * Appends the field name to the parent's name, so a struct field hdr inside
     * anonymous_struct__send__pkt becomes anonymous_struct__send__pkt__hdr.
     */
    public static RfStructWrapper fromNestedField(RfStructWrapper parent, RfStruct struct, IRfFieldElement field) {
      return new RfStructWrapper(struct, parent.name + "__" + field.getName());
    }
  }

  private static final String structTemplate = "dpic_struct_file.ftl";

  private static final String structRwCTemplate = "dpic_struct_file_rw_c.ftl";
  private static final String structRwHTemplate = "dpic_struct_file_rw_h.ftl";

  private static final String importDpiCTemplate = "dvt_import_dpi_c.ftl";
  /**
   * Template model key under which the header template reads its list of prototypes, used for both
   * the export and the import header.
   */
  private static final String methodsHeaderKey = "methods_header";

  private static final String methodsImplKey = "methods_impl";
  private static final String exportImportHeaderTemplate = "dvt_export_import_dpic_h.ftl";
  private static final String exportDpiCTemplate = "dvt_export_dpic_c.ftl";
  public static final String anonymousStructName = "anonymous_struct";
  /**
   * Stub methods keyed by C method name; LinkedHashMap keeps insertion order, which is the order
   * the stubs are rendered in outside test mode.
   */
  private final Map<String, XDPICStubMethod> exportStubs = new LinkedHashMap<>();
  private final Map<String, XDPICStubMethod> importStubs = new LinkedHashMap<>();
  /**
   * Raw method maps from the project model; for each key only the first function of its set
   * becomes a stub.
   */
  private Map<String, Set<RfFunction>> projectExports = new LinkedHashMap<>();
  private Map<String, Set<RfFunction>> projectImports = new LinkedHashMap<>();
  /**
   * Filled in collectStubMethods from rfStructs under the same keys and in the same order.
   */
  private final Map<String, XDPIStubStruct> stubStructs = new LinkedHashMap<>();
  /**
   * Structs found by registerStruct, keyed by computed C name; because nested structs are put
   * before the struct containing them, they are also rendered earlier in dvt_dpic_types.h.
   */
  private final Map<String, RfStruct> rfStructs = new LinkedHashMap<>();
  /**
   * Maps each standard header name to path segments under the predefined projects folder: the DPI
   * and VPI headers come from the IEEE 1800-2012 set, acc_user.h from 1364-2005 and veriuser.h
   * from 1364-2001.
   */
  public static final Map<String, List<String>> headerIncludePaths = Stream.of(new AbstractMap.SimpleImmutableEntry<>(
    "svdpi.h",
    Arrays.asList("ro.evvono.dvt.predefined_projects", "libs", "IEEE_1800-2012", "include")),
    new AbstractMap.SimpleImmutableEntry<>(
      "sv_vpi_user.h",
      Arrays.asList("ro.evvono.dvt.predefined_projects", "libs", "IEEE_1800-2012", "include")),
    new AbstractMap.SimpleImmutableEntry<>(
      "vpi_compatibility.h",
      Arrays.asList("ro.evvono.dvt.predefined_projects", "libs", "IEEE_1800-2012", "include")),
    new AbstractMap.SimpleImmutableEntry<>(
      "vpi_user.h",
      Arrays.asList("ro.evvono.dvt.predefined_projects", "libs", "IEEE_1800-2012", "include")),
    new AbstractMap.SimpleImmutableEntry<>(
      "acc_user.h",
      Arrays.asList("ro.evvono.dvt.predefined_projects", "libs", "IEEE_1364-2005", "include")),
    new AbstractMap.SimpleImmutableEntry<>(
      "veriuser.h",
      Arrays.asList("ro.evvono.dvt.predefined_projects", "libs", "IEEE_1364-2001", "include"))
  )
    .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
  protected final IProject project;
  /**
   * Maps model elements to C API types; registerStruct adds a pointer type for each struct so that
   * later argument and field mapping resolves those structs.
   */
  private final XVlogDPICTypeMapperManager typeMapper = new XVlogDPICTypeMapperManager();
  /**
   * Counter shared by import and export stubs: each new stub takes the current value and then
   * increments it, and reset does not rewind it.
   */
  private int nextSystemCId = 0;
  private boolean useStubs;
  private boolean use32Bit;
  private boolean debug;

  public XVlogDPICEngine(IProject project) {
    this.project = project;
  }

  /**
   * Extract DPI-C exported & imported methods, generate stubs, headers & other auxiliary data, possibly also pre-compile the sources if launched
   * from a DEV environment
   */
  public boolean generate() {
    // Order matters: the maps and stubs must exist before writing, and binaries are copied into
    // native.bridge/bin before the check for bin/stubs. Any exception is logged and reported as
    // false.
    try {
      prepareProject();

      // In dev mode the native sources are built first through the bash script, and the call
      // blocks until the script exits.
      boolean devMode = isDevMode();
      if (devMode) {
        precompileSources();
      }

      if (!copyNativeBinaries()) {
        return false;
      }

      // With stubs we will not need to perform the write operation again
      if (useStubs && hasPrecompiledStubs()) {
        return true;
      }

      // Serialize the files
      if (!writeFiles(true)) {
        return false;
      }
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);

      return false;
    }
    return true;
  }


  /**
   * Same preparation as generate, but with no build or binary copy; passing false makes writeFiles
   * write only dvt_dpic_exports.h, dvt_dpic_imports.h and dvt_dpic_types.h.
   */
  public boolean generateHeadersOnly() {
    try {
      prepareProject();

      // Serialize the files
      if (!writeFiles(false)) {
        return false;
      }
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);

      return false;
    }
    return true;
  }

  private void prepareProject() {
    // The two calls differ only in their second argument; both results then go through
    // loadMethodMaps, which stores them again after null checks.
    RfProject rfProject = XVlogContributorUtils.getVlogProject(project);

    // Extract & create stubs
    projectExports = rfProject.getDPICMethodsMap(false, false);
    projectImports = rfProject.getDPICMethodsMap(false, true);

    loadMethodMaps(projectExports, projectImports);
  }

  /**
   * Public so that maps can be supplied directly. Null maps become empty. Structs are registered
   * before stubs are built because building stubs maps argument types through typeMapper, which
   * only knows struct pointer types after registration. Calling it again without reset adds to the
   * stub maps, replacing entries with the same C name and giving them fresh ids.
   */
  public void loadMethodMaps(Map<String, Set<RfFunction>> exports, Map<String, Set<RfFunction>> imports) {
    projectExports = exports == null ? Collections.emptyMap() : exports;
    projectImports = imports == null ? Collections.emptyMap() : imports;

    registerArgumentStructs(projectExports);
    registerArgumentStructs(projectImports);

    collectStubMethods();
  }

  /**
   * Checks only that native.bridge/bin/stubs exists under the project's data path, not what it
   * contains.
   */
  private boolean hasPrecompiledStubs() {
    Path pathToCompiledStubs = IBuildConfigParserConstants.resolveDvtDataPath(project)
      .resolve("native.bridge")
      .resolve("bin")
      .resolve("stubs");

    return Files.exists(pathToCompiledStubs);
  }

  /**
   * Standard output lines go to the info log and error lines to the error log; waitFor blocks
   * until the script ends, and a non-zero exit code yields CANCEL_STATUS after logging.
   */
  private IStatus precompileSources() throws IOException, InterruptedException {
    Process buildProcess = startBuildProcess(use32Bit);
    DVTUtilsCommon.INSTANCE.attachOutputConsumers(
      buildProcess,
      line -> DVTLogger.INSTANCE.logInfo(line + System.lineSeparator()),
      line -> logError(line + System.lineSeparator()));
    int exitCode = buildProcess.waitFor();
    if (exitCode != 0) {
      logError("Unable to precompile sources in DEV Mode!");
      return Status.CANCEL_STATUS;
    }
    return Status.OK_STATUS;
  }

  private static boolean isDevMode() {
    // not in tests and not loaded from a jar
    return !TestHelper.isTestMode() && !JarUtils.getCodeSourcePath2(XVlogDPICEngine.class)
      .getFileName()
      .toString()
      .endsWith(".jar");
  }

  public static Process startBuildProcess(boolean use32Bit) throws IOException {
    // The repository root comes from the environment variable when it is set, otherwise from
    // git/dvt.main under the user's home directory.
    String gitLocation = System.getenv("DVT_REGRESSION_RUNNER_GIT_REPO_LOCATION") != null ?
      System.getenv("DVT_REGRESSION_RUNNER_GIT_REPO_LOCATION") :
      System.getProperty("user.home") + "/git/dvt.main/";
    // The script runs in the native project's folder with no extra environment; its argument is
    // all in dev mode, otherwise 32bit or 64bit from the parameter.
    return DVTUtilsCommon.INSTANCE.startProcessAdditionalRedirect(
      Arrays.asList("bash",
        "-c",
        gitLocation +
          "/ro.evvono.vlogdt.native/build.sh " + (isDevMode() ? "all" : use32Bit ? "32bit" : "64bit")),
      new File(gitLocation + "/ro.evvono.vlogdt.native/"),
      Collections.emptyMap(),
      false);
  }

  /**
   * Produce files using the previously obtained method maps
   */
  private boolean writeFiles(boolean devMode) throws Exception {
    // devMode decides whether the C sources and the bin/stubs files are written; the bin folder is
    // created only in that case, while headers are always written.
    if (devMode) {
      File folder = IBuildConfigParserConstants.resolveDvtDataPath(project)
        .resolve("native.bridge")
        .resolve("bin")
        .toFile();
      if (!folder.exists()) {
        //noinspection ResultOfMethodCallIgnored
        folder.mkdirs();
      }
      if (folder.exists() && !folder.isDirectory()) {
        //noinspection ResultOfMethodCallIgnored
        folder.mkdirs();
      }
    }
    //create headers folder
    File headersFolder = IBuildConfigParserConstants.resolveDvtDataPath(project)
      .resolve("native.bridge")
      .resolve("headers")
      .toFile();
    if (!headersFolder.exists()) {
      //noinspection ResultOfMethodCallIgnored
      headersFolder.mkdirs();
    }
    if (headersFolder.exists() && !headersFolder.isDirectory()) {
      //noinspection ResultOfMethodCallIgnored
      headersFolder.mkdirs();
    }
    // Render the export methods
    List<String> exportMethodsHeaders = new ArrayList<>();
    List<String> exportMethods = new ArrayList<>();
    List<XDPICStubMethod> xdpicStubMethods = new ArrayList<>(exportStubs.values());
    // Test mode sorts by method name so that generated files are stable across runs; otherwise the
    // map's insertion order is kept.
    if (TestHelper.isTestMode()) {
      Collections.sort(xdpicStubMethods, (a,b)-> a.getMethodName().compareTo(b.getMethodName()));
    }
    for (XDPICStubMethod method : xdpicStubMethods) {
      try {
        exportMethods.add(method.generateImplementation());
        exportMethodsHeaders.add(method.generateHeader());
      } catch (Exception exception) {
        logCreationFailure(method.getRfFunction());
      }
    }

    // Each write that fails returns false at once, so the files after it in this method are not
    // written.
    if (
      devMode && !writeFile(
        XSystemCGenUtils.render(exportDpiCTemplate, Collections.singletonMap(methodsImplKey, exportMethods)),
        Paths.get("native.bridge", "bin", "stubs"),
        "dvt_dpic_exports.c")
    ) {
      return false;
    }

    if (
      !writeFile(
        XSystemCGenUtils.render(
          exportImportHeaderTemplate,
          Collections.singletonMap(methodsHeaderKey, exportMethodsHeaders)),
        Paths.get("native.bridge", "headers"),
        "dvt_dpic_exports.h")
    ) {
      return false;
    }
    // Render the import methods
    List<String> importMethodsHeaders = new ArrayList<>();
    List<String> importMethods = new ArrayList<>();
    List<String> importMethodsHeaderCmpStub = new ArrayList<>();
    // Import stubs also contribute case branches and stub-only headers; the import C template
    // receives the branches under branches and the bodies under methodsImpl.
    List<String> branches = new ArrayList<>();

    List<XDPICStubMethod> xdpicImportStubMethods = new ArrayList<>(importStubs.values());
    if (TestHelper.isTestMode()) {
      Collections.sort(xdpicImportStubMethods, (a,b)-> a.getMethodName().compareTo(b.getMethodName()));
    }
    for (XDPICStubMethod method : xdpicImportStubMethods) {
      try {
        importMethods.add(method.generateImplementation());
        importMethodsHeaders.add(method.generateHeader());
        branches.add(method.generateCaseBranch());
        importMethodsHeaderCmpStub.add(method.generateMethodStubHeader());
      } catch (Exception exception) {
        logCreationFailure(method.getRfFunction());
      }
    }

    if (
      devMode &&
        !writeFile(
          XSystemCGenUtils.render(importDpiCTemplate, Stream
            .of(new AbstractMap.SimpleEntry<>("branches", branches),
              new AbstractMap.SimpleEntry<>("methodsImpl", importMethods))
            .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue))),
          Paths.get("native.bridge", "bin", "stubs"),
          "dvt_dpic_imports.c")
    ) {
      return false;
    }

    if (
      !writeFile(
        XSystemCGenUtils.render(
          exportImportHeaderTemplate,
          Collections.singletonMap(methodsHeaderKey, importMethodsHeaders)),
        Paths.get("native.bridge", "headers"),
        "dvt_dpic_imports.h")
    ) {
      return false;
    }

    // The stub headers are rendered with the same header template, and the text is prefixed by an
    // include of cmp.h.
    if (
      devMode && !writeFile(

        "#include \"cmp.h\"" + System.lineSeparator() + XSystemCGenUtils.render(
          exportImportHeaderTemplate,
          Collections.singletonMap(methodsHeaderKey, importMethodsHeaderCmpStub)),
        Paths.get("native.bridge", "bin", "stubs"),
        "dvt_method_call_headers.h")
    ) {
      return false;
    }
    // Render the struct types
    List<String> structs = new ArrayList<>();
    List<String> rwHeaderStructs = new ArrayList<>();
    List<String> rwCStructs = new ArrayList<>();

    // Iterates in rfStructs order, so nested struct types come before the structs that contain
    // them.
    for (Map.Entry<String, XDPIStubStruct> entry : stubStructs.entrySet()) {
      XDPIStubStruct stubStruct = entry.getValue();
      try {
        structs.add(stubStruct.generateHeaderStruct());
        rwCStructs.add(stubStruct.generateRWStructCmpFunctions());
        rwHeaderStructs.add(stubStruct.generateRWStructCmpFunctionsHeader());
      } catch (Exception exception) {
        logCreationFailure(stubStruct.getRfStruct());
      }
    }

    if (
      !writeFile(
        XSystemCGenUtils.render(structTemplate, Collections.singletonMap("structs", structs)),
        Paths.get("native.bridge", "headers"),
        "dvt_dpic_types.h")
    ) {
      return false;
    }

    // Generate DPI-C types read/write utility functions
    if (devMode) {
      // The read and write helper sources and their header are written only in dev mode, both into
      // bin/stubs.
      if (
        !writeFile(
          XSystemCGenUtils.render(structRwCTemplate, Collections.singletonMap("rw_functions_impl", rwCStructs)),
          Paths.get("native.bridge", "bin", "stubs"),
          "dvt_dpic_types_utils.c")
      ) {
        return false;
      }
      if (
        !writeFile(
          XSystemCGenUtils.render(structRwHTemplate, Collections.singletonMap("rw_functions_headers", rwHeaderStructs)),
          Paths.get("native.bridge", "bin", "stubs"),
          "dvt_dpic_types_utils.h")
      ) {
        return false;
      }
    }
    return true;
  }

  private void logCreationFailure(IRfNamedElement element) {

    if (element == null) {
      return;
    }
    String errorString = DVTStringUtil.concat("Fail to create DPI-C equivalent of '",
      element.getName(),
      "'."
    );

    String path = null;
    int lineNo = 0;
    IRfDefElement expElement = element.getDeclaration();
    if (expElement != null) {
      final ParserPath parserPath = expElement.getParserPath();
      if (parserPath != null) {
        path = parserPath.path;
      }
      lineNo = expElement.getStartLine();
    }
    String fileString = DVTStringUtil.concat("    ",
      "[global init]",
      " at line ",
      lineNo > -1 ? lineNo : 0,
      " in ",
      path
    );


    DVTLogger.INSTANCE.logError(DVTStringUtil.concat(errorString, XUtils.getPathSeparator(errorString), System.lineSeparator(), fileString, "\n"));
  }

  /**
   * FileWriter opens without append, so each call replaces the file's contents, and
   * try-with-resources closes the writer even when writing fails. An IOException is logged and
   * returns false; an IllegalStateException from resolveOutputFile is not caught here and reaches
   * the caller.
   */
  private boolean writeFile(String s, Path dirsFromRoot, String fileName) {
    try (Writer fileWriter = new BufferedWriter(new FileWriter(resolveOutputFile(dirsFromRoot, fileName)))) {
      fileWriter.write(s);
    } catch (IOException e) {
      logError("Unable to serialize data in file " + dirsFromRoot);
      DVTLogger.INSTANCE.logError(e);
      return false;
    }
    return true;
  }

  /**
   * Fails only if native.bridge cannot be created or extraction throws an IOException.
   */
  private boolean copyNativeBinaries() {
    // before copying, ensure the native bridge folder exists
    File file = IBuildConfigParserConstants.resolveDvtDataPath(project)
      .resolve("native.bridge")
      .toFile();
    if (!file.exists()) {
      if (!file.mkdirs()) {
        return false;
      }
    }

    String nativePath = "/resources";

    // Joined with the platform separator; on Unix with use32Bit false this gives
    // /resources/native_bridge/bin64, which is extracted into native.bridge/bin.
    List<String> nativeFiles = Arrays.asList(nativePath, "native_bridge", use32Bit ? "bin32" : "bin64");

    Path libDestination = IBuildConfigParserConstants.resolveDvtDataPath(project)
      .resolve("native.bridge")
      .resolve("bin");

    try {
      JarUtils.extractResources(DVTStringUtil.joinIterable(nativeFiles, File.separator), XVlogDPICEngine.class, true, libDestination.toString(), true);
    } catch (IOException e) {
      DVTLogger.INSTANCE.logError(e);
      return false;
    }
    return true;
  }

  /**
   * Creates missing parent folders, then returns the existing regular file or a newly created
   * empty one. If the target exists as a folder, createNewFile returns false and an
   * IllegalStateException names the last segment of dirsFromRoot and the folder path.
   */
  protected File resolveOutputFile(Path dirsFromRoot, String fileName) throws IOException {
    Path path = IBuildConfigParserConstants.resolveDvtDataPath(project)
      .resolve(dirsFromRoot);
    // create intermediary folders
    File folder = path.toFile();
    if (!folder.exists() || !folder.isDirectory()) {
      //noinspection ResultOfMethodCallIgnored
      folder.mkdirs();
    }

    File file = path.resolve(fileName).toFile();
    if (file.exists() && file.isFile()) {
      return file;
    } else {
      if (file.createNewFile()) {
        return file;
      } else {
        throw new IllegalStateException("Unable to create file " + dirsFromRoot.getFileName().toString() + " at " + path.toString());
      }
    }
  }

  /**
   * Create the imported & exported stub methods & structs
   */
  private void collectStubMethods() {
    // Ids are assigned in order, first to every entry of projectImports and then to every entry of
    // projectExports. Each set must be non-empty, because iterator().next() throws otherwise.
    // Stubs are keyed by C method name, so two entries with the same C name leave only the later
    // stub.
    for (Map.Entry<String, Set<RfFunction>> entry : projectImports.entrySet()) {
      Set<RfFunction> methods = entry.getValue();
      RfFunction method = methods.iterator()
        .next();
      exportStubs.put(
        method.getCMethodName(),
        new XDPICExportStubMethod(
          method,
          mapReturnType(method),
          createArguments(method),
          project,
          nextSystemCId++));
    }

    for (Map.Entry<String, Set<RfFunction>> entry : projectExports.entrySet()) {
      Set<RfFunction> methods = entry.getValue();
      RfFunction method = methods.iterator()
        .next();
      importStubs.put(
        method.getCMethodName(),
        new XDPICImportStubMethod(
          method,
          mapReturnType(method),
          createArguments(method),
          project,
          nextSystemCId++));
    }

    // Runs after the method stubs, over every struct collected by registerStruct.
    for (Map.Entry<String, RfStruct> entry : rfStructs.entrySet()) {
      final String structName = entry.getKey();
      final RfStruct rfStructStruct = entry.getValue();

      final List<XDPIStubStructField> stubStructFields = new ArrayList<>();

      // The struct is created before its fields because each field holds a reference back to it;
      // the list it received is filled afterwards.
      final XDPIStubStruct stubStruct = new XDPIStubStruct(
        structName,
        rfStructStruct,
        stubStructFields);

      stubStructFields.addAll(
        rfStructStruct.getFields()
          .stream()
          .map(rfStructStructField -> {
            XAbstractCAPIType x = typeMapper.mapType(rfStructStructField);
            // A field whose type cannot be mapped is logged but is still added, with a null type.
            if (x == null) {
              logCreationFailure(rfStructStructField);
            }
            return new XDPIStubStructField(x, rfStructStructField.getName(), rfStructStructField, stubStruct);
          })
          .collect(Collectors.toList()));

      stubStructs.put(structName, stubStruct);
    }
  }

  private XAbstractCAPIType mapReturnType(IRfMethodElement m) {
    //tasks must return int
    if (m.isTask()) {
      return XCAPIIntScalar.getInstance();
    } else {
      // Functions map their declared return type through typeMapper, so struct returns get the
      // registered pointer type.
      return typeMapper.mapType(m);
    }
  }

  /**
   * Register all types used for create the methods to map to structs
   */
  private void registerArgumentStructs(Map<String, Set<RfFunction>> map) {
    // For each argument the alias is resolved, and for a computed list type the associated element
    // type is used instead, so a list of structs still registers the struct. The unresolved type
    // is kept to see whether the argument named the struct through a typedef, because that alias
    // drives naming. Each argument starts with a fresh set of scanned names.
    for (Set<RfFunction> methods : map.values()) {
      for (RfFunction m : methods) {
        for (IRfFieldElement f : m.getArguments()) {
          IRfNamedElement referredType = f.getResolvedType(true);
          IRfNamedElement thisType = IXDPICUtils.resolveTypeAlias(referredType);
          if (thisType instanceof RfComputedListType) {
            thisType = IXDVTDPICUtils.resolveAliasElement(((RfComputedListType) thisType).getAssociatedType());
          }
          if (thisType instanceof RfStruct) {
            RfStruct struct = (RfStruct) thisType;
            if (struct.isPackedBitStream()) { // if struct is packed bitsteam, than dpi should not be create
              continue;
            }
            RfTypeAlias alias = referredType instanceof RfTypeAlias ? (RfTypeAlias) referredType : null;
            final RfStructWrapper structWrapper = RfStructWrapper.fromMethodField(struct, m, f);
            registerStruct(structWrapper, alias, new HashSet<>());
          }
        }
      }
    }
  }

  /**
   * Naming rules: with an alias, the enclosing unit's name plus __ plus the alias name; without
   * one, the struct's own scope and alias name; with no alias name at all, the wrapper's path
   * name. For example, typedef pkt_t inside unit net gives net__pkt_t.
   */
  private void registerStruct(RfStructWrapper structWrapper, RfTypeAlias enclosingAlias, Set<String> scannedStructNames) {
    RfStruct struct = structWrapper.struct;

    IRfNamedElement enclosingElement = null;
    String scopeName = null;

    if (enclosingAlias != null) {
      enclosingElement = IXDPICUtils.findEnclosingUnit(enclosingAlias);
      scopeName = enclosingAlias.getName();
    } else {
      enclosingElement = struct.getEnclosingScope();
      scopeName = struct.getAliasName();
    }

    if (enclosingElement == null) {
      logError("Failed to compute enclosing element of struct '" + struct + "'");
      return;
    }
    String structName = null;
    if (scopeName == null) {
      structName = structWrapper.name;
    } else {
      final String enclosingName = enclosingElement.getName();
      structName = enclosingName + "__" + scopeName;
    }

    // The set is shared only within one argument's walk, and it stops a struct that reaches its
    // own name through its fields from recursing forever.
    if (scannedStructNames.contains(structName)) { // avoid recursive struct
      return;
    }
    scannedStructNames.add(structName);

    if (structName == null) {
      logError("Failed to compute name of struct '" + struct + "'");
      return;
    }

    // Nested struct fields are registered depth-first, before this struct is put into rfStructs,
    // which is why containers come after their members in the map.
    for (RfField field : struct.getFields()) {
      final IRfNamedElement referredType = field.getResolvedType(true);
      final IRfNamedElement fieldRfType = IXDPICUtils.resolveTypeAlias(referredType);

      if (!(fieldRfType instanceof RfStruct)) {
        continue;
      }
      if (((RfStruct) fieldRfType).isPackedBitStream()) { // packed bit streams are not supported
        continue;
      }
      RfTypeAlias alias = referredType instanceof RfTypeAlias ? (RfTypeAlias) referredType : null;
      final RfStructWrapper structWrapperForNested = RfStructWrapper.fromNestedField(structWrapper, (RfStruct) fieldRfType, field);
      registerStruct(structWrapperForNested, alias, scannedStructNames);
    }
    // The pointer type is registered under the alias when one was used, otherwise under the
    // struct's original element, so later lookups of arguments and fields of that type return the
    // pointer type.
    rfStructs.put(structName, struct);
    typeMapper.registerType(
      enclosingAlias != null ? enclosingAlias : struct.getOriginal(),
      XCAPIBaseType.createPointerType(scopeName, structName));
  }

  public void logError(String string) {
    DVTLogger.INSTANCE.logError(string);
  }

  public void logInfo(String string) {
    DVTLogger.INSTANCE.logInfo(string);
  }

  /**
   * Arguments keep their declaration order. An argument that is not an RfField throws
   * IllegalStateException, which ends stub collection and reaches generate's catch. An unmappable
   * type is logged, and the argument is still added with a null type.
   */
  private LinkedList<XDPIStubArgument> createArguments(RfFunction method) {
    LinkedList<XDPIStubArgument> args = new LinkedList<>();
    for (IRfNamedElement argument : method.getArguments()) {
      XAbstractCAPIType resolvedType;
      if (argument instanceof RfField) {
        RfField field = (RfField) argument;
        resolvedType = (typeMapper.mapType((IRfAssociatedTypeElement) field));
      } else {
        throw new IllegalStateException("Unknown evaluation of field " + argument.getName());
      }
      if (resolvedType == null) {
        logCreationFailure(argument);
      }
      args.add(new XDPIStubArgument(resolvedType, argument.getName(), (RfField) argument));
    }
    return args;
  }

  /**
   * Resets all the contents of the object
   */
  public void reset() {
    // Clears the collected data so that the next loadMethodMaps starts over; nextSystemCId and the
    // type mapper's registrations are left as they are.
    exportStubs.clear();
    importStubs.clear();
    projectExports.clear();
    projectImports.clear();
    stubStructs.clear();
    rfStructs.clear();
  }

  public int getSystemCId(IRfMethodElement method) {
    // Looks in importStubs first and then in exportStubs by C method name, and returns -1 when
    // neither holds the method.
    XDPICStubMethod xdpicStubMethod = importStubs.get(method.getCMethodName());
    if (xdpicStubMethod == null) {
      xdpicStubMethod = exportStubs.get(method.getCMethodName());
    }
    if (xdpicStubMethod == null) {
      return -1;
    }
    return xdpicStubMethod.getSystemCId();
  }

  /**
   * Sets whether already compiled stubs may be reused
   */
  public void setUseStubs(boolean useStubs) {
    this.useStubs = useStubs;
  }

  /**
   * Sets whether the engine runs for DPI debugging
   */
  public void setDebug(boolean debug) {
    this.debug = debug;
  }

  /**
   * Set bitness
   */
  public void setUse32Bit(boolean use32Bit) {
    this.use32Bit = use32Bit;
  }

  // <editor-fold defaultstate="collapsed" desc="getters and setters">
  public XVlogDPICTypeMapperManager getTypeMapper() {
    return typeMapper;
  }

  public int getNextSystemCId() {
    return nextSystemCId;
  }

  /**
   * Only affects stubs created after the call; existing stubs keep their ids.
   */
  public void setNextSystemCId(int nextSystemCId) {
    this.nextSystemCId = nextSystemCId;
  }

  public Map<String, XDPICStubMethod> getExportStubs() {
    return exportStubs;
  }

  public Map<String, XDPICStubMethod> getImportStubs() {
    return importStubs;
  }

  public Map<String, XDPIStubStruct> getStubStructs() {
    return stubStructs;
  }
  // </editor-fold>
}
