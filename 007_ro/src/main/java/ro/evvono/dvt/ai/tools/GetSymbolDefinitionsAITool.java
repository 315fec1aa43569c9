/*
 * Finds the full source definitions matching a symbol query and returns one page of them as text.
 * invoke hands computeSymbolDefinitions to the base class's computePaginatedResult, which calls it
 * with the same cancel flag and input and pages the returned list. The list comes from
 * AISymbolSolver, queried in the tool-call project with no practical cap on the number of results.
 * Each snippet is rendered as text followed by two line separators. A query with no matches raises
 * AIToolErrorException instead of returning an empty list, and the confirmation text and display
 * name both embed the query string.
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
 * The schema marks symbol_query as required. computeSymbolDefinitions,
 * getPreInvokeConfirmationMessage and getPreInvokeDisplayName all read it with
 * input.get(...).getAsString() and no null check, so they depend on that requirement being met.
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
                                 """
)
@ToolConfirmationMessage(
                         """
                                 This tool will retrieve all source-code definitions of the symbol(s) that match a given query.
                                 Do you want to continue?
                                 """
)
@ToolNeedsConfirmation(false)
@ToolInputSchema(
                 """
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
                 """
)
public class GetSymbolDefinitionsAITool extends PaginatedAITool
{
    // estimated number of result tokens for the definition of a single symbol
    private static final int ESTIMATED_RESULT_TOKENS_ON_SINGLE_ENTRY = 500;

    // Public so it can be passed as a method reference to computePaginatedResult. It returns every
    // matching definition, and the base class selects the requested page from that list
    // afterwards.
    public List<String> computeSymbolDefinitions(BooleanSupplier isCanceled, JsonObject input)
    {
        // This line assumes symbol_query is present and is a JSON primitive. Otherwise get returns
        // null or getAsString throws before the solver is called.
        String symbolQuery = input.get("symbol_query").getAsString();
        // The second argument is Integer.MAX_VALUE, the largest int, which leaves any bound it
        // sets effectively open. The whole result is then paged by the base class, and the project
        // is taken from the tool-call input.
        List<CodeSnippet> codeSnippets = AISymbolSolver.INSTANCE.solveSymbol(symbolQuery,
                Integer.MAX_VALUE,
                AIToolUtils.INSTANCE.getToolCallProject(input),
                false, isCanceled);

        // Both null and empty solver results become a tool error that quotes the query. An empty
        // list is therefore never returned for paging.
        if(codeSnippets == null || codeSnippets.isEmpty())
        {
            throw new AIToolErrorException(new AIExceptionData(AIExceptionKind.TOOL_CALL_ERROR.KIND,
                    "Failed to retrieve symbol definition for '%s' query! No symbol that matches this query was found in the project.".formatted(
                                                                       symbolQuery),
                    0));
        }

        // Two line separators are appended to each snippet so that consecutive definitions are
        // separated by a blank line when printed in sequence. On Unix, a snippet ending in "end"
        // becomes "end\n\n".
        return codeSnippets.stream().map(cs -> cs.toString() + System.lineSeparator().repeat(2)).collect(Collectors.toList());
    }

    // Delegates fetching and slicing to the base class and renders the page under a "Symbols
    // Definition" heading.
    @Override
    public String invoke(BooleanSupplier isCanceled, JsonObject input)
    {
        PaginatedResult<String> result = computePaginatedResult(isCanceled, input, this::computeSymbolDefinitions);
        // No-match queries already throw inside computeSymbolDefinitions, so this fallback text
        // covers only a zero total reported by the base class for some other reason.
        if(result.getTotalElements() == 0)
            return "Failed to retrieve symbols definition!";
        else
            return result.toString("Symbols Definition");
    }

    // Unlike the static annotation text, this message names the actual query, so the user sees
    // which symbols will be retrieved.
    @Override
    public String getPreInvokeConfirmationMessage(BooleanSupplier isCanceled, JsonObject input)
    {
        return ("""
                This tool will retrieve all source-code definitions of the symbol(s) that match the '%s' query.
                Do you want to continue?
                """).formatted(input.get("symbol_query").getAsString());
    }

    // The query is embedded in the display label so concurrent or repeated calls can be told
    // apart.
    @Override
    public String getPreInvokeDisplayName(BooleanSupplier isCanceled, JsonObject input)
    {
        return "Get Symbol Definitions - '%s'".formatted(input.get("symbol_query").getAsString());
    }

    // Supplies the base class with the per-definition token estimate. It is higher than the log
    // tool's estimate because each entry is a full code block.
    @Override
    protected int getEstimatedResultTokensOnSingleEntry()
    {
        return ESTIMATED_RESULT_TOKENS_ON_SINGLE_ENTRY;
    }
}
