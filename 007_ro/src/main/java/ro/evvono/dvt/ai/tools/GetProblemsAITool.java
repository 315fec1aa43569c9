/*
 * Exposes compilation problems for a list of files as a paged AI tool, with an optional flag that
 * adds warnings to errors. invoke passes computeProblems to the inherited computePaginatedResult.
 * computeProblems takes the raw Problem list from computeProblemsInternal, sorts it with
 * PROBLEM_COMPARATOR and renders each problem as a string. computeProblemsInternal resolves every
 * entry and checks that it exists before it checks protection file by file and fetches each file's
 * problems. getPreInvokeDisplayName repeats the resolution and existence checks to build a label,
 * and getPreInvokeConfirmationMessage only counts the entries.
 */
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

/**
 * Compared with the linting tool, the schema adds the optional boolean include_warnings next to
 * file_paths and page.
 */
@ToolIncludeInVSCode(true)
@ToolName(value = "dvt_get_problems")
@ToolDisplayName(value = "Get Problems (DVT)")
@ToolDescription(value = """
        Gets compilation problems for a specific list of files. For each problem, the problem message, the line where it occurs and a 6-line context around the problem are provided.

        **When to use**

        Use this tool to identify source code compilation issues (errors, warnings).

        Typical scenarios:

        * Check that a file does not contain any errors after editing or creating it.
        * Check that the source code still compiles after deleting a piece of code.

        **Tool input**

        * `file_paths` - the absolute or relative (to project root directory) paths of the files to get problems for. File names (last segment in file path) can be used as well. **Prefer using absolute or relative paths, when possible.**
        * `include_warnings` - a flag that controls whether warnings are included in the output of the tool. If set to false, only errors are included.

        **Important**

        - Results are divided into pages for efficient navigation of large datasets, with pages being numbered starting from 1.
        - Each page includes metadata such as total elements, total pages, current page, and page size.
        - It is recommended to use subsequent tool calls to progress through a task, rather than asking the user to manually request the next page.

        **Output format**

        Suppose you use this tool to find problems in file `path/to/file.sv`, which contains only 1 UNDECLARED_IDENTIFIER error, on line 25. The output will be similar to this:

        * UNDECLARED_IDENTIFIER: Identifier 'abc' is not declared
        Problem location: file `path/to/file.sv`, line `25`
        Problem type: error
        Surrounding code:
        ```
        context line 1 before line with problem
        context line 2 before line with problem
        context line 3 before line with problem
        THE LINE CONTAINING THE PROBLEM
        context line 1 after line with problem
        context line 2 after line with problem
        context line 3 after line with problem
        ```
        """)
@ToolConfirmationMessage(value = """
        This tool will retrieve all the compilation problems reported within the specified files.
        Do you want to continue?
        """)
@ToolNeedsConfirmation(value = false)
@ToolInputSchema(value = """
        {
          "type": "object",
          "properties": {
            "file_paths": {
              "type": "array",
              "items": {
        \t    "type": "string"
              },
        \t  "description": "The absolute or relative (to project root directory) paths of the files to get problems for. File names (last segment in file path) can be used as well. Prefer using absolute or relative paths, when possible."
            },
            "include_warnings": {
        \t  "type": "boolean",
        \t  "nullable": true,
        \t  "description": "When set to true, both errors and warnings are included in the response. When set to false, only errors are included. Use 'false' unless instructed otherwise."
            },
            "page": {
              "type": "number",
              "nullable": true,
              "description": "The page number to request. Pages start at 1."
            }
          },
          "required": ["file_paths"],
          "additionalProperties": true
        }
        """)
public class GetProblemsAITool extends PaginatedAITool {

    // Returned by getEstimatedResultTokensOnSingleEntry as the per-entry size estimate handed to
    // the inherited paging code.
    private static final int ESTIMATED_RESULT_TOKENS_ON_SINGLE_ENTRY = 150;

    // Errors first, then by file path, then by line
    private static final Comparator<Problem> PROBLEM_COMPARATOR = (p1, p2) -> {
        // When severities differ, the result depends only on whether p1 is "error", so an error
        // compared with a warning gives -1 and a warning compared with an error gives 1.
        if (!p1.getSeverity().equals(p2.getSeverity())) {
            return p1.getSeverity().equals("error") ? -1 : 1;
        } else if (!p1.getFilePath().equals(p2.getFilePath())) {
            // File paths are ordered with String.compareTo, which is case-sensitive and compares
            // character by character.
            return p1.getFilePath().compareTo(p2.getFilePath());
        }

        // Integer.compare avoids the overflow that subtracting line numbers could cause.
        return Integer.compare(p1.getLine(), p2.getLine());
    };

    // Resolution and existence checks run for all entries first, but protection checks and
    // fetching are interleaved per file. A protected file later in the list therefore throws after
    // earlier files were fetched, and those results are lost. Missing or non-array file_paths
    // fails inside Gson.
    public List<Problem> computeProblemsInternal(final BooleanSupplier isCanceled, final JsonObject input) {
        final IProject iProject = AIToolUtils.INSTANCE.getToolCallProject(input);
        final JsonArray fileNamesOrPaths = input.get("file_paths").getAsJsonArray();
        // An absent include_warnings member counts as false, so by default only errors are
        // fetched.
        final boolean includeWarnings = SchemaUtils.INSTANCE.getOptionalBooleanMember(input, "include_warnings", false);

        // An empty array is rejected as a tool call error before any resolution.
        if (fileNamesOrPaths.size() == 0) {
            throw new AIToolErrorException(new AIExceptionData(AIExceptionKind.TOOL_CALL_ERROR.KIND,
                    "No files to retrieve problems from provided!", 0));
        }
        final List<String> fullPaths = new ArrayList<>();

        for (final JsonElement element : fileNamesOrPaths) {
            final String fileNameOrPath = element.getAsString();
            final String fullPath = AIPathUtils.INSTANCE.getAbsolutePathFromFileNameOrPath(fileNameOrPath, false,
                    iProject, isCanceled);
            final File file = new File(fullPath);
            // The first missing file stops the loop, and the message shows the resolved path
            // rather than the caller's text.
            if (!file.exists()) {
                throw new AIToolErrorException(new AIExceptionData(AIExceptionKind.TOOL_CALL_ERROR.KIND,
                        String.format("File %s does not exist!", fullPath), 0));
            }
            fullPaths.add(fullPath);
        }

        final List<Problem> result = new ArrayList<>();

        for (final String fullPath : fullPaths) {
            // Each path is checked alone through a one-element list, so index 0 holds its answer,
            // and a protected file aborts with the INTERNAL_ERROR kind.
            if (AIProtectManager.INSTANCE.areFilesProtected(Collections.singletonList(fullPath), iProject).get(0)) {
                throw new AIInternalErrorException(new AIExceptionData(AIExceptionKind.INTERNAL_ERROR.KIND,
                        "Failed to read file '%s'. Access to this file is restricted by the user. NEVER try to read or write this file!"
                                .formatted(fullPath), 0));
            }

            final List<Problem> fileProblems = AIUtils.getInstance().getProblemsForFile(fullPath, iProject,
                    includeWarnings, false);
            // A null per-file result is skipped, so a file with nothing to report adds no entries.
            if (fileProblems != null) {
                result.addAll(fileProblems);
            }
        }

        return result;
    }

    // Supplies the sorted, rendered strings that the inherited paging slices, so the order is
    // fixed before pages are cut.
    public List<String> computeProblems(final BooleanSupplier isCanceled, final JsonObject input) {
        final List<Problem> problems = computeProblemsInternal(isCanceled, input);

        if (problems != null && !problems.isEmpty()) {
            // For example, warning a.sv:3, error b.sv:9 and error a.sv:12 become error a.sv:12,
            // error b.sv:9 and warning a.sv:3. Each string then ends with two line separators.
            return problems.stream().sorted(PROBLEM_COMPARATOR)
                    .map(p -> p.toString() + System.lineSeparator().repeat(2)).collect(Collectors.toList());
        }

        // The returned empty list cannot be modified.
        return Collections.emptyList();
    }

    @Override
    public String invoke(final BooleanSupplier isCanceled, final JsonObject input) {
        // file_paths is read again only to choose singular or plural wording in the empty-result
        // message.
        final JsonArray fileNamesOrPaths = input.get("file_paths").getAsJsonArray();
        final PaginatedResult<String> result = computePaginatedResult(isCanceled, input, this::computeProblems);

        // One entry with nothing found gives "No problems found in file!", and more entries give
        // "...in files!".
        if (result.getTotalElements() == 0) {
            return "No problems found in " + (fileNamesOrPaths.size() == 1 ? "file" : "files") + "!";
        }

        return result.toString("Compilation Problems");
    }

    @Override
    public String getPreInvokeConfirmationMessage(final BooleanSupplier isCanceled, final JsonObject input) {
        final JsonArray fileNamesOrPaths = input.get("file_paths").getAsJsonArray();

        return "This tool will retrieve all the compilation problems reported within " + fileNamesOrPaths.size()
                + (fileNamesOrPaths.size() == 1 ? " file" : " files") + """
                        .
                        Do you want to continue?""";
    }

    @Override
    public String getPreInvokeDisplayName(final BooleanSupplier isCanceled, final JsonObject input) {
        final IProject iProject = AIToolUtils.INSTANCE.getToolCallProject(input);

        final JsonArray fileNamesOrPaths = input.get("file_paths").getAsJsonArray();

        if (fileNamesOrPaths.size() == 0) {
            throw new AIToolErrorException(new AIExceptionData(AIExceptionKind.TOOL_CALL_ERROR.KIND,
                    "No files to retrieve problems from provided!", 0));
        }

        final List<String> fullPaths = new ArrayList<>();

        for (final JsonElement element : fileNamesOrPaths) {
            final String fileNameOrPath = element.getAsString();
            final String fullPath = AIPathUtils.INSTANCE.getAbsolutePathFromFileNameOrPath(fileNameOrPath, false,
                    iProject, isCanceled);
            final File file = new File(fullPath);
            if (!file.exists()) {
                throw new AIToolErrorException(new AIExceptionData(AIExceptionKind.TOOL_CALL_ERROR.KIND,
                        String.format("File %s does not exist!", fullPath), 0));
            }
            fullPaths.add(fullPath);
        }

        // One file shows only its last path segment, for example "/x/alu.sv" gives "Get Problems
        // in 'alu.sv'", and more files show only the count.
        if (fullPaths.size() == 1) {
            return "Get Problems in '%s'".formatted(new File(fullPaths.get(0)).getName());
        }

        return "Get Problems in " + fullPaths.size() + " files";
    }

    @Override
    protected int getEstimatedResultTokensOnSingleEntry() {
        return ESTIMATED_RESULT_TOKENS_ON_SINGLE_ENTRY;
    }

}
