/*
 * Resolves a symbol name to named elements in the tool-call project, gathers what each one depends
 * on, and returns the results as paginated markdown. execute hands getFormattedDependencies to the
 * inherited paginate, and that method drives computeDependencies. computeDependencies asks
 * AISymbolSolver for the matching elements, skips macro elements, and swaps type aliases for their
 * translated type. It then merges each element's DependencySource list from AISnippetSolver and
 * lets AISnippetSolver cut the merged list down to capped Dependency objects. A name that matches
 * nothing throws AIToolErrorException rather than producing an empty page.
 */
package ro.evvono.dvt.ai.tools;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.ai.AISnippetSolver;
import ro.evvono.dvt.ai.AISymbolSolver;
import ro.evvono.dvt.ai.AIUtils;
import ro.evvono.dvt.ai.model.DependenciesExpansionStrategy;
import ro.evvono.dvt.ai.model.Dependency;
import ro.evvono.dvt.ai.model.DependencySource;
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
import ro.evvono.dvt.model.reflection.IMacroInfo;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfTypeAliasElement;

@ToolName("dvt_get_symbol_dependencies")
@ToolDisplayName("Get Symbol Dependencies (DVT)")
@ToolDescription(
  //@formatter:off
  """
  Finds all symbols that a given symbol relies on and returns, for each dependency, the file path, line range, and the complete source-code definition.

  **What the tool returns**

  A *symbol dependency* is any other symbol that appears in the definition of the target symbol, e.g., field types, parent class types, macros, parameter types, etc.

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
  - If you want to refer to an entity, use 'entity:<entity_name>' as symbol_name parameter.
  - If you want to refer to an architecture and you know both the name of the architecture and the name of the associated entity, use ‘<entity_name> [architecture_name]’ as symbol_name parameter.
  - If you want to refer to all the architectures of an entity, use '<entity_name>*' as symbol_name parameter.
  - If you want to refer to an architecture without knowing the entity name, use '*[<architecture_name>]' as symbol_name parameter.

  **When to use**
  - To grasp how a piece of code is constructed, facilitating quick code comprehension.
  - For impact analysis before undertaking a refactor; identify everything that would be affected by a change.
  - To locate the exact definitions of types, macros, or other symbols referenced inside a given symbol.

  **Important**

  - Results are divided into pages for efficient navigation of large datasets, with pages being numbered starting from 1.
  - Each page includes metadata such as total elements, total pages, current page, and page size.
  - It is recommended to use subsequent tool calls to progress through a task, rather than asking the user to manually request the next page.

  **Usage examples**
  - To retrieve the definitions of custom-type fields used in the class `xyz`, call the tool with `symbol_name = "xyz"`.
  - To discover which macros a module `abcd` relies on, call the tool with `symbol_name = "abcd"`.
  - To see the definitions of custom-type parameters inside a function that belongs to class `xyz`, call the tool with `symbol_name = "xyz"`.

  **Output format**
  Requesting the dependencies of a symbol `xyz` that depends on symbols `abc` and `def` yields a response such as:

  * File `the/path/to/abc/definition`, lines `100-150`:
    ```
    first line of abc
    ...
    last line of abc
    ```
  * File `the/path/to/def/definition`, lines `40-80`:
    ```
    first line of def
    ...
    last line of def
    ```
  """
  //@formatter:on
)
@ToolInputSchema("""
{
  "type": "object",
  "properties": {
    "symbol_name": {
      "type": "string",
      "description": "Exact name of the symbol (e.g., class, module, ...) to return dependencies for."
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
This tool will retrieve all dependencies of the given symbol.
Do you want to continue?
""")
@ToolNeedsConfirmation(false)
@ToolIncludeInVSCode(true)
public class GetSymbolDependenciesAITool extends PaginatedAITool {

  // Returned by getTokenUsageKey to the paginating base class; this tool uses 500, against 40 for
  // locations and 150 for references, since its entries carry whole definitions.
  private static final int TOKEN_LIMIT = 500;

  // Minimum snippet size in lines, passed to limitDependencies together with the ADAPTIVE
  // expansion strategy.
  private static final int MIN_SNIPPET_LINES = 150;

  // Character budget for all returned dependencies together, passed to limitDependencies along
  // with a separator length of 2, the length of "\n\n".
  private static final int MAX_TOTAL_CHARS = 200_000;

  // Turns the symbol_name parameter into a capped list of dependencies. Every step receives
  // isCancelledAction so the solvers can stop early, and the result depends on the project picked
  // from the same JSON parameters.
  private List<Dependency> computeDependencies(BooleanSupplier isCancelledAction, JsonObject jsonObject) {
    // 1. get the query for the named element
    String symbolName = jsonObject.get("symbol_name").getAsString();
    IProject project = AIToolUtils.INSTANCE.getToolCallProject(jsonObject);

    // 2. compute named elements for symbol name
    List<IRfNamedElement> namedElements = AISymbolSolver.INSTANCE.getNamedElementsByName(
      symbolName,
      project,
      isCancelledAction
    );
    // A null or empty solver result becomes a TOOL_CALL_ERROR exception that names the symbol, so
    // a misspelled name is reported as an error rather than falling through to the "No
    // dependencies found" message.
    if (namedElements == null || namedElements.isEmpty()) {
      throw new AIToolErrorException(
        new AIExceptionData(
          AIExceptionKind.TOOL_CALL_ERROR.KIND,
          String.format(
            "Failed to retrieve dependencies for symbol '%s'. No symbol with this name was found in the project.",
            symbolName
          ),
          0
        )
      );
    }

    // 3. determine dependencies for each symbol
    Set<DependencySource> dependenciesSet = new LinkedHashSet<>();
    // A name can resolve to several elements, for example through a wildcard form, and the
    // dependency sources of all of them are merged into one set.
    for (IRfNamedElement namedElement : namedElements) {
      // ignore macro elements
      if (namedElement instanceof IMacroInfo) {
        // Macro elements contribute nothing, so a name that matches only macros reaches
        // limitDependencies with an empty source list.
        continue;
      }
      // if this is a type alias element, get the translated element
      if (namedElement instanceof IRfTypeAliasElement typeAliasElement) {
        // For an alias, dependencies are taken from the declaration of the type it translates to
        // rather than from the alias itself.
        namedElement = typeAliasElement.getTranslatedType();
      }

      // find dependency sources for each symbol
      List<DependencySource> sources = AISnippetSolver
        .getInstance()
        .getDependencySources(
          namedElement.getDeclaration(),
          AIUtils.getInstance().getEditorPosition(namedElement.getDeclaration()),
          namedElement.getLanguageKind(),
          isCancelledAction
        );

      // A null list from the solver counts as no sources for that element instead of failing the
      // whole call.
      if (sources != null) {
        // The LinkedHashSet drops sources that are equal by equals/hashCode, for example a type
        // used by two matched elements, while keeping first-seen order for the list built from it.
        dependenciesSet.addAll(sources);
      }
    }

    // 4. filter out duplicates
    List<DependencySource> dependencySources = new ArrayList<>(dependenciesSet);

    // 5. limit dependencies to the size caps
    List<Dependency> dependencies =
      AISnippetSolver
        .getInstance()
        .limitDependencies(
          dependencySources,
          DependenciesExpansionStrategy.ADAPTIVE,
          MIN_SNIPPET_LINES,
          "\n\n".length(),
          MAX_TOTAL_CHARS,
          isCancelledAction
        );

    return dependencies;
  }

  // Producer passed to paginate: each Dependency is rendered with toString followed by two
  // platform line separators, so on a system whose separator is "\n", entries end in "\n\n" and
  // stand apart as blocks.
  public List<String> getFormattedDependencies(BooleanSupplier isCancelledAction, JsonObject jsonObject) {
    List<Dependency> dependencies = computeDependencies(isCancelledAction, jsonObject);

    // map the data to strings
    final String LINE_SEP = System.lineSeparator().repeat(2);
    // No dependencies yields an empty list rather than null, which the zero-total check in execute
    // relies on.
    if (dependencies == null || dependencies.isEmpty()) {
      return Collections.emptyList();
    }

    return dependencies
      .stream()
      .map(dep -> new StringBuilder(dep.toString()).append(LINE_SEP).toString())
      .collect(Collectors.toList());
  }

  @Override
  protected String execute(BooleanSupplier isCancelledAction, JsonObject jsonObject) {
    // The method reference defers all computation to paginate, which decides which slice of the
    // formatted strings makes up the requested page.
    PaginatedResult results = this.paginate(
        isCancelledAction,
        jsonObject,
        this::getFormattedDependencies
      );
    // A zero total gets a fixed message instead of an empty markdown table.
    if (results.getTotal() == 0) {
      return "No dependencies found for the given symbol!";
    }

    return results.toMarkdown("Symbol Dependencies");
  }

  // Builds the per-call confirmation text with the symbol name filled in; symbol_name must be
  // present, because the Gson get call returns null for a missing member.
  @Override
  public String getConfirmationPrompt(BooleanSupplier isCancelledAction, JsonObject params) {
    String symbolName = params.get("symbol_name").getAsString();
    return """
    This tool will retrieve all dependencies of '%s'.
    Do you want to continue?
    """.formatted(
        symbolName
      );
  }

  // Short label naming the tool and the requested symbol, for display of the call.
  @Override
  public String getInvocationSummary(BooleanSupplier isCancelledAction, JsonObject params) {
    String symbolName = params.get("symbol_name").getAsString();
    return "Get Symbol Dependencies - '%s'".formatted(symbolName);
  }

  // Supplies TOKEN_LIMIT as this tool's key for token usage.
  @Override
  protected int getTokenUsageKey() {
    return TOKEN_LIMIT;
  }
}
