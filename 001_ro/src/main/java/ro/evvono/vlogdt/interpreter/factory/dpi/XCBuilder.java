/*
 * Turns the project's build-configuration invocations into a generated Makefile and runs make on
 * it, sending the output to the core factory's console. build first checks whether native
 * compilation is disabled. Then prepareMakefile writes the Makefile under the dvt data folder's
 * native.bridge/bin and runs make clean first when the old content differs. Finally make runs in
 * the project location while waitForProcess polls for cancellation. Every invocation with C/C++
 * sources becomes its own section of object rules plus one libdvt_i<id>.so rule, and the top
 * template joins these sections. listSharedObjects later reads the built .so files back from the
 * objs folder.
 */
package ro.evvono.vlogdt.interpreter.factory.dpi;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigProperty;
import ro.evvono.dvt.buildconfig.Cflags;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.buildconfig.Invocation;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.vlogdt.interpreter.factory.XVlogValueHolderFactory;
import ro.evvono.vlogdt.interpreter.factory.systemc.XSystemCGenUtils;

/**
 * Builds the C/C++ native code.
 *
 * <ul>
 * <li>Generates a Makefile (dvt_makefile.ftl) and runs make on it.
 * <li>For each invocation generates a sub-makefile section
 * (dvt_makefile_invocation.ftl) that builds its own shared object.
 * </ul>
 */
public class XCBuilder {

    public static final String MAKEFILE_NAME = "Makefile";
    private static final String MAKEFILE_TEMPLATE = "dvt_makefile.ftl";
    private static final String DATA_KEY = "dvt_data";
    private static final String GCC_KEY = "gcc";
    private static final String GPP_KEY = "gpp";
    private static final String INVOCATIONS_KEY = "invocations";
    private static final String INVOCATION_NAMES_KEY = "invocation_names";
    private static final String GLOBAL_CFLAGS_KEY = "dvt_global_cflags";
    private static final String GLOBAL_CPPFLAGS_KEY = "dvt_global_cppflags";

    private static final String INVOCATION_TEMPLATE = "dvt_makefile_invocation.ftl";
    private static final String CFLAGS_KEY = "cflags";
    private static final String SHARED_OBJECT_RULE_KEY = "shared_object_rule";
    private static final String OBJECT_RULES_KEY = "object_rules";
    private static final String INV_ID_KEY = "inv_id";

    private static final String OBJECT_RULE_TEMPLATE = "dvt_makefile_rule_o.ftl";

    private static final String SHARED_OBJECT_RULE_TEMPLATE = "dvt_makefile_rule_so.ftl";
    private static final String TARGET_KEY = "target";
    private static final String DEPS_KEY = "deps";
    private static final String IS_CPP_KEY = "is_cpp";

    /**
     * Object names join the base name, this suffix, the invocation id and a duplicate count, e.g.
     * "dpi_cc_i2_1.o".
     */
    private static final String INVOCATION_SUFFIX = "_i";
    /**
     * With id 3 the shared object is named "libdvt_i3.so".
     */
    private static final String LIBRARY_PREFIX = "libdvt_i";
    private static final String SO_EXTENSION = ".so";
    private static final String O_EXTENSION = ".o";

    /**
     * Matches the last dot and the word characters after it, so "dpi.cc" yields the group "cc".
     */
    private static final Pattern EXTENSION_PATTERN = Pattern.compile("\\.(\\w+)$");
    /**
     * The check is case-sensitive, so "C" and "H" count as C++ while "c" and "h" do not.
     */
    private static final List<String> CPP_EXTENSIONS = List.of("ii", "cc", "cp", "cxx", "cpp", "CPP", "c++", "C", "hh",
            "H", "hp", "hxx", "hpp", "HPP", "h++", "tcc");

    private final IProject project;
    private final XVlogValueHolderFactory valueHolderFactory;

    public XCBuilder(IProject project, XVlogValueHolderFactory valueHolderFactory) {
        this.project = project;
        this.valueHolderFactory = valueHolderFactory;
    }

    /**
     * A true result means nothing failed, which includes the case where native compilation is
     * disabled and nothing runs.
     */
    public boolean build() {
        if (isBuildSkipped())
            return true;

        Path makefilePath = prepareMakefile();
        // A null path means no invocation had sources or the Makefile could not be written, and
        // both cases report failure here.
        if (makefilePath == null)
            return false;

        try {
            valueHolderFactory.getCoreFactory().printMessage("*** C/C++ build ***" + System.lineSeparator());

            // make runs with the project location as its working directory and reads the Makefile
            // from makefilePath.
            Process builder = new ProcessBuilder("make", "-f", makefilePath.toString())
                    .directory(project.getLocation().toFile()).start();

            // Both stdout and stderr go to printMessage, so compiler diagnostics appear as
            // ordinary messages. Only the final failure line goes through printError.
            DVTUtilsCommon.INSTANCE.attachOutputConsumers(builder,
                    l -> valueHolderFactory.getCoreFactory().printMessage(l + System.lineSeparator()),
                    l -> valueHolderFactory.getCoreFactory().printMessage(l + System.lineSeparator()));

            // Blocks until make exits, checking for build cancellation every second.
            int exitCode = waitForProcess(builder);
            if (exitCode == 0)
                return true;

            valueHolderFactory.getCoreFactory().printError("C/C++ compilation failed" + System.lineSeparator());
            return false;
        } catch (IOException | InterruptedException e) {
            // Interruption and I/O errors are logged and reported as a failed build.
            DVTLogger.INSTANCE.logError(e);
            return false;
        }
    }

    /**
     * Ensure that a Makefile exists in the correct location.
     *
     * <ul>
     * <li>If it exists but is different from the generated Makefile, the old one is
     * cleaned using make clean before overwriting it.
     * <li>If it is identical or missing, it is overwritten, without running make
     * clean.
     * <li>If "makefile only build" is chosen the existing Makefile is used as is,
     * without cleaning or overwriting it.
     * </ul>
     *
     * @return the path to the Makefile ready for compilation or null if there is
     *         nothing to build or an error occurs.
     */
    private Path prepareMakefile() {
        Path makefilePath = IBuildConfigParserConstants.resolveDvtDataPath(project).resolve("native.bridge").resolve("bin")
                .resolve(MAKEFILE_NAME);
        // In makefile-only mode the path is returned without generating, cleaning or checking that
        // the file exists.
        if (isMakefileOnly())
            return makefilePath;

        String newContent = generateMakefile();
        if (newContent == null)
            return null;
        try {
            // The whole file text is compared. make clean runs with the old Makefile so its rules
            // remove the old outputs before the file is replaced. The exit code of clean is not
            // checked.
            if (Files.exists(makefilePath) && !Files.readString(makefilePath).equals(newContent)) {
                Process cleaner = new ProcessBuilder("make", "-f", makefilePath.toString(), "clean")
                        .directory(project.getLocation().toFile()).start();
                DVTUtilsCommon.INSTANCE.attachOutputConsumers(cleaner,
                        line -> valueHolderFactory.getCoreFactory().printMessage(line + System.lineSeparator()),
                        line -> valueHolderFactory.getCoreFactory().printMessage(line + System.lineSeparator()));
                waitForProcess(cleaner);
            }
            // Creates native.bridge/bin on the first run so the write does not fail.
            Files.createDirectories(makefilePath.getParent());
            // TRUNCATE_EXISTING keeps a shorter new Makefile from leaving old trailing bytes
            // behind.
            Files.writeString(makefilePath, newContent, StandardOpenOption.CREATE, StandardOpenOption.WRITE,
                    StandardOpenOption.TRUNCATE_EXISTING);
            return makefilePath;
        } catch (IOException | InterruptedException e) {
            DVTLogger.INSTANCE.logError(e);
        }
        return null;
    }

    /**
     * Uses the same test as generateMakefile: an invocation counts only if it still has sources
     * after the uvm_dpi.cc filter.
     */
    public boolean hasBuildableInvocations() {
        if (isBuildSkipped())
            return false;
        for (Invocation inv : BuildConfigManager.getInvocations(project))
            if (!collectSources(inv).isEmpty())
                return true;
        return false;
    }

    private boolean isBuildSkipped() {
        return BuildConfigManager.isNativeCompilationDisabled(project);
    }

    private boolean isMakefileOnly() {
        return BuildConfigManager.isNativeNoGenEnabled(project);
    }

    /**
     * checkBuildCanceled runs before the first wait and again after each second the process is
     * still alive. This lets the guardian cut a long build short instead of blocking until make
     * ends.
     */
    private Integer waitForProcess(Process process) throws InterruptedException {
        IHidEvaluationGuardian guardian = valueHolderFactory.getCoreFactory().getGuardian(false);
        do {
            guardian.checkBuildCanceled();
        } while (!process.waitFor(1, TimeUnit.SECONDS));

        return process.exitValue();
    }

    private String generateMakefile() {
        Path dvtData = IBuildConfigParserConstants.resolveDvtDataPath(project);

        List<String> invTemplates = new ArrayList<>();
        List<String> items = new ArrayList<>();
        // invId rises for every invocation, including those without sources, so ids follow each
        // invocation's position. If invocation 2 has no sources, the names are libdvt_i1.so and
        // libdvt_i3.so.
        int invId = 1;
        for (Invocation inv : BuildConfigManager.getInvocations(project)) {
            String rendered = generateInvocationRules(inv, invId);
            if (rendered != null && !rendered.isEmpty()) {
                invTemplates.add(rendered);
                items.add(sharedObjectName(invId));
            }
            invId++;
        }

        // With nothing to build, null tells prepareMakefile to return no path.
        if (items.isEmpty())
            return null;

        String gcc = BuildConfigManager.getCflagsC(project);
        String gpp = BuildConfigManager.getCppCompiler(project);

        // The top template receives the data path, the two compiler settings, the rendered
        // invocation sections, their library names and the global flags.
        Map<String, Object> data = new HashMap<>();
        data.put(DATA_KEY, dvtData);
        data.put(GCC_KEY, gcc);
        data.put(GPP_KEY, gpp);
        data.put(INVOCATIONS_KEY, invTemplates);
        data.put(INVOCATION_NAMES_KEY, items);
        data.put(GLOBAL_CFLAGS_KEY, getGlobalCflags());
        data.put(GLOBAL_CPPFLAGS_KEY, getGlobalCppflags());

        return XSystemCGenUtils.render(MAKEFILE_TEMPLATE, data);
    }

    private String generateInvocationRules(Invocation inv, int invId) {
        List<String> sources = collectSources(inv);
        var invState = inv.getState();
        Cflags cflags = invState.fCflags;

        // If any source has a C++ extension, the shared-object rule for this invocation gets
        // is_cpp set to true.
        boolean isCpp = sources.stream().anyMatch(XCBuilder::isCppSource);

        if (sources.isEmpty())
            return null;
        // Keys are full source paths in configuration order, and values tell apart sources that
        // share a base name.
        Map<String, Integer> counts = countByBaseName(sources);

        Map<String, Object> data = new HashMap<>();
        data.put(CFLAGS_KEY, cflags.recreateFlags());
        data.put(OBJECT_RULES_KEY, buildObjectRules(invId, counts));
        data.put(SHARED_OBJECT_RULE_KEY, buildSharedObjectRule(invId, counts, isCpp));
        data.put(INV_ID_KEY, invId);
        return XSystemCGenUtils.render(INVOCATION_TEMPLATE, data);
    }

    /**
     * Sources keep the order of the invocation's CPP language properties.
     */
    private List<String> collectSources(Invocation inv) {
        boolean dvtUvmInUse = BuildConfigManager.isNativeJimplUvmEnabled(project);
        List<String> sources = new ArrayList<>();
        for (BuildConfigProperty bcp : BuildConfigManager.getLanguageProperties(inv, LanguageKind.CPP)) {
            String prop = bcp.getValue();

            // skip the uvm_dpi.cc added by the UVM top specification when DVT's own UVM is in use
            boolean skip = dvtUvmInUse &&
                    prop.endsWith("/uvm_dpi.cc") &&
                    bcp.hasAttribute("ATTRIBUTE_UVM_TOP_SPECIFICATION");
            if (!skip)
                sources.add(prop);
        }
        return sources;
    }

    private String getGlobalCflags() {
        // The "-m32 " prefix keeps its trailing space so it stays separate from the arguments that
        // follow.
        String list = BuildConfigManager.is32BitEnabled(project) ? "-m32 " : "";
        return list + BuildConfigManager.getGccArgs(project);
    }

    private String getGlobalCppflags() {
        String list = BuildConfigManager.is32BitEnabled(project) ? "-m32 " : "";
        return list + BuildConfigManager.getGlobalCppflags(project);
    }

    /**
     * The shared object depends on every object of the invocation, in the same order as counts.
     */
    private static String buildSharedObjectRule(int suffix, Map<String, Integer> counts, boolean cpp) {
        List<String> objectNames = counts.entrySet().stream()
                .map(e -> objectName(e.getKey(), e.getValue(), suffix))
                .collect(Collectors.toList());

        return buildRule(sharedObjectName(suffix), objectNames, suffix, true, cpp);
    }

    /**
     * Builds one object rule per source, and each rule depends only on its own source file. The
     * C++ flag is decided per file.
     */
    private static List<String> buildObjectRules(int suffix, Map<String, Integer> counts) {
        return counts.entrySet().stream()
                .map(e -> buildRule(objectName(e.getKey(), e.getValue(), suffix), List.of(e.getKey()), suffix, false,
                        isCppSource(e.getKey())))
                .collect(Collectors.toList());
    }

    private static String buildRule(String target, List<String> sources, int suffix, boolean isShared,
            boolean isCpp) {
        Map<String, Object> data = new HashMap<>();
        data.put(TARGET_KEY, target);
        data.put(DEPS_KEY, sources);
        data.put(INV_ID_KEY, suffix);
        data.put(IS_CPP_KEY, isCpp);
        return XSystemCGenUtils.render(isShared ? SHARED_OBJECT_RULE_TEMPLATE : OBJECT_RULE_TEMPLATE, data);
    }

    private static boolean isCppSource(String sourceFile) {
        // A file with no extension yields an empty extension, so it is treated as C.
        return CPP_EXTENSIONS.contains(FilenameUtils.getExtension(sourceFile));
    }

    private static String sharedObjectName(int suffix) {
        return LIBRARY_PREFIX + suffix + SO_EXTENSION;
    }

    /**
     * For "src/dpi.cc" with count 1 in invocation 2, the result is "dpi_cc_i2_1.o".
     */
    private static String objectName(String source, int count, int suffix) {
        String sourceBase = baseNameOf(source);
        return sourceBase + INVOCATION_SUFFIX + suffix + "_" + count + O_EXTENSION;
    }

    /**
     * Numbers sources by shared base name so object files do not collide. "a/util.c" and
     * "b/util.c" get 1 and 2, giving util_c_i1_1.o and util_c_i1_2.o, while "util.cc" stays
     * separate because the extension is kept.
     */
    private static Map<String, Integer> countByBaseName(List<String> sources) {
        Map<String, Integer> result = new LinkedHashMap<>();
        Map<String, Integer> index = new HashMap<>();
        for (String source : sources) {
            // A path listed twice is stored again with the higher count but keeps its first
            // position in the LinkedHashMap.
            result.put(source, index.compute(baseNameOf(source), (k, v) -> v == null ? 1 : v + 1));
        }
        return result;
    }

    private static String baseNameOf(String filePath) {
        String fileName = Path.of(filePath).getFileName().toString();
        // Drops the directories and swaps the last extension dot for an underscore, turning
        // "dir/dpi.cc" into "dpi_cc".
        return EXTENSION_PATTERN.matcher(fileName).replaceFirst("_$1");
    }

    /**
     * Lists only the direct entries of the objs folder that end in ".so". A missing folder or
     * other I/O error is logged and gives an empty list.
     */
    public List<String> listSharedObjects() {
        try (var stream = Files.list(IBuildConfigParserConstants.resolveDvtDataPath(project).resolve("native.bridge")
                .resolve("bin").resolve("objs"))) {
            return stream
                    .filter(p -> p.getFileName().toString().endsWith(".so"))
                    .map(Path::toString)
                    .collect(Collectors.toList());
        } catch (IOException e) {
            DVTLogger.INSTANCE.logError(e);
        }
        return List.of();
    }
}
