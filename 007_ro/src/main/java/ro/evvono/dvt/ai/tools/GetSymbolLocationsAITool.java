/*
 * Implements the dvt_get_symbol_locations tool. The symbol_query string, which may be an exact
 * name, a wildcard or a typed query, goes to AISymbolSolver.solveSymbol for the call's project,
 * and each returned CodeSnippet is reduced to its location string. computeSymbolLocationsInternal
 * throws AIToolErrorException when nothing matches, and computeSymbolLocations renders one string
 * per snippet. invoke feeds that method to the inherited computePaginatedResult to produce one
 * page.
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
 * Finds the file path an line range for one or more sybols that match a given query.
 */

@ToolIncludeInVSCode(true)
@ToolName("dvt_get_symbol_locations")
@ToolDisplayName("Get Symbol Locations (DVT)")
@ToolDescription("""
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
		""")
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
public class GetSymbolLocationsAITool extends PaginatedAITool {

	// Per-entry token estimate for getEstimatedResultTokensOnSingleEntry; it is small because an
	// entry holds only a path and a line range, not source text.
	private static final int ESTIMATED_RESULT_TOKENS_ON_SINGLE_ENTRY = 40;

	// Unlike the dependencies and references tools, this works from snippets returned by
	// solveSymbol rather than from named elements. Integer.MAX_VALUE is passed as the count
	// argument, and a null or empty result becomes a tool error quoting the query.
	private List<CodeSnippet> computeSymbolLocationsInternal(BooleanSupplier isCanceled, JsonObject input) {
		// Reads the required symbol_query member; for an absent member Gson's get returns null and
		// getAsString cannot be called on it.
		String symbolQuery = input.get("symbol_query").getAsString();
		List<CodeSnippet> codeSnippets = AISymbolSolver.INSTANCE.solveSymbol(symbolQuery, Integer.MAX_VALUE,
				AIToolUtils.INSTANCE.getToolCallProject(input), false, isCanceled);
		if (codeSnippets == null || codeSnippets.isEmpty()) {
			throw new AIToolErrorException(new AIExceptionData(AIExceptionKind.TOOL_CALL_ERROR.KIND,
					String.format("Failed to retrieve symbol location for '%s' query! No symbol that matches this query was found in the project.",
							symbolQuery),
					0));
		}
		return codeSnippets;
	}

	// Maps snippets one-to-one to strings. The first step throws on no match, so the stream runs
	// only after at least one snippet was found.
	public List<String> computeSymbolLocations(BooleanSupplier isCanceled, JsonObject input) {
		List<CodeSnippet> symbolLocations = computeSymbolLocationsInternal(isCanceled, input);
		return symbolLocations.stream().map(cs -> {
			String locationString = cs.getLocationString();
			// A snippet without a location string becomes an empty entry rather than being
			// dropped, so the list length still equals the snippet count.
			if (locationString == null) {
				return "";
			}
			// Each location ends with one line separator, giving one location per line on the
			// page, unlike the blank-line spacing of the other two tools.
			return new StringBuilder(locationString).append(System.lineSeparator()).toString();
		}).collect(Collectors.toList());
	}

	@Override
	protected int getEstimatedResultTokensOnSingleEntry() {
		return ESTIMATED_RESULT_TOKENS_ON_SINGLE_ENTRY;
	}

	// Public here, while the other two tools keep invoke protected. A zero paginated total yields
	// a failure message instead of an empty page, and a query with no match surfaces as the
	// AIToolErrorException from computeSymbolLocationsInternal.
	@Override
	public String invoke(BooleanSupplier isCanceled, JsonObject input) {
		PaginatedResult<String> result = computePaginatedResult(isCanceled, input, this::computeSymbolLocations);
		if (result.getTotalElements() == 0) {
			return "Failed to retrieve symbols location!";
		}
		return result.toString("Symbols Location");
	}

	// Inserts the raw query, wildcards or type prefix included, into the confirmation text.
	@Override
	public String getPreInvokeConfirmationMessage(BooleanSupplier isCanceled, JsonObject input) {
		return """
				This tool will retrieve all places where one or more symbols appear in the project for the '%s' query.
				Do you want to continue?
				""".formatted(input.get("symbol_query").getAsString());
	}

	// Builds the display name from the same required symbol_query member.
	@Override
	public String getPreInvokeDisplayName(BooleanSupplier isCanceled, JsonObject input) {
		return "Get Symbol Locations - '%s'".formatted(input.get("symbol_query").getAsString());
	}
}
