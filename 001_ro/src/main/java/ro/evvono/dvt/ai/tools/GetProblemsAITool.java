package ro.evvono.dvt.ai.tools;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.ai.AIPathUtils;
import ro.evvono.dvt.ai.AIProtectManager;
import ro.evvono.dvt.ai.AIUtils;
import ro.evvono.dvt.ai.model.Problem;
import ro.evvono.dvt.ai.model.exceptions.AIExceptionData;
import ro.evvono.dvt.ai.model.exceptions.AIExceptionKind;
import ro.evvono.dvt.ai.model.exceptions.AIInternalErrorException;
import ro.evvono.dvt.ai.model.exceptions.AIToolErrorException;
import ro.evvono.dvt.ai.tools.annotations.ToolConfirmationMessage;
import ro.evvono.dvt.ai.tools.annotations.ToolDescription;
import ro.evvono.dvt.ai.tools.annotations.ToolDisplayName;
import ro.evvono.dvt.ai.tools.annotations.ToolIncludeInVSCode;
import ro.evvono.dvt.ai.tools.annotations.ToolInputSchema;
import ro.evvono.dvt.ai.tools.annotations.ToolName;
import ro.evvono.dvt.ai.tools.annotations.ToolNeedsConfirmation;
import ro.evvono.dvt.ai.tools.pagination.PaginatedResult;

@ToolIncludeInVSCode(true)
@ToolName("dvt_get_problems")
@ToolDisplayName("Get Problems (DVT)")
@ToolDescription("Gets compilation problems for a specific list of files. For each problem, the problem message, the line where it occurs and a 6-line context around the problem are provided.\n\n**When to use**\n\nUse this tool to identify source code compilation issues (errors, warnings).\n\nTypical scenarios:\n\n* Check that a file does not contain any errors after editing or creating it.\n* Check that the source code still compiles after deleting a piece of code.\n\n**Tool input**\n\n* `file_paths` - the absolute or relative (to project root directory) paths of the files to get problems for. File names (last segment in file path) can be used as well. **Prefer using absolute or relative paths, when possible.**\n* `include_warnings` - a flag that controls whether warnings are included in the output of the tool. If set to false, only errors are included.\n\n**Important**\n\n- Results are divided into pages for efficient navigation of large datasets, with pages being numbered starting from 1.\n- Each page includes metadata such as total elements, total pages, current page, and page size.\n- It is recommended to use subsequent tool calls to progress through a task, rather than asking the user to manually request the next page.\n\n**Output format**\n\nSuppose you use this tool to find problems in file `path/to/file.sv`, which contains only 1 UNDECLARED_IDENTIFIER error, on line 25. The output will be similar to this:\n\n* UNDECLARED_IDENTIFIER: Identifier 'abc' is not declared\nProblem location: file `path/to/file.sv`, line `25`\nProblem type: error\nSurrounding code:\n```\ncontext line 1 before line with problem\ncontext line 2 before line with problem\ncontext line 3 before line with problem\nTHE LINE CONTAINING THE PROBLEM\ncontext line 1 after line with problem\ncontext line 2 after line with problem\ncontext line 3 after line with problem\n```\n")
@ToolNeedsConfirmation(false)
@ToolInputSchema("{\n  \"type\": \"object\",\n  \"properties\": {\n    \"file_paths\": {\n      \"type\": \"array\",\n      \"items\": {\n\t    \"type\": \"string\"\n      },\n\t  \"description\": \"The absolute or relative (to project root directory) paths of the files to get problems for. File names (last segment in file path) can be used as well. Prefer using absolute or relative paths, when possible.\"\n    },\n    \"include_warnings\": {\n\t  \"type\": \"boolean\",\n\t  \"nullable\": true,\n\t  \"description\": \"When set to true, both errors and warnings are included in the response. When set to false, only errors are included. Use 'false' unless instructed otherwise.\"\n    },\n    \"page\": {\n      \"type\": \"number\",\n      \"nullable\": true,\n      \"description\": \"The page number to request. Pages start at 1.\"\n    }\n  },\n  \"required\": [\"file_paths\"],\n  \"additionalProperties\": true\n}\n")
@ToolConfirmationMessage("This tool will retrieve all the compilation problems reported within the specified files.\nDo you want to continue?\n")
public class GetProblemsAITool extends PaginatedAITool {

    // Fifteen problems at most per page would need 10 pages for 150 problems; here a page holds up
    // to 150 entries, and the same value is reported as the token usage key.
    private static final int pageSize = 150;
    /**
     * Defines an ordering on Problem objects.
     * Errors come before warnings, and they are then ordered by file, and by line in file.
     */
    private static final Comparator<Problem> problemOrder = (problem1, problem2) -> {
        // errors come before warnings
        if (!problem1.getSeverity().equals(problem2.getSeverity())) {
            // Severities differ here, so exactly one of the two is "error" only when severities
            // are limited to "error" and "warning"; any other value makes problem1 sort after
            // problem2 regardless of order, which breaks the comparator contract.
            return problem1.getSeverity().equals("error") ? -1 : 1;
        }

        // files are sorted alphabetically
        if (!problem1.getFilePath().equals(problem2.getFilePath())) {
            // Plain String order is case-sensitive, so "B.sv" sorts before "a.sv"; equal paths
            // fall through to the line comparison.
            return problem1.getFilePath().compareTo(problem2.getFilePath());
        }

        // sort by line in file
        return Integer.compare(problem1.getLine(), problem2.getLine());
    };

    /**
     * Gathers all problems for specified file paths, optionally including warnings.
     *
     * This function processes the given file paths, validates them, and collects
     * the problems (errors and warnings) for each file.
     *
     * @param selectedProject a boolean supplier forwarded to the path resolution
     * @param arguments the arguments of the tool call:<br>
     *                  - file_paths - an array of paths to the files to check problems for<br>
     *                  - include_warnings - a boolean indicating whether warnings should be included in the result<br>
     *                  - page - the page number to check
     *
     * @return A list of {@link Problem} objects representing all problems found
     *         for the provided file paths. If no problems are found, an empty list is returned.
     *
     * @throws AIToolErrorException if no file paths are provided, or a file does not exist
     * @throws AIInternalErrorException if a file is protected from AI access
     */
    public List<Problem> collectProblems(BooleanSupplier selectedProject, JsonObject arguments) {
        IProject project = AIToolUtils.INSTANCE.getToolCallProject(arguments);

        // file_paths is required by the input schema; a missing or non-array member makes this
        // line throw before any validation message can be produced.
        JsonArray providedFilePaths = arguments.get("file_paths").getAsJsonArray();
        // Omitting include_warnings defaults to errors only, matching the schema's advice to use
        // false.
        boolean includeWarnings = SchemaUtils.INSTANCE.getOptionalBooleanMember(arguments, "include_warnings", false);

        // An empty array is rejected explicitly because it would otherwise produce the misleading
        // "No problems found" reply.
        if (providedFilePaths.size() == 0) {
            throw new AIToolErrorException(
                new AIExceptionData(
                    AIExceptionKind.TOOL_CALL_ERROR.KIND,
                    "No files to retrieve problems from provided!",
                    0
                )
            );
        }

        // get absolute paths from the ones provided and check that files exist
        List<String> filePaths = new ArrayList<>();
        // All paths are resolved and checked before any problems are read, so a single missing
        // file fails the call without doing partial work.
        for (JsonElement pathElement : providedFilePaths) {
            String filePathOrName = pathElement.getAsString();

            // Bare file names are resolved against the project; whatever comes back is used as-is,
            // so a name that cannot be resolved surfaces as the "does not exist" error below
            // rather than here.
            String filePath = AIPathUtils.INSTANCE.getAbsolutePathFromFileNameOrPath(filePathOrName, false, project, selectedProject);

            File file = new File(filePath);
            if (!file.exists()) {
                throw new AIToolErrorException(
                    new AIExceptionData(
                        AIExceptionKind.TOOL_CALL_ERROR.KIND,
                        "File %s does not exist!".formatted(filePath),
                        0
                    )
                );
            }

            filePaths.add(filePath);
        }

        List<Problem> problems = new ArrayList<>();

        // collect problems for each file
        for (String filePath : filePaths) {
            // check that user has not protected file from AI access
            if (AIProtectManager.INSTANCE.areFilesProtected(Collections.singletonList(filePath), project).get(0)) {
                throw new AIInternalErrorException(
                    new AIExceptionData(
                        AIExceptionKind.INTERNAL_ERROR.KIND,
                        "Failed to read file '%s'. Access to this file is restricted by the user. NEVER try to read or write this file!".formatted(filePath),
                        0
                    )
                );
            }

            List<Problem> fileProblems = AIUtils.getInstance().getProblems(
                filePath,
                project,
                includeWarnings,
                false
            );

            // A null result from the problem query is treated the same as no problems for that
            // file.
            if (fileProblems != null) {
                problems.addAll(fileProblems);
            }
        }

        return problems;
    }

    /**
     * Gets a list of strings describing compilation problems for the specified file paths.
     *
     * @param selectedProject a boolean supplier forwarded to the path resolution
     * @param arguments the arguments of the tool call:<br>
     *                  - file_paths - an array of paths to the files to check problems for<br>
     *                  - include_warnings - a boolean indicating whether warnings should be included in the result<br>
     *                  - page - the page number to check
     *
     * @return A list of strings, each representing a compilation problem for the specified file(s).
     *         If there are no problems, an empty list will be returned.
     */
    public List<String> getProblemLines(BooleanSupplier selectedProject, JsonObject arguments) {
        // collect problems for each file
        List<Problem> problems = collectProblems(selectedProject, arguments);

        // collectProblems never returns null, but the guard keeps this method independent of that.
        if (problems == null || problems.isEmpty()) {
            return Collections.emptyList();
        }

        // append each problem's contents followed by two line separators (for separation)
        return problems.stream()
            .sorted(problemOrder)
            .map(Problem::toString)
            .map(str -> str + System.lineSeparator().repeat(2))
            .collect(Collectors.toList());
    }

    @Override
    public String execute(BooleanSupplier selectedProject, JsonObject arguments) {
        // get file paths to display info about them in the message
        JsonArray filePaths = arguments.get("file_paths").getAsJsonArray();

        // Pagination pulls all problem lines through getProblemLines and slices them by the
        // requested page, so every page request recomputes and re-sorts the full list.
        PaginatedResult result = paginate(
            selectedProject,
            arguments,
            this::getProblemLines
        );

        // Total counts problems across all pages, so zero means none at all, not just an empty
        // page beyond the end.
        if (result.getTotal() == 0) {
            // Only the singular or plural word depends on the count; the paths themselves are not
            // echoed back.
            return "No problems found in %s!".formatted(filePaths.size() == 1 ? "file" : "files");
        }

        return result.toMarkdown("Compilation Problems");
    }

    @Override
    public String getConfirmationPrompt(BooleanSupplier selectedProject, JsonObject arguments) {
        JsonArray filePaths = arguments.get("file_paths").getAsJsonArray();

        // The count is the number of entries given, before any resolution, so duplicate or
        // unresolvable names are still counted.
        return "This tool will retrieve all the compilation problems reported within %d%s.\nDo you want to continue?".formatted(
            filePaths.size(),
            filePaths.size() == 1 ? " file" : " files"
        );
    }

    @Override
    public String getInvocationSummary(BooleanSupplier selectedProject, JsonObject arguments) {
        // The summary repeats the same resolution and existence checks as collectProblems, so an
        // invalid call fails before the summary is shown rather than only on execution.
        IProject project = AIToolUtils.INSTANCE.getToolCallProject(arguments);

        JsonArray providedFilePaths = arguments.get("file_paths").getAsJsonArray();
        if (providedFilePaths.size() == 0) {
            throw new AIToolErrorException(
                    new AIExceptionData(
                            AIExceptionKind.TOOL_CALL_ERROR.KIND,
                            "No files to retrieve problems from provided!",
                            0
                    )
            );
        }

        // get absolute paths from the ones provided and check that files exist
        List<String> filePaths = new ArrayList<>();
        for (JsonElement pathElement : providedFilePaths) {
            String filePathOrName = pathElement.getAsString();

            String filePath = AIPathUtils.INSTANCE.getAbsolutePathFromFileNameOrPath(filePathOrName, false, project, selectedProject);

            File file = new File(filePath);
            if (!file.exists()) {
                throw new AIToolErrorException(
                        new AIExceptionData(
                                AIExceptionKind.TOOL_CALL_ERROR.KIND,
                                "File %s does not exist!".formatted(filePath),
                                0
                        )
                );
            }

            filePaths.add(filePath);
        }

        // A single file is named by its last path segment; several files are only counted.
        if (filePaths.size() == 1) {
            return "Get Problems in '%s'".formatted(new File(filePaths.get(0)).getName());
        }

        return "Get Problems in %d files".formatted(filePaths.size());
    }

    @Override
    protected int getTokenUsageKey() {
        // The page size doubles as the token usage key for this tool.
        return pageSize;
    }
}
