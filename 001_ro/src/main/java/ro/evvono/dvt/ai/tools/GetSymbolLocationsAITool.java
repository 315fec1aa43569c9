/*
 * Looks up where symbols matching a name or wildcard query are defined and returns one
 * file-and-line-range header per match as paginated markdown. execute passes getFormattedLocations
 * to the inherited paginate. That method calls findSymbolLocations, which asks
 * AISymbolSolver.solveSymbol for matching code snippets in the tool-call project and throws
 * AIToolErrorException when nothing matches. Only each snippet's header is kept, never its code
 * body, which keeps entries to a single line.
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

@ToolName("dvt_get_symbol_locations")
@ToolDisplayName("Get Symbol Locations (DVT)")
@ToolDescription(
  //@formatter:off
  """
  Finds where one or more symbols appear in the project for a given query and returns the file path together with the line range for each match.

  **Supported symbol types**
  * class
  * module
  * interface
  * macro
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
  - Quickly locate the definition of a symbol for code-understanding or impact analysis before a refactor.
  - Follow the flow of data or control by pinpointing where a symbol is declared.
  - When you simply need the definition point, not the entire code of a symbol.
  - **Prefer this over raw text-search tools; the underlying code indexer provides exact, type-aware results, avoiding false positives from comments or similar strings.**

  **Usage examples**
  - **Exact name lookup** - to get the location of the symbol `xyz`, pass `xyz` as the `symbol_query`.
  - **Wildcard search** - to retrieve every symbol that starts with `xyz`, use `xyz*` as the `symbol_query`.
  - **Typed query** - to find a module named `xyz`, use `module:xyz` as `symbol_query` (or any other supported symbol type, e.g., `class:abc`).

  **Important**

  - Results are divided into pages for efficient navigation of large datasets, with pages being numbered starting from 1.
  - Each page includes metadata such as total elements, total pages, current page, and page size.
  - It is recommended to use subsequent tool calls to progress through a task, rather than asking the user to manually request the next page.

  **Output format**

  A request for the location of `xyz` produces a response such as:

  * File `the/path/to/file/with/symbol/definition/`, lines `100-150`

  Each entry follows the same pattern: the file path, then the inclusive line range where the symbol is defined.
  """
  //@formatter:on
)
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
@ToolConfirmationMessage("""
This tool will retrieve all places where one or more symbols appear in the project for the given query.
Do you want to continue?
""")
@ToolNeedsConfirmation(false)
@ToolIncludeInVSCode(true)
public class GetSymbolLocationsAITool extends PaginatedAITool {

  // Returned by getTokenUsageKey; it is the smallest of the three symbol tools because each entry
  // here is only a header line.
  private static final int TOKEN_LIMIT = 40;

  // Resolves the symbol_query parameter, which may be an exact name, a prefix wildcard such as
  // xyz*, or a typed form such as module:xyz, into code snippets. The solver is called with
  // Integer.MAX_VALUE rather than a small bound, leaving size control to pagination.
  private List<CodeSnippet> findSymbolLocations(BooleanSupplier isCancelledAction, JsonObject jsonObject) {
    // 1. get the query for the symbol info
    String symbolQuery = jsonObject.get("symbol_query").getAsString();

    // 2. use the AISymbolSolver to find the symbol ranges
    List<CodeSnippet> usageRanges = AISymbolSolver.INSTANCE.solveSymbol(
      symbolQuery,
      Integer.MAX_VALUE,
      AIToolUtils.INSTANCE.getToolCallProject(jsonObject),
      false,
      isCancelledAction
    );
    // No match at all is an error carrying the query text, not an empty result, so the caller can
    // tell a bad query apart from an empty page.
    if (usageRanges == null || usageRanges.isEmpty()) {
      throw new AIToolErrorException(
        new AIExceptionData(
          AIExceptionKind.TOOL_CALL_ERROR.KIND,
          String.format(
            "Failed to retrieve symbol location for '%s' query! No symbol that matches this query was found in the project.",
            symbolQuery
          ),
          0
        )
      );
    }

    return usageRanges;
  }

  // Producer passed to paginate: maps every located snippet to one string, so the list has exactly
  // one entry per match, in the order the solver returned them.
  public List<String> getFormattedLocations(BooleanSupplier isCancelledAction, JsonObject jsonObject) {
    // find the symbol locations
    List<CodeSnippet> symbolLocations = this.findSymbolLocations(isCancelledAction, jsonObject);

    return symbolLocations
      .stream()
      .map(codeSnippet -> {
        // Only the header, meaning file path and line range, is used; the snippet text is never
        // emitted by this tool.
        final String formattedHeader = codeSnippet.formatHeader();
        // A null header becomes an empty string instead of being dropped, so it still takes a slot
        // and the entry count stays equal to the match count; otherwise one line separator ends
        // the header.
        return formattedHeader == null
          ? ""
          : new StringBuilder(formattedHeader).append(System.lineSeparator()).toString();
      })
      .collect(Collectors.toList());
  }

  @Override
  public String execute(BooleanSupplier isCancelledAction, JsonObject jsonObject) {
    // paginate calls getFormattedLocations and cuts out the requested page from its list.
    PaginatedResult results = paginate(isCancelledAction, jsonObject, this::getFormattedLocations);
    // Guard for a zero total reported by pagination, answered with a fixed failure message.
    if (results.getTotal() == 0) {
      return "Failed to retrieve symbols location!";
    }

    return results.toMarkdown("Symbols Location");
  }

  // Fills the query into the confirmation text; symbol_query must be present, because Gson's get
  // returns null for a missing member and the getAsString call then fails.
  @Override
  public String getConfirmationPrompt(BooleanSupplier isCancelledAction, JsonObject params) {
    String symbolQuery = params.get("symbol_query").getAsString();
    return """
    This tool will retrieve all places where one or more symbols appear in the project for the '%s' query.
    Do you want to continue?
    """.formatted(
        symbolQuery
      );
  }

  // One-line label naming the tool and the query, for display of the call.
  @Override
  public String getInvocationSummary(BooleanSupplier isCancelledAction, JsonObject params) {
    String symbolQuery = params.get("symbol_query").getAsString();
    return "Get Symbol Locations - '%s'".formatted(symbolQuery);
  }

  // Supplies TOKEN_LIMIT as this tool's key for token usage.
  @Override
  protected int getTokenUsageKey() {
    return TOKEN_LIMIT;
  }
}
