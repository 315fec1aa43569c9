/*
 * Implements the dvt_get_symbol_references tool. It resolves the symbol name to named elements in
 * the tool call's project and collects their usages as editor ranges. Each range is then expanded
 * into a CodeSnippet with surrounding context lines. computeSymbolReferencesInternal performs that
 * chain, computeSymbolReferences sorts the snippets and renders each as a block followed by a
 * blank line, and invoke passes it to the inherited computePaginatedResult. An unknown name raises
 * AIToolErrorException, whereas a known symbol with no usages produces an empty list and the
 * no-reference message.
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

/**
 * Returns all references (usages) of a given symbol.
 */

@ToolIncludeInVSCode(true)
@ToolName("dvt_get_symbol_references")
@ToolDisplayName("Get Symbol References (DVT)")
@ToolDescription("""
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
		""")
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
public class GetSymbolReferencesAITool extends PaginatedAITool {

	// Per-entry token estimate, between the locations tool's 40 and the dependencies tool's 500,
	// because each entry carries a short excerpt rather than a location alone or a full
	// definition.
	private static final int ESTIMATED_RESULT_TOKENS_ON_SINGLE_ENTRY = 150;
	// Context size passed to getUsagesWithSurroundingLinesFromRanges; with 5, the description's
	// 10-line window corresponds to five lines on each side of the referencing line.
	private static final int NUMBER_OF_SURROUNDING_LINES_FOR_REFERENCES = 5;

	// Unlike the dependencies tool, this filters out neither macros nor type aliases; every
	// matched element goes as-is to getUsagesForNamedElements.
	private List<CodeSnippet> computeSymbolReferencesInternal(BooleanSupplier isCanceled, JsonObject input) {
		IProject project = AIToolUtils.INSTANCE.getToolCallProject(input);
		// The schema marks symbol_name as required; Gson's get returns null for an absent member,
		// so getAsString relies on it being present.
		String symbolName = input.get("symbol_name").getAsString();
		List<IRfNamedElement> namedElements = AISymbolSolver.INSTANCE.getNamedElementsByName(symbolName, project, isCanceled);
		// A name that resolves to nothing is a tool error, which is kept apart from the
		// empty-usages case handled below.
		if (namedElements == null || namedElements.isEmpty()) {
			throw new AIToolErrorException(
					new AIExceptionData(AIExceptionKind.TOOL_CALL_ERROR.KIND,
							String.format(
									"Failed to retrieve references for '%s' symbol! " + "No symbol with this name was found in the project.",
									symbolName),
							0));
		}

		// Usages of all matching elements are gathered in one call. A null or empty result returns
		// an empty list instead of throwing, because the symbol itself was found.
		List<EditorRange> usagesRanges = AISnippetSolver.getInstance().getUsagesForNamedElements(namedElements, isCanceled);
		if (usagesRanges == null || usagesRanges.isEmpty()) {
			return Collections.emptyList();
		}
		// Integer.MAX_VALUE is passed as the count argument next to the five-line context size,
		// and the resulting snippets go straight to the caller for sorting and rendering.
		return AISnippetSolver.getInstance().getUsagesWithSurroundingLinesFromRanges(usagesRanges,
				NUMBER_OF_SURROUNDING_LINES_FOR_REFERENCES, Integer.MAX_VALUE, isCanceled);
	}

	// Protected, unlike the public compute methods of the other two tools; invoke references it as
	// this::computeSymbolReferences.
	protected List<String> computeSymbolReferences(BooleanSupplier isCanceled, JsonObject input) {
		List<CodeSnippet> symbolReferences = computeSymbolReferencesInternal(isCanceled, input);
		// Null and empty collapse to one empty list, so invoke needs to check only the paginated
		// total.
		if (symbolReferences == null || symbolReferences.isEmpty()) {
			return Collections.emptyList();
		}
		// Sorting with DEFAULT_CODE_SNIPPETS_COMPARATOR puts entries in the comparator's order
		// instead of discovery order, so page boundaries fall at the same entries on each request.
		// Each snippet's toString is followed by two line separators to leave a blank line between
		// excerpts.
		return symbolReferences.stream().sorted(CodeSnippet.DEFAULT_CODE_SNIPPETS_COMPARATOR)
				.map(cs -> new StringBuilder(cs.toString()).append(System.lineSeparator().repeat(2)).toString()).collect(Collectors.toList());
	}

	@Override
	protected int getEstimatedResultTokensOnSingleEntry() {
		return ESTIMATED_RESULT_TOKENS_ON_SINGLE_ENTRY;
	}

	// A zero paginated total, meaning an existing symbol with no usages, returns a plain message
	// instead of an empty page.
	@Override
	public String invoke(BooleanSupplier isCanceled, JsonObject input) {
		PaginatedResult<String> result = computePaginatedResult(isCanceled, input, this::computeSymbolReferences);
		if (result.getTotalElements() == 0) {
			return "No symbol reference found!";
		}
		return result.toString("Symbol References");
	}

	// Inserts the requested symbol name into the confirmation text shown before the search runs.
	@Override
	public String getPreInvokeConfirmationMessage(BooleanSupplier isCanceled, JsonObject input) {
		return """
				This tool will retrieve all usages of '%s' across the project.
				Do you want to continue?
				""".formatted(input.get("symbol_name").getAsString());
	}

	// Builds the display name from the same required symbol_name member.
	@Override
	public String getPreInvokeDisplayName(BooleanSupplier isCanceled, JsonObject input) {
		return "Get Symbol References - '%s'".formatted(input.get("symbol_name").getAsString());
	}

}
