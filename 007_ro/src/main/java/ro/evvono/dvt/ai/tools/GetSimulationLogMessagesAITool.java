/*
 * Parses a simulation log file and returns one page of its messages, filtered by the caller's
 * criteria, as text for an AI client. invoke first resolves and checks the log path through
 * getLogFilePath: cancellation, the project, existence, not a directory, and access protection. It
 * then reads the requested page number and passes the whole input object, the page index and the
 * page size to LogViewerAIUtils.getLogMessages. That call returns the entries for the page and the
 * total match count, which are wrapped into a PaginatedResult. Cancellation before the path is
 * resolved, a null result and a zero count all produce the same fixed no-results text, while
 * invalid input raises AIInternalErrorException.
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
 * The description and input schema below are the only specification of filters this class
 * publishes, and the schema requires only log_file_path. invoke passes the whole input object on
 * without reading any filter key itself, so severity, timestamp, regex and sort handling are
 * interpreted entirely by LogViewerAIUtils.getLogMessages.
 */
@ToolName("dvt_get_simulation_log_messages")
@ToolDisplayName("Get Simulation Log Messages (DVT)")
@ToolDescription("""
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
@ToolConfirmationMessage(GetSimulationLogMessagesAITool.CONFIRMATION_MESSAGE)
@ToolNeedsConfirmation(false)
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
public class GetSimulationLogMessagesAITool extends PaginatedAITool
{
    // Declared as a compile-time constant so the class annotation can reference it.
    // getPreInvokeConfirmationMessage returns the same text, so the annotated message and the
    // runtime message cannot drift apart.
    protected static final String CONFIRMATION_MESSAGE = """
                                                         This tool will retrieve simulation log entries from the active project.
                                                         Depending on the log size, this operation may take some time.
                                                         Do you want to continue?
                                                         """;
    // Token estimate for one formatted log entry, handed to the base class through
    // getEstimatedResultTokensOnSingleEntry. It is lower than the per-entry figure used for symbol
    // definitions, because a single log record is much shorter than a code block.
    private static final int ESTIMATED_RESULT_TOKENS_ON_SINGLE_ENTRY = 200;
    // Heading passed to PaginatedResult.toString when a non-empty page is rendered.
    private static final String RESULTS_TITLE = "Simulation Log Messages";
    private static final String PRE_INVOKE_DISPLAY_NAME = "Get Simulation Log Messages";
    // Returned in three different situations: cancellation before the path is resolved, a null
    // parser result, and a total count of zero or less. The caller therefore cannot tell these
    // cases apart from the text alone.
    private static final String NO_RESULTS_MESSAGE = "No log messages were found for the given filters!";

    // Supplies the per-entry token estimate to PaginatedAITool.
    @Override
    protected int getEstimatedResultTokensOnSingleEntry()
    {
        return ESTIMATED_RESULT_TOKENS_ON_SINGLE_ENTRY;
    }

    // Ignores both the cancel flag and the input, so the prompt never names the log file being
    // read.
    @Override
    public String getPreInvokeConfirmationMessage(BooleanSupplier isCanceled, JsonObject input)
    {
        return CONFIRMATION_MESSAGE;
    }

    // Fixed label that, like the confirmation text, does not include the requested log path.
    @Override
    public String getPreInvokeDisplayName(BooleanSupplier isCanceled, JsonObject input)
    {
        return PRE_INVOKE_DISPLAY_NAME;
    }

    // Runs with the page size chosen by the base class. The returned text is either the rendered
    // page or NO_RESULTS_MESSAGE, and validation failures propagate as AIInternalErrorException.
    @Override
    protected String invoke(BooleanSupplier isCanceled, JsonObject input)
    {
        // A null return happens only when the cancel flag is already set. Every other path problem
        // throws from inside getLogFilePath, so nothing reaches the parser unless the path exists
        // and is permitted.
        String fullPath = getLogFilePath(isCanceled, input);
        if(fullPath == null)
        {
            return NO_RESULTS_MESSAGE;
        }

        // The index is 1-based and falls back to 1 when "page" is absent or unreadable. It is not
        // clamped against the page count here.
        int pageIndex = getPageIndex(input);
        // The same page size is sent to the parser and used for the page-count calculation below,
        // so the reported metadata matches the slice that was returned.
        int pageSize = getPageSize();
        // The full input object is forwarded so the parser can apply every filter key together.
        // Only the entries of the requested page come back, along with the total number of matches
        // across all pages.
        GetSimulationLogMessagesResult result = LogViewerAIUtils.getLogMessages(isCanceled,
                                                                                fullPath,
                                                                                input,
                                                                                pageIndex,
                                                                                pageSize);
        // A null result from the parser is reported as "no messages" rather than as an error.
        if(result == null)
        {
            return NO_RESULTS_MESSAGE;
        }
        int totalElements = result.getTotalElements();
        // The check uses the overall match count, not the size of this page, so a page beyond the
        // last one still passes this check when earlier pages have matches.
        if(totalElements <= 0)
        {
            return NO_RESULTS_MESSAGE;
        }

        // This is a ceiling division done in double. For example, 45 matches with a page size of
        // 20 gives 2.25, which rounds up to 3 pages. Without the cast, integer division would give
        // 2 before the ceil.
        int totalPages = (int)Math.ceil((double)totalElements / pageSize);
        // The requested pageIndex is passed through as is, even if it is greater than totalPages.
        PaginatedResult<String> paginatedResult = new PaginatedResult<>(result.getPageResults(),
                                                                        totalElements,
                                                                        totalPages,
                                                                        pageIndex,
                                                                        pageSize);
        return paginatedResult.toString(RESULTS_TITLE);
    }

    // Validates the input in a fixed order and returns an absolute path to an existing,
    // non-directory, unprotected file. It returns null only on cancellation and throws
    // AIInternalErrorException for every other failure.
    private static final String getLogFilePath(BooleanSupplier isCanceled, JsonObject input)
    {
        // Cancellation is checked before any project lookup, path resolution or filesystem access.
        // A null supplier means the call cannot be canceled.
        if(isCanceled != null && isCanceled.getAsBoolean())
        {
            return null;
        }

        // This check must run before input is used by getToolCallProject and input.get below.
        if(input == null)
        {
            throw new AIInternalErrorException(new AIExceptionData(AIExceptionKind.INTERNAL_ERROR.KIND,
                                                                   "Invalid arguments!",
                                                                   0));
        }

        // The project is needed both to resolve relative paths or bare file names and to look up
        // the protection rules.
        IProject iProject = AIToolUtils.INSTANCE.getToolCallProject(input);
        if(iProject == null)
        {
            throw new AIInternalErrorException(new AIExceptionData(AIExceptionKind.INTERNAL_ERROR.KIND,
                                                                   "Failed to determine the current working project!",
                                                                   0));
        }

        // The key is required by the schema, but it is enforced here because invoke does not
        // validate the input against the schema itself.
        JsonElement filePathElement = input.get("log_file_path");
        if(filePathElement == null)
        {
            throw new AIInternalErrorException(new AIExceptionData(AIExceptionKind.INTERNAL_ERROR.KIND,
                                                                   "The '%s' property is required!".formatted("log_file_path"),
                                                                   0));
        }

        // Turns a bare file name, relative path or absolute path into a full path, resolving
        // against iProject. The cancel flag is passed along so a long lookup can stop.
        String fullPath = AIPathUtils.INSTANCE.getAbsolutePathFromFileNameOrPath(filePathElement.getAsString(),
                                                                                 true,
                                                                                 iProject,
                                                                                 isCanceled);

        // Paths.get throws InvalidPathException if the resolved string is not a valid path on this
        // platform.
        Path path = Paths.get(fullPath);

        // Existence is tested before the directory check so that a missing path gets its own
        // message instead of the directory message.
        if(!Files.exists(path))
        {
            throw new AIInternalErrorException(new AIExceptionData(AIExceptionKind.INTERNAL_ERROR.KIND,
                                                                   "File '%s' does not exist!".formatted(fullPath),
                                                                   0));
        }

        // Directories are rejected explicitly because the parser expects a single log file.
        if(Files.isDirectory(path))
        {
            throw new AIInternalErrorException(new AIExceptionData(AIExceptionKind.INTERNAL_ERROR.KIND,
                                                                   "The '%s' property expects a path to a log file, but '%s' is a directory!"
                                                                          .formatted("log_file_path", fullPath),
                                                                   0));
        }

        // The protection check takes a list and answers per element. A one-element list is passed,
        // so the only answer is at index 0.
        boolean isProtected = (boolean)AIProtectManager.INSTANCE.areFilesProtected(Collections.singletonList(fullPath),
                                                                                   iProject).get(0);
        if(isProtected)
        {
            // The wording tells the AI client not to retry reads or writes of this file, not just
            // that this one read failed.
            throw new AIInternalErrorException(new AIExceptionData(AIExceptionKind.INTERNAL_ERROR.KIND,
                                                                   "Failed to read file '%s'. Access to this file is restricted by the user. NEVER try to read or write this file!".formatted(
                                                                           fullPath),
                                                                   0));
        }
        return fullPath;
    }

    // Any failure maps to page 1. This covers a missing "page" key (get returns null), a JSON
    // null, an array or object, and a non-numeric string. Values of zero or below are returned
    // unchanged.
    private static int getPageIndex(JsonObject input)
    {
        try
        {
            // Gson converts the value with getAsInt, so "page": 2.7 gives 2 and the string "3"
            // gives 3.
            return input.get("page").getAsInt();
        }
        catch(Exception e)
        {
            return 1;
        }
    }
}
