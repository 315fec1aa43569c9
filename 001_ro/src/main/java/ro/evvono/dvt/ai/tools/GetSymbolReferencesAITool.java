/*
 * Finds every usage of a named symbol and returns each usage as a code excerpt with surrounding
 * context, as paginated markdown. execute passes getFormattedReferences to the inherited paginate,
 * and that method calls findReferenceSnippets. findReferenceSnippets resolves symbol_name to named
 * elements through AISymbolSolver, then has AISnippetSolver find usage ranges for all of them in
 * one call and extract snippets padded by CONTEXT_LINES. The snippets are sorted by
 * CodeSnippet.ORDER_BY_LOCATION before rendering. An unknown name throws AIToolErrorException,
 * while a known name with no usages yields an empty list.
 */
package ro.evvono.dvt.ai.tools;

import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.ai.AISnippetSolver;
import ro.evvono.dvt.ai.AISymbolSolver;
import ro.evvono.dvt.ai.model.CodeSnippet;
import ro.evvono.dvt.ai.model.EditorRange;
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
import ro.evvono.dvt.model.reflection.IRfNamedElement;

@ToolName("dvt_get_symbol_references")
@ToolDisplayName("Get Symbol References (DVT)")
@ToolDescription(
  //@formatter:off
  """
  Finds every usage of a given symbol across the project and returns each occurrence together with the file name, line range, and a 10-line excerpt that shows the reference in context.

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

  Do **NOT** use this tool for code entities that are not in the list above (e.g., class members, struct members, function parameters, function local variables, module instances, module ports, etc.).
  Use the *dvt_get_identifier_info* or *dvt_get_identifier_references* tools for such scenarios.

  If you want to reference a VHDL symbol follow these rules:
  - If you want to refer to an entity, use 'entity:<entity_name>' as symbol_name parameter.
  - If you want to refer to an architecture and you know both the name of the architecture and the name of the associated entity, use ‘<entity_name> [architecture_name]’ as symbol_name parameter.
  - If you want to refer to all the architectures of an entity, use '<entity_name>*' as symbol_name parameter.
  - If you want to refer to an architecture without knowing the entity name, use '*[<architecture_name>]' as symbol_name parameter.

  **When to use**
  - Quickly locate every place a symbol is referenced for code-understanding or impact analysis before a refactor.
  - Follow data or control flow by seeing where classes, modules, macros, files, etc., are instantiated, typed, included, or otherwise used.
  - **Prefer this over raw text-search tools; the underlying code indexer provides exact, type-aware results, avoiding false positives from comments or similar strings.**

  **Usage examples**
  - To find where any kind of symbol is used.
  - To find where a `sub_component` module is instantiated, use this tool and pass `sub_component` as `symbol_name` argument.
  - To find where a `protocol_env` class is used as type for a member, variable or parameter, use this tool and pass `protocol_env` as `symbol_name` argument.
  - To find where a `file.sv` is included, use this tool and pass `file.sv` as `symbol_name` argument.
  - To find where a `PORT_WIDTH` macro is used, use this tool and pass `PORT_WIDTH` as `symbol_name` argument.

  **Important**

  - Results are divided into pages for efficient navigation of large datasets, with pages being numbered starting from 1.
  - Each page includes metadata such as total elements, total pages, current page, and page size.
  - It is recommended to use subsequent tool calls to progress through a task, rather than asking the user to manually request the next page.

  **Output format**

  A request for the references of `xyz` that yields one match would be returned as follows:

  * File `the/path/to/file/with/symbol/reference/`, lines `100-110`:
    ```
    context line 1 before the reference
    ...
    context line 5 before the reference
    THE LINE CONTAINING THE REFERENCE TO xyz
    context line 1 after the reference
    ...
    context line 5 after the reference
    ```

  Each entry includes the file path, the inclusive line range covering the 10-line window, and the quoted snippet that provides surrounding context for the reference.
  """
  //@formatter:on
)
@ToolInputSchema("""
{
  "type": "object",
  "properties": {
    "symbol_name": {
      "type": "string",
      "description": "Exact name of the symbol (e.g., class, module, ...) to search the references for."
    },
    "page": {
      "type": "number",
      "nullable": true,
      "description": "The page number to request. Pages start at 1."
    }
  },
  "required": ["symbol_name"],
  "additionalProperties": true
}
""")
@ToolConfirmationMessage("""
This tool will retrieve all usages of the given symbol across the project.
Do you want to continue?
""")
@ToolNeedsConfirmation(false)
@ToolIncludeInVSCode(true)
public class GetSymbolReferencesAITool extends PaginatedAITool {

  // Returned by getTokenUsageKey; it lies between the location tool's 40 and the dependency tool's
  // 500, since entries here are short excerpts.
  private static final int TOKEN_LIMIT = 150;

  // context lines shown before and after each reference
  private static final int CONTEXT_LINES = 5;

  // Produces one snippet per usage range. It separates two cases: no element with that name is an
  // error, while an element that is never used gives an empty list.
  private List<CodeSnippet> findReferenceSnippets(BooleanSupplier isCancelledAction, JsonObject jsonObject) {
    IProject project = AIToolUtils.INSTANCE.getToolCallProject(jsonObject);
    final var symbolName = jsonObject.get("symbol_name").getAsString();
    // Every element matching the name is kept, and usages of all of them are searched together in
    // findUsageRanges.
    List<IRfNamedElement> namedElements = AISymbolSolver.INSTANCE.getNamedElementsByName(
      symbolName,
      project,
      isCancelledAction
    );
    // Failing here carries the symbol name back to the caller as a TOOL_CALL_ERROR instead of
    // reporting "No symbol reference found!".
    if (namedElements == null || namedElements.isEmpty()) {
      throw new AIToolErrorException(
        new AIExceptionData(
          AIExceptionKind.TOOL_CALL_ERROR.KIND,
          String.format(
            "Failed to retrieve references for '%s' symbol! No symbol with this name was found in the project.",
            symbolName
          ),
          0
        )
      );
    }

    // using the named elements, get all the location ranges where their usages are
    List<EditorRange> usages = AISnippetSolver
      .getInstance()
      .findUsageRanges(namedElements, isCancelledAction);
    // Returning early avoids calling getSnippetsForRanges with nothing to extract and leads to the
    // zero-total message in execute.
    if (usages == null || usages.isEmpty()) {
      return Collections.emptyList();
    }

    // extract snippets for the usage ranges
    List<CodeSnippet> snippets =
      AISnippetSolver
        .getInstance()
        .getSnippetsForRanges(usages, CONTEXT_LINES, Integer.MAX_VALUE, isCancelledAction);

    // Snippets are returned in solver order; getFormattedReferences sorts them.
    return snippets;
  }

  // Producer passed to paginate. Each snippet is rendered with toString plus two platform line
  // separators, so excerpts appear as separate blocks.
  protected List<String> getFormattedReferences(BooleanSupplier isCancelledAction, JsonObject jsonObject) {
    List<CodeSnippet> snippets = this.findReferenceSnippets(isCancelledAction, jsonObject);
    // map the data to strings
    final String LINE_SEP = System.lineSeparator().repeat(2);
    // Null or empty snippets become an empty list, never null, so pagination sees a zero total.
    if (snippets == null || snippets.isEmpty()) {
      return Collections.emptyList();
    }

    // Sorting happens before pagination slices the list, so entries come out in location order
    // whatever order the solver produced, and every page request cuts the same ordering.
    return snippets
      .stream()
      .sorted(CodeSnippet.ORDER_BY_LOCATION) // sort by location
      .map(snippet -> new StringBuilder(snippet.toString()).append(LINE_SEP).toString())
      .collect(Collectors.toList());
  }

  @Override
  public String execute(BooleanSupplier isCancelledAction, JsonObject jsonObject) {
    // paginate calls getFormattedReferences and returns only the requested page of the sorted
    // strings.
    PaginatedResult results = paginate(isCancelledAction, jsonObject, this::getFormattedReferences);
    if (results.getTotal() == 0) {
      return "No symbol reference found!";
    }

    return results.toMarkdown("Symbol References");
  }

  // Fills the symbol name into the confirmation text; symbol_name must be present, because Gson's
  // get returns null for a missing member.
  @Override
  public String getConfirmationPrompt(BooleanSupplier isCancelledAction, JsonObject params) {
    String symbolName = params.get("symbol_name").getAsString();
    return """
    This tool will retrieve all usages of '%s' across the project.
    Do you want to continue?
    """.formatted(
        symbolName
      );
  }

  // One-line label naming the tool and the symbol, for display of the call.
  @Override
  public String getInvocationSummary(BooleanSupplier isCancelledAction, JsonObject params) {
    String symbolName = params.get("symbol_name").getAsString();
    return "Get Symbol References - '%s'".formatted(symbolName);
  }

  // Supplies TOKEN_LIMIT as this tool's key for token usage.
  @Override
  protected int getTokenUsageKey() {
    return TOKEN_LIMIT;
  }
}
