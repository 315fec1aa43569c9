/*
 * Exposes Verissimo lint hits for a list of files as a paged AI tool. invoke passes
 * computeLintingFailures to the inherited computePaginatedResult. That method resolves the tool
 * call's project and gets the hits from getAllCheckHits, which resolves every entry to an absolute
 * path, checks that each file exists and only then checks that none is protected. The hits are
 * turned into display strings. getPreInvokeDisplayName repeats the same resolution and existence
 * checks to build a short label, while getPreInvokeConfirmationMessage only counts the raw
 * entries.
 */
package ro.evvono.dvt.ai.tools;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.ai.AIPathUtils;
import ro.evvono.dvt.ai.AIProtectManager;
import ro.evvono.dvt.ai.AIUtils;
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
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;

/**
 * The annotations supply the tool's name, description and JSON schema, where only file_paths is
 * required and page is optional. getPreInvokeConfirmationMessage below builds its own text that
 * includes the file count.
 */
@ToolIncludeInVSCode(true)
@ToolName(value = "dvt_get_linting_failures")
@ToolDisplayName(value = "Get Linting Failures (Verissimo)")
@ToolDescription(value = """
        Gets linting failures for a specific list of files. For each failure, it returns the check name, check description, failure message, line number, and severity level.

        **When to use**

        Use this tool to detect code-quality issues flagged by the Verissimo linter. This is different from compilation errors — linting catches style violations, best-practice breaches, and potential bugs that don't prevent compilation.

        Typical scenarios:

        * After editing or creating a file, verify it contains no linting failures.
        * After deleting or refactoring code, ensure no new linting failures were introduced.
        * During code review, check for style/best-practice violations in a set of files.

        **Tool input**

        * `file_paths` - the absolute or relative (to project root directory) paths of the files to get linting failures for. File names (last segment in file path) can be used as well. **Prefer using absolute or relative paths, when possible.**

        **Important**

        - Results are divided into pages for efficient navigation of large datasets, with pages being numbered starting from 1.
        - Each page includes metadata such as total elements, total pages, current page, and page size.
        - It is recommended to use subsequent tool calls to progress through a task, rather than asking the user to manually request the next page.

        **Output format**

        Suppose you use this tool to find linting failures in file `path/to/file.sv`, which contains one call of '$cast' method on line 25 without using it's return value. The output will be similar to this:

        Check Name: Always use the return value of the $cast call.
        Check Description: Return value of a $cast call must be assigned to a variable, passed as an argument, or used within an expression.
        Failure Message: '$cast' return value is not used!
        Failure Line: 25
        Failure Severity: ERROR
        """)
@ToolConfirmationMessage(value = """
        This tool will retrieve all the linting failures reported within the specified files.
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
        \t  "description": "The absolute or relative (to project root directory) paths of the files to get linting failures for. File names (last segment in file path) can be used as well. Prefer using absolute or relative paths, when possible."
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
public class GetLintingFailuresAITool extends PaginatedAITool {

    // Returned by getEstimatedResultTokensOnSingleEntry as the per-entry size estimate handed to
    // the inherited paging code.
    private static final int ESTIMATED_RESULT_TOKENS_ON_SINGLE_ENTRY = 170;

    // Every entry is resolved and checked for existence before any protection check, so a missing
    // file fails the call even if an earlier file is protected. A missing file_paths member leads
    // to a NullPointerException from Gson's get, and a non-array member leads to an
    // IllegalStateException.
    public List<OVMComplianceCheckHit> getAllCheckHits(final BooleanSupplier isCanceled, final JsonObject input,
            final IProject iProject) {
        final JsonArray fileNamesOrPaths = input.get("file_paths").getAsJsonArray();

        // An empty array is rejected as a tool call error before any path resolution or project
        // work.
        if (fileNamesOrPaths.size() == 0) {
            throw new AIToolErrorException(new AIExceptionData(AIExceptionKind.TOOL_CALL_ERROR.KIND,
                    "No files to retrieve linting failures from provided!", 0));
        }
        final List<String> fullPaths = new ArrayList<>();

        for (final JsonElement element : fileNamesOrPaths) {
            final String fileNameOrPath = element.getAsString();
            // An entry may be a bare file name, a path relative to the project root or an absolute
            // path, and the cancel supplier is passed through to the resolution.
            final String fullPath = AIPathUtils.INSTANCE.getAbsolutePathFromFileNameOrPath(fileNameOrPath, false,
                    iProject, isCanceled);
            final File file = new File(fullPath);
            // The loop stops at the first missing file, so later entries are never resolved, and
            // the message shows the resolved path rather than the caller's text.
            if (!file.exists()) {
                throw new AIToolErrorException(new AIExceptionData(AIExceptionKind.TOOL_CALL_ERROR.KIND,
                        String.format("File %s does not exist!", fullPath), 0));
            }
            fullPaths.add(fullPath);
        }

        // Each path is checked alone through a one-element list, so index 0 holds its answer. The
        // first protected file aborts with the INTERNAL_ERROR kind, not a tool call error.
        for (final String fullPath : fullPaths) {
            if (AIProtectManager.INSTANCE.areFilesProtected(Collections.singletonList(fullPath), iProject).get(0)) {
                throw new AIInternalErrorException(new AIExceptionData(AIExceptionKind.INTERNAL_ERROR.KIND,
                        "Failed to read file '%s'. Access to this file is restricted by the user. NEVER try to read or write this file!"
                                .formatted(fullPath), 0));
            }
        }

        // All paths go to a single lookup in input order, and duplicate entries are not removed
        // here.
        return AIUtils.getInstance().getVerissimoCheckHitsForFile(fullPaths, iProject);
    }

    // Supplies the full unpaged list of display strings that the inherited paging slices.
    public List<String> computeLintingFailures(final BooleanSupplier isCanceled, final JsonObject input) {
        final List<String> result = new ArrayList<>();
        final IProject iProject = AIToolUtils.INSTANCE.getToolCallProject(input);

        final List<OVMComplianceCheckHit> allHits = getAllCheckHits(isCanceled, input, iProject);

        // A null or empty hit list both yield the empty result list, so invoke sees zero total
        // elements.
        if (allHits != null && !allHits.isEmpty()) {
            return AIUtils.getInstance().getDisplayInfoForCollectionOfHits(allHits);
        }

        return result;
    }

    @Override
    public String invoke(final BooleanSupplier isCanceled, final JsonObject input) {
        final JsonArray fileNamesOrPaths = input.get("file_paths").getAsJsonArray();
        final PaginatedResult<String> result = computePaginatedResult(isCanceled, input, this::computeLintingFailures);

        // With no hits and one entry, the reply is "No linting failures found in file!", and with
        // two or more entries it ends in "files!".
        if (result.getTotalElements() == 0) {
            return "No linting failures found in " + (fileNamesOrPaths.size() == 1 ? "file" : "files") + "!";
        }

        return result.toString("Linting Failures");
    }

    @Override
    public String getPreInvokeConfirmationMessage(final BooleanSupplier isCanceled, final JsonObject input) {
        final JsonArray fileNamesOrPaths = input.get("file_paths").getAsJsonArray();

        return "This tool will retrieve all the linting failures reported within " + fileNamesOrPaths.size()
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
                    "No files to retrieve failures from provided!", 0));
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

        // One file shows only its last path segment, for example "/a/b/top.sv" gives "Get Linting
        // Failures in 'top.sv'", and more files show only the count.
        if (fullPaths.size() == 1) {
            return "Get Linting Failures in '%s'".formatted(new File(fullPaths.get(0)).getName());
        }

        return "Get Linting Failures in " + fullPaths.size() + " files";
    }

    @Override
    protected int getEstimatedResultTokensOnSingleEntry() {
        return ESTIMATED_RESULT_TOKENS_ON_SINGLE_ENTRY;
    }

}
