/*
 * Exposes the code indexer's symbol lookup as an AI tool that returns, page by page as markdown,
 * the source definitions matching a query. findDefinitions resolves every match for symbol_query
 * in the call's project and renders each snippet as text. execute passes findDefinitions as a
 * method reference to the inherited paginate, together with the arguments, and formats the
 * PaginatedResult it gets back. Here the complete list is built and paging is left to the base
 * class. The confirmation prompt and the invocation summary also read symbol_query, so they echo
 * the query back.
 */
package ro.evvono.dvt.ai.tools;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import ro.evvono.dvt.ai.AISymbolSolver;
import ro.evvono.dvt.ai.model.CodeSnippet;
import ro.evvono.dvt.ai.model.exceptions.AIExceptionData;
import ro.evvono.dvt.ai.model.exceptions.AIExceptionKind;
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
 * The annotations give the tool's name, display name, model-facing description, confirmation text
 * and input schema. symbol_query is the only required key, page is optional, and extra keys are
 * accepted because additionalProperties is true.
 */
@ToolIncludeInVSCode(true)
@ToolName("dvt_get_symbol_definitions")
@ToolDisplayName("Get Symbol Definitions (DVT)")
@ToolDescription(
        """
        Finds the full source-code definitions of one or more symbols that match a given query, returning the file path, line range, and the complete code block for each definition.

        **Supported symbol types**
        * class
        * module
        * interface
        * macro
        * file
        * typedef
        * enum
        * struct
        * union
        * package
        * package_body
        * generate
        * covergroup
        * primitive
        * checker
        * configuration
        * program
        * entity
        * type
        * type_body
        * architecture
        * scalar_type
        * sequence
        * unit

        If you want to reference a VHDL symbol follow these rules:
        - If you want to refer to an entity, use 'entity:<entity_name>' as symbol_query parameter.
        - If you want to refer to an architecture and you know both the name of the architecture and the name of the associated entity, use ‘<entity_name> [architecture_name]’ as symbol_query parameter.
        - If you want to refer to all the architectures of an entity, use '<entity_name>*' as symbol_query parameter.
        - If you want to refer to an architecture without knowing the entity name, use '*[<architecture_name>]' as symbol_query parameter.

        **When to use**
        - To obtain the exact declarations of one or more symbols for quick code comprehension.
        - For impact analysis before a refactor, letting you see every place a type, macro, or other construct is defined.
        - To trace data-flow or control-flow by locating the source of structures, interfaces, modules, etc.
        - **Prefer this over raw text-search tools; the underlying code indexer provides exact, type-aware results, avoiding false positives from comments or similar strings.**

        **Usage examples**
        - **Exact name lookup** - Retrieve the definition of `xyz` by passing `xyz` as `symbol_query`.
        - **Wildcard lookup** - Find all definitions whose names start with `xyz` by passing `xyz*` as `symbol_query`.
        - **Typed query** - Locate the definition of a specific kind of symbol, e.g., `module:xyz`, `class:abc`.
        - **File contents** - Retrieve the full contents of files, e.g., `file:/projects/src/component/*.sv` to get every SystemVerilog file in that directory.

        **Important**

        - Results are divided into pages for efficient navigation of large datasets, with pages being numbered starting from 1.
        - Each page includes metadata such as total elements, total pages, current page, and page size.
        - It is recommended to use subsequent tool calls to progress through a task, rather than asking the user to manually request the next page.

        **Output format**

        A request for the definition of `xyz` yields a response similar to:

        * File `the/path/to/xyz/definition/`, lines `100-150`:
          ```
          first line of xyz
          ...
          last line of xyz
          ```

        Each entry follows the same pattern: file path, inclusive line range, and the quoted source-code block that constitutes the symbol's definition.
        """)
@ToolConfirmationMessage(
        """
        This tool will retrieve all source-code definitions of the symbol(s) that match a given query.
        Do you want to continue?
        """)
@ToolNeedsConfirmation(false)
@ToolInputSchema("""
        {
          "type": "object",
          "properties": {
            "symbol_query": {
              "type": "string",
              "description": "Exact name or wildcard query of the searched symbols."
            },
            "page": {
              "type": "number",
              "nullable": true,
              "description": "The page number to request. Pages start at 1."
            }
          },
          "required": ["symbol_query"],
          "additionalProperties": true
        }
        """)
public class GetSymbolDefinitionsAITool extends PaginatedAITool {

    // Read only by getTokenUsageKey; nothing else in this class uses it.
    private static final int pageSize = 500;

    // Passes Integer.MAX_VALUE as the limit, so every match is built on each call even though only
    // one page is shown. If symbol_query is missing, get returns null and getAsString throws
    // before any lookup.
    public List<String> findDefinitions(BooleanSupplier cancellationTokenSupplier, JsonObject toolCallArguments) {
        String query = toolCallArguments.get("symbol_query").getAsString();

        List<CodeSnippet> result = AISymbolSolver.INSTANCE.solveSymbol(
                query,
                Integer.MAX_VALUE,
                AIToolUtils.INSTANCE.getToolCallProject(toolCallArguments),
                false,
                cancellationTokenSupplier);

        // An empty or null lookup is raised as a tool-call error, not an internal error, so the
        // model is told that its query matched nothing.
        if (result == null || result.isEmpty()) {
            throw new AIToolErrorException(
                    new AIExceptionData(
                            AIExceptionKind.TOOL_CALL_ERROR.KIND,
                            String.format(
                                    "Failed to retrieve symbol definition for '%s' query! No symbol that matches this query was found in the project.",
                                    query),
                            0));
        }

        // Appends two line separators to each snippet's text so consecutive definitions are
        // separated by a blank line when a page is rendered. Output order follows the solver's
        // order.
        return result.stream().map(codeSnippet -> codeSnippet.toString() + System.lineSeparator().repeat(2)).collect(Collectors.toList());
    }

    @Override
    public String execute(BooleanSupplier cancellationTokenSupplier, JsonObject toolCallArguments) {
        // paginate receives the producer rather than its result, so the lookup, and any
        // AIToolErrorException it throws, happens inside paginate.
        PaginatedResult<String> results = paginate(
                cancellationTokenSupplier,
                toolCallArguments,
                this::findDefinitions);

        // A zero total returns a fixed failure text instead of an empty page.
        if (results.getTotal() == 0) {
            return "Failed to retrieve symbols definition!";
        }

        return results.toMarkdown("Symbols Definition");
    }

    @Override
    public String getConfirmationPrompt(BooleanSupplier cancellationTokenSupplier, JsonObject toolCallArguments) {
        // Embeds the query so the user sees what will be looked up. It reads symbol_query the same
        // way findDefinitions does, so a missing key fails here as well.
        return String.format(
                """
                This tool will retrieve all source-code definitions of the symbol(s) that match the '%s' query.
                Do you want to continue?
                """,
                toolCallArguments.get("symbol_query").getAsString());
    }

    @Override
    public String getInvocationSummary(BooleanSupplier cancellationTokenSupplier, JsonObject toolCallArguments) {
        // Echoes the query in the summary, unlike tools that return a fixed display name.
        return String.format(
                "Get Symbol Definitions - '%s'",
                toolCallArguments.get("symbol_query").getAsString());
    }

    // Hands the 500-entry constant to the base class as this tool's token-usage key.
    @Override
    protected int getTokenUsageKey() {
        return pageSize;
    }
}
