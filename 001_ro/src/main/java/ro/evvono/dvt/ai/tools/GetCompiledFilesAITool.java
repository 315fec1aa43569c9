/*
 * Lists the files the project has compiled as markdown bullet lines and returns them one page at a
 * time. execute hands listCompiledFiles to paginate. listCompiledFiles builds a tree from every
 * language contributor through buildTree, flattens it, applies the optional glob filter and turns
 * each entry into a heading or a file line. The instance flag preprocessedFound carries state
 * between the two steps: the formatting lambdas set it, and execute reads and clears it to decide
 * whether to append the note on preprocessed files.
 */
package ro.evvono.dvt.ai.tools;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.file.FileSystems;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ai.contributor.AILangContributorManager;
import ro.evvono.dvt.ai.contributor.IAILangContributor;
import ro.evvono.dvt.ai.model.MultiRootTree;
import ro.evvono.dvt.ai.model.TreeElement;
import ro.evvono.dvt.ai.tools.annotations.ToolConfirmationMessage;
import ro.evvono.dvt.ai.tools.annotations.ToolDescription;
import ro.evvono.dvt.ai.tools.annotations.ToolDisplayName;
import ro.evvono.dvt.ai.tools.annotations.ToolIncludeInVSCode;
import ro.evvono.dvt.ai.tools.annotations.ToolInputSchema;
import ro.evvono.dvt.ai.tools.annotations.ToolName;
import ro.evvono.dvt.ai.tools.annotations.ToolNeedsConfirmation;
import ro.evvono.dvt.ai.tools.pagination.PaginatedResult;
import ro.evvono.dvt.ai.tools.pagination.utils.FlattenedTreeElement;
import ro.evvono.dvt.ai.tools.pagination.utils.MultiRootTreeFlattener;
import ro.evvono.dvt.model.preproc.PreprocUtils;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.utils.DVTFileUtils;

/**
 * Tool that retrieves the compiled files of the project.
 */
@ToolIncludeInVSCode(true)
@ToolName("dvt_get_compiled_files")
@ToolDisplayName("Get Compiled Files (DVT)")
@ToolDescription("Returns the **absolute paths** of all files that DVT has compiled, arranged in a list.\n\n"
        + "In mixed-language projects the output is separated by language headings (SystemVerilog, VHDL, …).\n\n"
        + "**When to use**\n\n"
        + "- When you need an accurate, ready-to-parse view of the compiled files for analysis, documentation, or " +
        		"automated refactoring.\n"
        + "- When you need to extract the compiled files that match a specific criteria: compiled files under a " +
        "certain directory, compiled files related to a specific protocol.\n\n"
        + "**Important**\n\n"
        + "- Results are divided into pages for efficient navigation of large datasets, with pages being numbered " +
        "starting from 1.\n"
        + "- Each page includes metadata such as total elements, total pages, current page, and page size.\n"
        + "- It is recommended to use subsequent tool calls to progress through a task, rather than asking the user " +
        "to manually request the next page.\n\n"
        + "**Output format - examples**\n\n"
        + "* SystemVerilog project (3 compiled files)\n"
        + "```\n"
        + "- /absolute/path/of/file1.sv\n"
        + "- /absolute/path/of/file2.sv\n"
        + "- /absolute/path/of/file3.sv\n"
        + "```\n\n"
        + "* Mixed project (SystemVerilog + VHDL, 5 compiled files)\n"
        + "```\n"
        + "# SystemVerilog\n"
        + "- /absolute/path/of/file1.sv\n"
        + "- /absolute/path/of/file2.sv\n"
        + "- /absolute/path/of/file5.sv\n"
        + "# VHDL\n"
        + "- /absolute/path/of/file3.vhdl\n"
        + "- /absolute/path/of/file4.vhdl\n"
        + "```\n")
@ToolConfirmationMessage("This tool will retrieve the list of compiled files.\nDo you want to continue?\n")
@ToolNeedsConfirmation(false)
@ToolInputSchema("{\n"
		+ "  \"type\": \"object\",\n"
		+ "  \"properties\": {\n"
        + "\t\"filter\": {\n"
        + "      \"type\": \"string\",\n"
        + "      \"nullable\": true,\n"
        + "      \"description\": \"Glob pattern to include only compiled files whose paths match it (e.g., "
        + "'**/apb/**' for compiled files under the 'apb' directory, '**/*.svh' for compiled files with the '.svh' " +
        		"extension).\"\n"
        + "    },\n"
		+ "    \"page\": {\n"
		+ "      \"type\": \"number\",\n"
		+ "      \"nullable\": true,\n"
		+ "      \"description\": \"The page number to request. Pages start at 1.\"\n"
		+ "    }\n"
		+ "  },\n"
		+ "  \"additionalProperties\": true\n"
		+ "}\n")
public class GetCompiledFilesAITool extends PaginatedAITool {
    // Same text as the confirmation annotation; getConfirmationPrompt returns it for every call.
    final static String confirmationMessage = "This tool will retrieve the list of compiled files.\nDo you want to" +
            " continue?\n";
    // Value reported by getTokenUsageKey.
    private static final int pageSize = 40;
    // Set to true while lines are formatted whenever a listed path is a preprocessed file. Cleared
    // in execute after use so the note does not carry over to the next call.
    private boolean preprocessedFound;
    // Appended as the page description when preprocessed files appear. It explains the "(p) =>
    // (g)" line format that listCompiledFiles produces.
    private final static String preprocessedFilesNote = """
            The compiled files list contains preprocessed/generated files.
            A **Preprocessed File** (p) contains not only SystemVerilog code but also other languages (e.g\
            . bash) and it results in a read-only **Generated File** (g) which is actually used in the simulation.
            Whenever you want to make modifications to the **Generated File** (g) you must modify only its \
            associated **Preprocessed File** (p).
            In the **Compiled Files** list, a **Preprocessed File**, suffixed with (p) and its associated **Generated File**, suffixed with (g), will be provided on the same line in the following format:
            
            ```
            - /absolute/path/of/preprocessed/file (p) => /absolute/path/of/generated/file (g)
            ```
            """;

    // An empty result gives a plain message instead of an empty page. Otherwise the flag set
    // during listing decides between the page with the preprocessed-file note and the page without
    // it.
    @Override
    protected String execute(BooleanSupplier isCanceled,
                             JsonObject arguments) {
        PaginatedResult paginatedResult = paginate(isCanceled, arguments, this::listCompiledFiles);
        if (paginatedResult.getTotal() == 0)
            return "No DVT compiled files were found for the given input!";
        if (preprocessedFound) {
            // Cleared before returning, so a later call that lists no preprocessed files gets the
            // plain output.
            preprocessedFound = false;
            return paginatedResult.toMarkdownWithDescription("Compiled Files", preprocessedFilesNote);
        }
        return paginatedResult.toMarkdown("Compiled Files");
    }


    // Asks each contributor for its project tree roots and skips contributors that return null or
    // an empty list. Returns null when none contributes. A single language yields its roots with
    // no heading. Two or more languages each get a wrapper element named after their view name, so
    // the flattened list has a heading entry before that language's files.
    private MultiRootTree buildTree(BooleanSupplier isCanceled,
                                    JsonObject arguments) {
        // EnumMap iterates in LanguageKind declaration order, which fixes the order of the
        // language headings.
        Map<LanguageKind, List<TreeElement>> rootElements = new EnumMap<>(LanguageKind.class);

        for (IAILangContributor contributor : AILangContributorManager.INSTANCE.getContributors()) {
            List<TreeElement> moduleTreeRoots = contributor.getProjectTreeElements(AIToolUtils.INSTANCE.getToolCallProject(arguments));
            if (moduleTreeRoots == null || moduleTreeRoots.isEmpty())
                continue;
            rootElements.put(contributor.getLanguageKind(), moduleTreeRoots);
        }

        if (rootElements.isEmpty())
            return null;

        // One language means no heading, as in the single-language output example.
        if (rootElements.size() == 1)
            return new MultiRootTree(new ArrayList<>(rootElements.values()).get(0));

        // Each wrapper element's name is the language view name, which listCompiledFiles later
        // recognises as a heading.
        List<TreeElement> multiRootElements = new ArrayList<>();
        for (var entry : rootElements.entrySet()) {
            multiRootElements.add(new TreeElement(entry.getKey().getViewName(), entry.getValue()));
        }
        return new MultiRootTree(multiRootElements);
    }

    // Used as the element producer for paginate. It returns one formatted line per flattened
    // entry: "# Name" for language headings, "- path" for ordinary files, and "- p (p) => g (g)"
    // for preprocessed files. distinct() drops repeated lines and keeps the first occurrence, so a
    // file reached twice in the tree is listed once.
    public List<String> listCompiledFiles(BooleanSupplier isCanceled,
                                          JsonObject arguments) {
        IProject project = AIToolUtils.INSTANCE.getToolCallProject(arguments);

        MultiRootTree multiRootTree = buildTree(isCanceled, arguments);
        // Tree entries become a flat list of paths, with heading entries in the positions where
        // the wrappers were.
        List<FlattenedTreeElement> module_data = MultiRootTreeFlattener.flatten(multiRootTree);

        // A null filter means the argument was absent, blank or not readable as a string; in that
        // case every entry is listed.
        String filter = validateArguments(arguments);

        if (filter == null)
            return module_data.stream()
                    .map(module -> {
                        // A path equal to a language view name is treated as a heading node, not
                        // a file, and rendered as "# Name".
                        if (module.getPath().equals(LanguageKind.VLOG.VIEW_NAME) ||
                                module.getPath().equals(LanguageKind.VHDL.VIEW_NAME) ||
                                module.getPath().equals(LanguageKind.E.VIEW_NAME))
                            return String.format("# %s%n", module.getPath());
                        // For a preprocessed file, the generated file's path is printed on the
                        // same line, and the flag is raised so execute adds the explanatory note.
                        if (PreprocUtils.getInstance().isPFile(project, new ParserPath(module.getPath()))) {
                            preprocessedFound = true;
                            return String.format("- %s (p) => %s (g)%n", module.getPath(), PreprocUtils.getInstance()
                                    .getSvpFromFilename(module.getPath(), project));
                        } else
                            return String.format("- %s%n", module.getPath());
                    })
                    .distinct()
                    .collect(Collectors.toList());

        // In a glob, a backslash is an escape character. Doubling it makes a Windows path such as
        // C:\work\** match the literal separators, becoming C:\\work\\**.
        if (DVTFileUtils.getInstance().hasWindowsDrive(filter))
            filter = filter.replace("\\", "\\\\");
        PathMatcher pathMatcher = FileSystems.getDefault().getPathMatcher("glob:" + filter);
        // Heading entries always pass the filter so the grouping survives, so a language with no
        // matching files still shows its heading.
        return module_data.stream()
                .filter(module -> module.getPath().equals(LanguageKind.VLOG.VIEW_NAME) ||
                        module.getPath().equals(LanguageKind.VHDL.VIEW_NAME) ||
                        module.getPath().equals(LanguageKind.E.VIEW_NAME) ||
                        pathMatcher.matches(Paths.get(module.getPath())))
                .map(module -> {
                    // Formatting here is the same as in the unfiltered branch, including raising
                    // the preprocessed flag.
                    if (module.getPath().equals(LanguageKind.VLOG.VIEW_NAME) ||
                            module.getPath().equals(LanguageKind.VHDL.VIEW_NAME) ||
                            module.getPath().equals(LanguageKind.E.VIEW_NAME))
                        return String.format("# %s%n", module.getPath());
                    if (PreprocUtils.getInstance().isPFile(project, new ParserPath(module.getPath()))) {
                        preprocessedFound = true;
                        return String.format("- %s (p) => %s (g)%n", module.getPath(), PreprocUtils.getInstance()
                                .getSvpFromFilename(module.getPath(), project));
                    } else
                        return String.format("- %s%n", module.getPath());
                })
                .distinct()
                .collect(Collectors.toList());
    }

    // Returns the filter text, or null when the member is missing, blank or not a string. A JSON
    // null, object or array makes getAsString throw, and the catch turns that into null. A number
    // such as 5 becomes "5".
    private String validateArguments(JsonObject arguments) {
        String filter;
        try {
            JsonElement filterElement = arguments.get("filter");
            if (filterElement == null)
                return null;
            filter = filterElement.getAsString();
            if (filter.isBlank())
                return null;
        } catch (Exception e) {
            return null;
        }
        return filter;
    }

    @Override
    public String getConfirmationPrompt(BooleanSupplier isCanceled,
                                        JsonObject arguments) {
        return confirmationMessage;
    }

    @Override
    public String getInvocationSummary(BooleanSupplier isCanceled,
                                       JsonObject arguments) {
        return "Get Compiled Files";
    }

    // Reports pageSize.
    @Override
    protected int getTokenUsageKey() {
        return pageSize;
    }

}
