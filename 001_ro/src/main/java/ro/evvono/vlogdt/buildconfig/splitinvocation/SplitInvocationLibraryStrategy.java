/*
 * Collects the files pulled in through generated library include files and turns them into a
 * separate library compile step. onFileStart gathers those files and the files they include in
 * turn. matchesInvocation keeps library-search options from the original invocation,
 * buildInvocation writes them into a prepend file for the last pending pair, and reset drops them.
 * buildRemainder copies undeclared definitions of the gathered files into glue sources, records
 * which element names each invocation compiles, and writes element and macro files into the split
 * config directory. It then returns the text of the library invocation.
 */
package ro.evvono.vlogdt.buildconfig.splitinvocation;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

import ro.evvono.dvt.buildconfig.splitinvocation.SplitInvocationUtils;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTPair;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.parser.VlogFileInstance;
import ro.evvono.vlogdt.parser.VlogMacroInfo;

class SplitInvocationLibraryStrategy implements SplitInvocationStrategy {
    private static final String LIBRARY_LABEL = "LIBRARY FILES";

    private static final String LIBRARY_FILE_PREFIX = "glue_library_file_";
    private static final String LIBRARY_FOLDER_PREFIX = "glue_library_folder_";
    private static final String LIBRARY_PREPEND_PREFIX = "glue_library_prepend_";

    private static final Pattern VERILOG_FILE_PATTERN = Pattern.compile("-v\\s.+");
    private static final Pattern Y_FILE_PATTERN = Pattern.compile("-y\\s.+");
    private static final Pattern PLUS_LIBEXT_PATTERN = Pattern.compile("\\+libext(\\+\\..+)+");
    private static final Pattern LIBEXT_PATTERN = Pattern.compile("-libext\\s\\..+(,\\..+)*");

    private RfProject project;

    /**
     * Maps an original invocation number to a range of ids that starts at the key and holds value
     * ids; e.g. (3, 2) covers ids 3 and 4.
     */
    private Map<Integer, DVTPair<Integer, Integer>> invocationRanges;

    /**
     * Insertion-ordered, so buildRemainder visits library files in the order they were started.
     */
    private Set<VlogFileInstance> libraryInstances;

    /**
     * Lines of the library invocation: canonical paths of files included directly by a library
     * include file, plus each glue file path the first time that file is created.
     */
    private List<String> libraryPaths;

    /**
     * Null until the first matching option arrives; reset sets it back to null.
     */
    private List<String> prependedOptions;

    public SplitInvocationLibraryStrategy(RfProject project, Map<Integer, DVTPair<Integer, Integer>> invocationRanges) {
        this.project = project;
        this.invocationRanges = invocationRanges;
        this.libraryInstances = new LinkedHashSet<>();
        this.libraryPaths = new ArrayList<>();
    }

    @Override
    public boolean processPath(ParserPath path, OriginalInvocationState state) throws Exception {
        return false;
    }

    @Override
    public boolean isSplitFile(VlogFileInstance file) {
        return true;
    }

    @Override
    public void beginPath(ParserPath path) {
        // do nothing
    }

    @Override
    public void appendSplitHeader(StringBuilder invocationBuilder) {
        // do nothing
    }

    @Override
    public void onFileEnd(VlogFileInstance file) {
        // do nothing
    }

    @Override
    public void endPath(ParserPath path) {
        // do nothing
    }

    @Override
    public boolean shouldSplitFile(VlogFileInstance file) {
        return false;
    }

    @Override
    public void onFileStart(VlogFileInstance file) {
        IDVTFileInstance includingInstance = file.getIncludingInstance();

        if (!(includingInstance instanceof VlogFileInstance)) {
            return;
        }

        String shortFileName = ((VlogFileInstance) includingInstance).getShortFileName();
        if (shortFileName == null) {
            return;
        }

        // A file joins when its includer is a generated __vlog__ .libfile or is already in the
        // set, so nested includes are gathered too, provided the includer was started first.
        if ((shortFileName.startsWith("__vlog__") && shortFileName.endsWith(".libfile")) ||
            libraryInstances.contains(includingInstance)) {
            libraryInstances.add(file);
        }
    }

    @Override
    public boolean matchesInvocation(String option, int line) {
        // An option must match as a whole, e.g. "-v lib.v", "-y dir", "+libext+.v+.sv" or "-libext
        // .v"; anything else returns false and is not kept.
        if (!VERILOG_FILE_PATTERN.matcher(option).matches() && !Y_FILE_PATTERN.matcher(option).matches()) {
            if (!PLUS_LIBEXT_PATTERN.matcher(option).matches() && !LIBEXT_PATTERN.matcher(option).matches()) {
                return false;
            }
        }

        if (prependedOptions == null) {
            prependedOptions = new ArrayList<>();
        }
        prependedOptions.add(option);
        return true;
    }

    @Override
    public StringBuilder buildInvocation(OriginalInvocationState state, int endInvocationId) throws Exception {
        int beginIndex = state.index;
        int endIndex = state.pendingPairs.size();
        StringBuilder splitInvocation = new StringBuilder();

        // Only the call ending at the last pending pair writes a prepend file; earlier calls, and
        // calls with no kept options, return an empty builder.
        if (endInvocationId != (endIndex - 1) || prependedOptions == null || prependedOptions.isEmpty()) {
            return splitInvocation;
        }

        StringBuilder prependText = new StringBuilder();
        prependedOptions.forEach(option -> {
            prependText.append(option);
            prependText.append("\n");
        });

        Path configDir = SplitInvocationUtils.getSplitConfigDir(project.getProject());
        // The name comes from the state's start index, e.g. index 2 gives
        // glue_library_prepend_2.f, holding one kept option per line. Files.newBufferedWriter
        // replaces any earlier content.
        String fileName = new StringBuilder(LIBRARY_PREPEND_PREFIX).append(beginIndex).append(".f").toString();
        Path prependFile = Paths.get(configDir.toAbsolutePath().toString(), fileName);

        try (BufferedWriter writer = Files.newBufferedWriter(prependFile)) {
            writer.write(prependText.toString());
            writer.newLine();
        }

        splitInvocation.append("-f ").append(prependFile.toAbsolutePath().toString()).append("\n");
        return splitInvocation;
    }

    @Override
    public void reset() {
        prependedOptions = null;
    }

    @Override
    public boolean hasPendingInvocations() {
        // Pending when a file without an undeclared list was included directly by a library
        // include file, or when a file lists more than one undeclared element. A single element is
        // skipped by buildRemainder as well.
        for (VlogFileInstance instance: libraryInstances) {
            List<String> undeclaredElements = instance.getUndeclaredElements();

            if (undeclaredElements == null) {
                String shortFileName = ((VlogFileInstance) instance.getIncludingInstance()).getShortFileName();

                if (shortFileName.startsWith("__vlog__") && shortFileName.endsWith(".libfile")) {
                    return true;
                }
            } else if (undeclaredElements.size() > 1) {
                return true;
            }
        }
        return false;
    }

    @Override
    public StringBuilder buildRemainder() throws Exception {
        StringBuilder invocationText = new StringBuilder();
        String semanticScopeName = null;
        String tool = null;
        Set<String> glueLibraryFiles = new TreeSet<>();
        Map<String, Integer> libFolderMap = new HashMap<>();
        Map<String, Integer> libFileMap = new HashMap<>();
        Map<Integer, List<String>> compiledLibraryElements = new HashMap<>();

        SplitInvocationUtils.writeLibraryChecksums(project.getProject());

        for (VlogFileInstance glueFile: libraryInstances) {
            int originalId = glueFile.getInvocNumber();
            // Element names found for this file are recorded for every id in this range.
            DVTPair<Integer, Integer> invocationRange = invocationRanges.get(originalId);

            // The scope name and tool of the first gathered file serve the whole library
            // invocation.
            if (semanticScopeName == null) {
                semanticScopeName = glueFile.getSemanticScope().getName();
            }

            if (tool == null) {
                tool = glueFile.getToolCompat().toString();
            }

            String fileName = new StringBuilder("glue_prepend_").append(glueFile.getInvocNumber()).append(".f")
                .toString();
            Path prependFile = Paths.get(SplitInvocationUtils.getSplitConfigDir(project.getProject())
                .toAbsolutePath().toString(), fileName);

            // Only prepend files already on disk are referenced. The sorted set drops the
            // duplicate lines that arise when several files share an invocation number.
            if (Files.exists(prependFile)) {
                glueLibraryFiles.add(new StringBuilder("-f ").append(prependFile.toAbsolutePath().toString())
                    .append("\n").toString());
            }

            Set<String> undeclaredElements = glueFile.getUndeclaredElements() == null ?
                null : new HashSet<>(glueFile.getUndeclaredElements());
            String parserPath = glueFile.getParserPath().getCanonicalPath();

            if (undeclaredElements != null) {
                // Under VCS -y handling, the files of one folder share a glue file; otherwise each
                // source file gets its own. Ids are 1-based in first-seen order, e.g. files in /a,
                // /a and /b get folder ids 1, 1 and 2.
                if (glueFile.getIsVcsModeForMinusY()) {
                    if (undeclaredElements.size() == 1) {
                        continue;
                    }

                    String folderPath = Paths.get(parserPath).getParent().toString();
                    Integer folderId = libFolderMap.get(folderPath);

                    if (folderId == null) {
                        folderId = libFolderMap.size() + 1;
                        libFolderMap.put(folderPath, folderId);
                    }

                    appendInstanceElements(glueFile, undeclaredElements, folderId, false, compiledLibraryElements,
                        invocationRange);
                } else {
                    if (undeclaredElements.size() == 1) {
                        continue;
                    }

                    Integer fileId = libFileMap.get(parserPath);

                    if (fileId == null) {
                        fileId = libFileMap.size() + 1;
                        libFileMap.put(parserPath, fileId);
                    }

                    appendInstanceElements(glueFile, undeclaredElements, fileId, true, compiledLibraryElements,
                        invocationRange);
                }
            } else {
                // A file without an undeclared list is compiled as it is. A direct include of a
                // library file is listed by path, and each top-level definition name is recorded
                // for its range.
                String includingFileName = ((VlogFileInstance) glueFile.getIncludingInstance()).getShortFileName();

                if (includingFileName.startsWith("__vlog__") && includingFileName.endsWith(".libfile")) {
                    libraryPaths.add(parserPath);
                }

                RfFileDef fileDef = project.getFileDefUsingParserPath(glueFile.getParserPath());

                if (fileDef == null) {
                    continue;
                }

                Collection<RfDefElement> fileDefChildren = fileDef.getChildren();

                if (fileDefChildren == null) {
                    continue;
                }

                for (RfDefElement child: fileDefChildren) {
                    String elementName = child.getName();

                    // With range (3, 2), each name is added to the lists of ids 3 and 4, and a
                    // list is created on first use.
                    for (int invocation = invocationRange.getKey(); invocation < invocationRange.getKey() +
                        invocationRange.getValue(); invocation++) {
                        if (compiledLibraryElements.get(invocation) == null) {
                            compiledLibraryElements.put(invocation, new ArrayList<>());
                        }
                        compiledLibraryElements.get(invocation).add(elementName);
                    }
                }
            }
        }

        SplitInvocationUtils.getSplitConfigDir(project.getProject());
        VlogSplitInvocationUtilsCommon.writeInvocationMap(project.getProject(), invocationRanges);
        VlogSplitInvocationUtilsCommon.writeElementsFile(project.getProject(), compiledLibraryElements,
            "glue_compiled_library_elements");

        // write undeclared elements
        Map<Integer, List<String>> undeclaredElements = expandToInvocationRanges(VlogSplitInvocationUtilsCommon
            .getCompiledElements());
        VlogSplitInvocationUtilsCommon.writeElementsFile(project.getProject(), undeclaredElements,
            "glue_undeclared_elements");

        // write unresolved elements
        Map<Integer, List<String>> unresolvedElements = expandToInvocationRanges(VlogSplitInvocationUtilsCommon
            .getRequiredElements());
        VlogSplitInvocationUtilsCommon.writeElementsFile(project.getProject(), unresolvedElements,
            "glue_unresolved_elements");

        // With no library paths the result is empty, though the element files above are already
        // written.
        if (libraryPaths == null || libraryPaths.isEmpty()) {
            return invocationText;
        }

        invocationText.append("+dvt_init");
        // The first line is +dvt_init, extended with +tool unless the tool is null or dvt.
        if (tool != null && !tool.equals("dvt")) {
            invocationText.append("+").append(tool).append("\n");
        } else {
            invocationText.append("\n");
        }

        // set header
        invocationText.append("// --- ").append(LIBRARY_LABEL).append(" INVOCATION --- ").append("\n");

        // A -work line appears only for a scope other than the default work library.
        if (semanticScopeName != null && !semanticScopeName.equals("work")) {
            invocationText.append("-work ").append(semanticScopeName).append("\n");
        }

        // The sorted prepend -f lines come next, then the macro file path if any macro was
        // written, then the library paths, and a blank line closes the text.
        glueLibraryFiles.stream().forEach(invocationText::append);

        String macroFile = buildMacroProjectFile();
        if (macroFile != null) {
            invocationText.append(macroFile).append("\n");
        }

        // write library paths
        for (String libraryPath: libraryPaths) {
            invocationText.append(libraryPath).append("\n");
        }

        invocationText.append("\n");

        return invocationText;
    }

    /**
     * Appends to the glue file chosen by glueFile and glueFileDupId. The instance's macros that
     * are not visible from the top file instance go first, then a header with the original path,
     * then the source lines of each top-level definition named in undeclaredElements. Each copied
     * name is recorded for every id in the range. Returns without writing when the file has no
     * definition or no children.
     */
    private void appendInstanceElements(final VlogFileInstance instance, final Set<String> undeclaredElements,
                                        final Integer glueFileDupId, final boolean glueFile,
                                        final Map<Integer, List<String>> compiledLibraryElements,
                                        final DVTPair<Integer, Integer> invocationRange) throws IOException {

        RfFileDef fileDef = project.getFileDefUsingParserPath(instance.getParserPath());
        if (fileDef == null) {
            return;
        }

        Collection<RfDefElement> children = fileDef.getChildren();
        if (children == null) {
            return;
        }

        Path configDir = SplitInvocationUtils.getSplitConfigDir(project.getProject());
        String glueFileBaseName = glueFile ? LIBRARY_FILE_PREFIX + glueFileDupId + ".v" :
            LIBRARY_FOLDER_PREFIX + glueFileDupId + ".v";

        Path glueFilePath = Paths.get(configDir.toString(), glueFileBaseName);
        boolean fileExists = Files.exists(glueFilePath);
        // A glue file is listed only when first created, so a file shared by several instances
        // appears once and later calls append to it.
        if (!fileExists) {
            libraryPaths.add(glueFilePath.toString());
        }

        Path pathToCopyFrom = Paths.get(instance.getParserPath().getCanonicalPath());
        List<VlogMacroInfo> macros = new ArrayList<>();
        instance.getDefinesInFile(macros);
        for (VlogMacroInfo macro: macros) {
            if (VlogSplitInvocationUtilsCommon.isMacroVisibleIn(macro, project.getPreprocessingTable()
                .getTopFileInstance())) {
                continue;
            }
            copyLines(pathToCopyFrom, glueFilePath, macro.getLine(), macro.getEndLine(), false);
        }

        // header naming the original file, separated from any copied macros
        String beforeWhitespaces = macros.isEmpty() ? "" : "\n";
        appendLine(glueFilePath, beforeWhitespaces + "// Original file: " + instance.getParserPath()
            .getCanonicalPath());

        for (RfDefElement child: children) {
            if (undeclaredElements.contains(child.getName())) {
                // Lines are taken from the definition's start and end lines, and a blank line
                // follows each copied definition.
                copyLines(pathToCopyFrom, glueFilePath, child.getStartLine(), child.getEndLine(), true);

                for (int invocation = invocationRange.getKey(); invocation < invocationRange.getKey() +
                    invocationRange.getValue(); invocation++) {
                    if (compiledLibraryElements.get(invocation) == null) {
                        compiledLibraryElements.put(invocation, new ArrayList<>());
                    }
                    compiledLibraryElements.get(invocation).add(child.getName());
                }
            }
        }
    }

    private void copyLines(final Path pathToCopyFrom, final Path pathToCopyTo, final int startLine, final int endLine,
                           final boolean appendNewLine) throws IOException {
        try (BufferedReader reader = Files.newBufferedReader(pathToCopyFrom);
             BufferedWriter writer = Files.newBufferedWriter(pathToCopyTo, StandardCharsets.UTF_8,
                 StandardOpenOption.CREATE, StandardOpenOption.APPEND)) {

            String line;
            int lineNumber = 1;
            while ((line = reader.readLine()) != null) {
                if (lineNumber >= startLine && lineNumber <= endLine) {
                    writer.write(line);
                    writer.newLine();
                }
                if (lineNumber > endLine) {
                    break;
                }
                ++lineNumber;
            }

            if (appendNewLine) {
                writer.newLine();
            }
        }
    }

    /**
     * Null input gives null. Otherwise each original invocation's list is put under every id of
     * its range, with one list object shared by all of them, e.g. invocation 1 with range (5, 3)
     * fills keys 5, 6 and 7.
     */
    private Map<Integer, List<String>> expandToInvocationRanges(final Map<Integer, List<String>> elements) {
        if (elements == null) {
            return null;
        }

        Map<Integer, List<String>> result = new HashMap<>();

        for (Map.Entry<Integer, List<String>> entry: elements.entrySet()) {
            int invocation = entry.getKey();
            List<String> compiledElements = entry.getValue();

            for (int i = invocationRanges.get(invocation).getKey(); i < invocationRanges.get(invocation).getKey() +
                invocationRanges.get(invocation).getValue(); i++) {
                result.put(i, compiledElements);
            }
        }

        return result;
    }

    /**
     * Keeps define directives for macros that are not visible from the top file instance, are not
     * ifndef guards, and appear in the shared macro infos. It writes them to glue_macro_project.v,
     * replacing earlier content, and returns that file's absolute path. When no macro qualifies,
     * it returns null and writes nothing.
     */
    private String buildMacroProjectFile() throws IOException {
        List<VlogMacroInfo> allMacros = project.getAllMacros();
        VlogFileInstance topInstance = project.getPreprocessingTable().getTopFileInstance();

        StringBuilder result = new StringBuilder();
        for (int i = 0; i < allMacros.size(); i++) {
            VlogMacroInfo macro = allMacros.get(i);

            if (VlogSplitInvocationUtilsCommon.isMacroVisibleIn(macro, topInstance) || macro.isIfndefGuard()) {
                continue;
            }

            if (VlogSplitInvocationUtilsCommon.getMacroInfos().contains(macro)) {
                result.append(VlogSplitInvocationUtilsCommon.toDefineDirective(macro)).append("\n");
            }
        }

        if (result.length() == 0) {
            return null;
        }

        Path configDir = SplitInvocationUtils.getSplitConfigDir(project.getProject());
        Path path = Paths.get(configDir.toString(), "glue_macro_project.v");

        try (BufferedWriter writer = Files.newBufferedWriter(path)) {
            writer.write(result.toString());
        }

        return path.toAbsolutePath().toString();
    }

    /**
     * Writes the line and then an empty line, creating the file if needed. An I/O failure is
     * logged rather than thrown, so the caller keeps copying.
     */
    private void appendLine(final Path path, final String line) {
        try (BufferedWriter fileWriter = Files.newBufferedWriter(path, StandardCharsets.UTF_8, StandardOpenOption
            .CREATE, StandardOpenOption.APPEND)) {
            fileWriter.write(line + "\n");
            fileWriter.newLine();
        } catch (IOException e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }
}
