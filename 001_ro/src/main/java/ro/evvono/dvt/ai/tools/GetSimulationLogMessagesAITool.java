/*
 * Exposes the DVT Log Viewer query as an AI tool that returns one page of parsed simulation log
 * entries as markdown. execute first calls resolveLogFilePath, which turns the log_file_path
 * argument into an absolute path and rejects missing arguments, a missing project, nonexistent
 * paths, directories and protected files. It then reads the requested page number and asks
 * LogViewerAIUtils for that page, using the base class's getMaxResults() as the page size. Finally
 * it wraps the returned messages and the total count in a PaginatedResult. The page number and
 * size go to the query itself, so this class does no slicing. Every field declared here is a
 * static constant.
 */
package ro.evvono.dvt.ai.tools;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.ai.AIPathUtils;
import ro.evvono.dvt.ai.AIProtectManager;
import ro.evvono.dvt.ai.model.exceptions.AIExceptionData;
import ro.evvono.dvt.ai.model.exceptions.AIExceptionKind;
import ro.evvono.dvt.ai.model.exceptions.AIInternalErrorException;
import ro.evvono.dvt.ai.tools.annotations.ToolConfirmationMessage;
import ro.evvono.dvt.ai.tools.annotations.ToolDescription;
import ro.evvono.dvt.ai.tools.annotations.ToolDisplayName;
import ro.evvono.dvt.ai.tools.annotations.ToolInputSchema;
import ro.evvono.dvt.ai.tools.annotations.ToolName;
import ro.evvono.dvt.ai.tools.annotations.ToolNeedsConfirmation;
import ro.evvono.dvt.ai.tools.pagination.PaginatedResult;
import ro.evvono.dvt.logviewer.ai.GetSimulationLogMessagesResult;
import ro.evvono.dvt.logviewer.ai.LogViewerAIUtils;

/**
 * The annotations register the tool's name, display name, model-facing description, confirmation
 * text and JSON input schema. Only log_file_path is required, and additionalProperties is true, so
 * extra keys are accepted. None of the filter fields are parsed in this class: the whole argument
 * object goes to querySimulationLogMessages. Adding a filter therefore means changing both the
 * schema here and the query code.
 */
@ToolName("dvt_get_simulation_log_messages")
@ToolDisplayName("Get Simulation Log Messages (DVT)")
@ToolDescription(
        """
        Returns a **structured list** of log messages extracted from simulation logs, parsed via the DVT Log Viewer engine.
        Each log entry includes details such as severity level, source file location (path and line), timestamp,
        reporting object hierarchical name, message ID, and the actual message content.
        Non-UVM log lines that do not match any recognized template are also returned, with 'entry_structure' set to "N/A".

        **When to use**
        - When verifying if a simulation passed successfully without scanning large log files manually.
          (Check for presence of UVM_ERROR or UVM_FATAL).
        - When analyzing simulation failures or warnings (UVM_ERROR, UVM_FATAL, UVM_WARNING).
        - When tracing execution flow through specific components using timestamps and report object names.
        - When correlating specific error messages back to the exact source SystemVerilog code (file_path and file_line).

        **Important**
        - Results are divided into pages for efficient navigation of large log files (pages start at 1).
        - Each page includes metadata (total elements, total pages, current page, page size).
        - It is recommended to use subsequent tool calls to progress through a task.
        - All filters act as AND conditions (a message must match all selected criteria).
        - **Filtering by `entry_structure`**: Use this to isolate specific kinds of messages based on the matching message template.
          The "Default UVM message" value matches the standard UVM log format (e.g. "<severity> @ <timestamp>: <report_object_name> [<message_id>] <message>").
          The "N/A" value matches lines that did not match any recognized template.
          Prepend "!" for inequality. For example, to return only lines matching a recognized template, use {... "entry_structure": "!N/A"}.

        **Regex filtering**
        Some parameters (`file_path`, `report_object_name`, `message`) support regex pattern matching with the following behavior:
        - **Values with spaces** are treated as an **exact phrase match** (split into tokens, matched in order — regex is NOT applied).
        - **Values without spaces** have **implicit substring matching** — `.*` is automatically prepended and appended. For example, `error` becomes `.*error.*`.
        - **Anchoring**: Use `^` at the start and/or `$` at the end to prevent automatic `.*` addition
        - **Matching is on the full field value**, not tokenized parts. The regex is evaluated against the entire string content of the attribute.
        - **Regex special characters**:
          `.` — matches any single character
          `*` — zero or more of the preceding element (e.g., `ab*c` matches "ac", "abc", "abbbc")
          `+` — one or more of the preceding element
          `?` — zero or one of the preceding element
          `{n}`, `{n,m}` — quantifiers for repetition
          `[]` — character class (e.g., `[aeiou]` matches any vowel, `[0-9]` matches any digit)
          `[^]` — negated character class (e.g., `[^0-9]` matches non-digits)
          `|` — alternation (e.g., `error|warning` matches either)
          `()` — grouping (e.g., `(ab)+` matches "ab", "abab", etc.)
          `\\d`, `\\w`, `\\s` — shorthand for digits, word characters, whitespace
          `\\` — escape character

        **Output format - example**

          {
            "log_line": "262",
            "entry_structure": "Default UVM message",
            "severity": "UVM_ERROR",
            "file_path": "../../../../../hw/top_earlgrey/ip_autogen/alert_handler/dv/env/alert_handler_scoreboard.sv",
            "file_line": "595",
            "timestamp": "295821000",
            "timeunit": "ps",
            "report_object_name": "reporter",
            "message_id": "uvm_test_top.env.scoreboard",
            "message": "Check failed crashdump_val.loc_alert_cause[i] == ral.loc_alert_cause[i].get_mirrored_value() (1 [0x1] vs 0 [0x0]) "
          }
        """
)
@ToolNeedsConfirmation(false)
@ToolConfirmationMessage(
        """
        This tool will retrieve simulation log entries from the active project.
        Depending on the log size, this operation may take some time.
        Do you want to continue?
        """
)
@ToolInputSchema("""
        {
          "type": "object",
          "properties": {
            "log_file_path": {
              "type": "string",
              "nullable": false,
              "description": "Absolute or relative path (or bare filename) of the simulation log file to parse. Relative paths are resolved against the current project."
            },
            "severity": {
              "type": "object",
              "nullable": true,
              "description": "Filter by severity range based on criticality (UVM_INFO < UVM_WARNING < UVM_ERROR < UVM_FATAL). Only messages within the min/max range are returned.",
              "properties": {
                "min": {
                  "type": "string",
                  "nullable": true,
                  "description": "Minimum severity threshold (inclusive - e.g. 'UVM_WARNING' includes UVM_WARNING, UVM_ERROR and UVM_FATAL messages). Supported values: 'UVM_INFO', 'UVM_WARNING', 'UVM_ERROR', 'UVM_FATAL'.",
                  "enum": ["UVM_INFO", "UVM_WARNING", "UVM_ERROR", "UVM_FATAL"]
                },
                "max": {
                  "type": "string",
                  "nullable": true,
                  "description": "Maximum severity threshold (inclusive - e.g. 'UVM_WARNING' includes UVM_WARNING and UVM_INFO messages). Supported values: 'UVM_INFO', 'UVM_WARNING', 'UVM_ERROR', 'UVM_FATAL'.",
                  "enum": ["UVM_INFO", "UVM_WARNING", "UVM_ERROR", "UVM_FATAL"]
                }
              }
            },
            "timestamp": {
              "type": "object",
              "nullable": true,
              "description": "Filter by simulation time interval.",
              "properties": {
                "min": {
                  "type": "number",
                  "nullable": true,
                  "description": "Start of the time range (inclusive)."
                },
                "max": {
                  "type": "number",
                  "nullable": true,
                  "description": "End of the time range (inclusive)."
                }
              }
            },
            "timeunit": {
              "type": "string",
              "nullable": true,
              "description": "Filter by simulation time unit. Only returns entries whose timestamps are expressed in the specified unit (e.g., 'ps', 'ns', 'us', 'ms')."
            },
            "log_line": {
              "type": "object",
              "nullable": true,
              "description": "Filter by line number range within the logfile (logical order).",
              "properties": {
                "min": {
                  "type": "number",
                  "nullable": true,
                  "description": "First log line number to include (inclusive)."
                },
                "max": {
                  "type": "number",
                  "nullable": true,
                  "description": "Last log line number to include (inclusive)."
                }
              }
            },
            "file_path": {
              "type": "string",
              "nullable": true,
              "description": "Filter by the source file path where the log report was raised (supports regex)."
            },
            "file_line": {
              "type": "object",
              "nullable": true,
              "description": "Filter by source file line number range (where the log report was raised).",
              "properties": {
                "min": {
                  "type": "number",
                  "nullable": true,
                  "description": "First source line number to include (inclusive)."
                },
                "max": {
                  "type": "number",
                  "nullable": true,
                  "description": "Last source line number to include (inclusive)."
                }
              }
            },
            "message_id": {
              "type": "string",
              "nullable": true,
              "description": "Filter by UVM message ID — the user-defined identifier string passed to uvm_report_* methods (e.g., 'APB_CONFIG_ERR')."
            },
            "report_object_name": {
              "type": "string",
              "nullable": true,
              "description": "Filter by hierarchical name of the UVM component that raised the report (e.g., 'uvm_test_top.env.agent.sequencer'). Supports regex."
            },
            "message": {
              "type": "string",
              "nullable": true,
              "description": "Search query to match content within the log message body. Supports regex."
            },
            "sort_by": {
              "type": "string",
              "nullable": true,
              "description": "Field to sort results by. Prepend '-' for descending order (e.g., 'timestamp' asc, '-timestamp' desc). Defaults to 'log_line' (ascending). Supported fields: log_line, timestamp, severity, file_line.",
              "enum": [
                "timestamp", "-timestamp",
                "log_line", "-log_line",
                "severity", "-severity",
                "file_line", "-file_line"
              ]
            },
            "entry_structure": {
              "type": "string",
              "nullable": true,
              "description": "Filter by message template name. 'Default UVM message' matches the standard UVM log format. 'N/A' matches lines that did not match any recognized template. Prepend '!' for inequality. Supported values: 'Default UVM message', 'N/A'.",
              "enum": [
                "Default UVM message", "!Default UVM message",
                "N/A", "!N/A"
              ]
            },
            "page": {
              "type": "number",
              "nullable": true,
              "description": "The page number to request. Pages start at 1. Defaults to 1."
            }
          },
          "required": ["log_file_path"],
          "additionalProperties": true
        }
        """)
public class GetSimulationLogMessagesAITool extends PaginatedAITool {

    // Holds the same text as the @ToolConfirmationMessage annotation. getConfirmationPrompt
    // returns this constant whatever the arguments are, so both copies must be edited together to
    // stay consistent.
    protected static final String confirmationMessage =
            """
            This tool will retrieve simulation log entries from the active project.
            Depending on the log size, this operation may take some time.
            Do you want to continue?
            """;

    // Used only as the token-usage key. The page size actually sent to the query comes from
    // getMaxResults(), not from this constant.
    private static final int pageSize = 200;

    // Heading passed to PaginatedResult.toMarkdown for the result page.
    private static final String resultTitle = "Simulation Log Messages";

    // Returned as the invocation summary without any argument details, so the summary does not
    // name the log file.
    private static final String displayName = "Get Simulation Log Messages";

    // One reply covers three cases: a cancelled call, a null query result, and a count of zero or
    // less. The returned text alone does not tell them apart.
    private static final String noResultsMessage = "No log messages were found for the given filters!";

    // Hands the 200-entry constant to the base class as this tool's token-usage key.
    @Override
    protected int getTokenUsageKey() {
        return pageSize;
    }

    // Ignores both parameters, so the prompt text is fixed.
    @Override
    public String getConfirmationPrompt(BooleanSupplier cancellationTokenSupplier, JsonObject toolCallArguments) {
        return confirmationMessage;
    }

    @Override
    public String getInvocationSummary(BooleanSupplier cancellationTokenSupplier, JsonObject toolCallArguments) {
        return displayName;
    }

    // The path is resolved and checked before the log engine is touched. As a result, a bad path
    // or a protected file surfaces as an AIInternalErrorException without any parsing work.
    @Override
    protected String execute(BooleanSupplier cancellationTokenSupplier, JsonObject toolCallArguments) {

        //returns null if the tool call was cancelled
        String logFilePath = resolveLogFilePath(cancellationTokenSupplier, toolCallArguments);

        // Every other failure in resolveLogFilePath throws, so this branch makes a cancelled call
        // report "no messages" instead of an error.
        if (logFilePath == null) {
            return noResultsMessage;
        }

        // Falls back to page 1 when the page argument is absent or unreadable.
        int currentPage = validateArguments(toolCallArguments);
        // The same value feeds both the query and the page-count arithmetic below, so the reported
        // page size matches what was requested.
        int maxResults = getMaxResults();

        GetSimulationLogMessagesResult result = LogViewerAIUtils.querySimulationLogMessages(
                cancellationTokenSupplier,
                logFilePath,
                toolCallArguments,
                currentPage,
                maxResults);

        // A null result from the query is treated like an empty match, not as an error.
        if (result == null) {
            return noResultsMessage;
        }

        // The count is taken as the number of matches across all pages, not just this page; it
        // drives totalPages below.
        int totalResults = result.getCount();

        if (totalResults <= 0) {
            return noResultsMessage;
        }

        // Divides in floating point and rounds up so a partial last page is counted. For example,
        // 450 matches with 200 per page gives 2.25, which becomes 3 pages; integer division would
        // give 2.
        int totalPages = (int) Math.ceil((double) totalResults / maxResults);

        // getMessages() is passed as the entries for currentPage, and the totals computed here are
        // added as metadata. No slicing happens in this method.
        return new PaginatedResult<>(result.getMessages(), totalResults, totalPages, currentPage, maxResults)
                .toMarkdown(resultTitle);
    }

    // Runs its checks in a fixed order: cancellation, argument presence, project, required key,
    // existence, directory, protection. Each step depends on the one before it: the project is
    // needed to resolve relative paths and to query protection, and existence is tested before the
    // directory check so the error names the right problem. It returns null only on cancellation;
    // every other failure throws.
    private static final String resolveLogFilePath(BooleanSupplier cancellationTokenSupplier, JsonObject toolCallArguments) {

        // A null supplier means the call cannot be cancelled, so the check is skipped instead of
        // failing.
        if (cancellationTokenSupplier != null && cancellationTokenSupplier.getAsBoolean()) {
            return null;
        }

        if (toolCallArguments == null) {
            throw new AIInternalErrorException(
                    new AIExceptionData(AIExceptionKind.INTERNAL_ERROR.KIND, "Invalid arguments!", 0));

        }

        // The project comes from the arguments and is needed twice: for resolving relative paths
        // or bare filenames, and for the protection lookup further down.
        IProject project = AIToolUtils.INSTANCE.getToolCallProject(toolCallArguments);

        if (project == null) {
            throw new AIInternalErrorException(
                    new AIExceptionData(
                            AIExceptionKind.INTERNAL_ERROR.KIND,
                            "Failed to determine the current working project!",
                            0));
        }

        // Checked explicitly because the schema's required flag is not enforced by this code;
        // without this check the getAsString call below would throw a NullPointerException.
        JsonElement logFilePathJson = toolCallArguments.get("log_file_path");

        if (logFilePathJson == null) {
            throw new AIInternalErrorException(
                    new AIExceptionData(
                            AIExceptionKind.INTERNAL_ERROR.KIND,
                            String.format("The '%s' property is required!", "log_file_path"),
                            0));
        }

        // Resolves an absolute path, a relative path or a bare filename against the project,
        // matching the schema's description of log_file_path. The cancellation supplier is passed
        // through as well.
        String result = AIPathUtils.INSTANCE.getAbsolutePathFromFileNameOrPath(
                logFilePathJson.getAsString(),
                true,
                project,
                cancellationTokenSupplier);

        // Paths.get throws if the resolved string is null or not a valid path, before the
        // existence and directory checks run.
        Path path = Paths.get(result);

        if (!Files.exists(path)) {
            throw new AIInternalErrorException(
                    new AIExceptionData(
                            AIExceptionKind.INTERNAL_ERROR.KIND,
                            String.format("File '%s' does not exist!", result),
                            0));
        }

        if (Files.isDirectory(path)) {
            throw new AIInternalErrorException(
                    new AIExceptionData(
                            AIExceptionKind.INTERNAL_ERROR.KIND,
                            String.format(
                                    "The '%s' property expects a path to a log file, but '%s' is a directory!",
                                    "log_file_path",
                                    result),
                            0));
        }

        //check for protected/restricted files
        boolean isProtected = AIProtectManager.INSTANCE.areFilesProtected(
                Collections.singletonList(result),
                project)
                .get(0);

        // areFilesProtected returns one flag per input path, so get(0) answers for the single
        // resolved path. The check runs after resolution, so protection is judged on the same
        // absolute path that would be read.
        if (isProtected) {
            throw new AIInternalErrorException(
                    new AIExceptionData(
                            AIExceptionKind.INTERNAL_ERROR.KIND,
                            String.format(
                                    "Failed to read file '%s'. Access to this file is restricted by the user. NEVER try to read or write this file!",
                                    result),
                            0));
        }

        return result;
    }

    // Despite its name, this method reads only the page number and validates nothing else. Any
    // exception is caught and the value falls back to 1. A missing key makes get return null, and
    // the getAsInt call then throws, as does a non-numeric value. A numeric string such as "3" is
    // parsed by Gson as 3. A fractional number such as 2.7 is truncated to 2.
    private static int validateArguments(JsonObject toolCallArguments) {

        int pageNo = 1;

        try {
            pageNo = toolCallArguments.get("page").getAsInt();
        }
        catch (Exception ignore) {}

        return pageNo;
    }
}
