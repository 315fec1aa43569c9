/*
 * Implements the dvt_get_symbol_dependencies tool. It resolves a symbol name to the named elements
 * matching it in the tool call's project and collects the dependency sources of each element's
 * declaration. Those sources are then expanded into Dependency entries under a character budget.
 * computeSymbolDependenciesInternal does the lookup and expansion, and computeSymbolDependencies
 * renders each Dependency as a text block. invoke hands that method to the inherited
 * computePaginatedResult so that one page of the blocks is returned, and the two getPreInvoke
 * methods only format the symbol name into the text shown before the call.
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

/**
 * Finds all symbols that a given symbol relies on and returns, for each dependency,
 * the file path, line range, and the complete source-code definition.
 */

@ToolIncludeInVSCode(true)
@ToolName("dvt_get_symbol_dependencies")
@ToolDisplayName("Get Symbol Dependencies (DVT)")
@ToolDescription("""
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
		""")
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
public class GetSymbolDependenciesAITool extends PaginatedAITool {

	// Per-entry token estimate returned by getEstimatedResultTokensOnSingleEntry; it is far above
	// the locations tool's 40 because each entry here carries a full source definition.
	private static final int ESTIMATED_RESULT_TOKENS_ON_SINGLE_ENTRY = 500;
	// Passed to getDependenciesFromSources as its wrapping character count, together with the
	// ADAPTIVE strategy and the overall character limit below.
	private static final int DEPENDENCIES_WRAPPING_CHAR_COUNT = 150;
	// Roughly 200k caracters for one call
	private static final int DEPENDENCIES_CHAR_COUNT_LIMIT = 200000;

	// Throws AIToolErrorException when the name matches nothing, so a misspelled symbol surfaces
	// as a tool error rather than an empty page; a name that matches only macros instead reaches
	// getDependenciesFromSources with an empty source list.
	private List<Dependency> computeSymbolDependenciesInternal(BooleanSupplier isCanceled, JsonObject input) {
		// The schema marks symbol_name as required; Gson's get returns null for an absent member,
		// so the chained getAsString depends on that requirement being met.
		String symbolName = input.get("symbol_name").getAsString();
		IProject iProject = AIToolUtils.INSTANCE.getToolCallProject(input);
		// One name can resolve to several elements, which is why the loop below merges the sources
		// of every match.
		List<IRfNamedElement> namedElements = AISymbolSolver.INSTANCE.getNamedElementsByName(symbolName, iProject,
				isCanceled);
		if (namedElements == null || namedElements.isEmpty()) {
			throw new AIToolErrorException(
					new AIExceptionData(AIExceptionKind.TOOL_CALL_ERROR.KIND, String.format(
							"Failed to retrieve dependencies for symbol '%s'. " + "No symbol with this name was found in the project.",
							symbolName),
							0));
		}
		// The LinkedHashSet keeps one copy of a source reached from more than one match, as
		// decided by DependencySource equality, and keeps first-seen order, so the output follows
		// the order of namedElements.
		Set<DependencySource> dependencySources = new LinkedHashSet<>();
		for (IRfNamedElement namedElement : namedElements) {
			// Macro matches contribute no dependency sources at all.
			if (namedElement instanceof IMacroInfo) {
				continue;
			}
			// A type alias is swapped for its translated type, so the declaration examined below
			// is the aliased type's.
			if (namedElement instanceof IRfTypeAliasElement) {
				namedElement = ((IRfTypeAliasElement) namedElement).getTranslatedType();
			}

			// Sources are gathered from the element's declaration, passed together with its editor
			// position and language kind.
			List<DependencySource> namedElementDependencySources = AISnippetSolver.getInstance()
					.getDependencySourcesForContainer(namedElement.getDeclaration(),
							AIUtils.getInstance().getEditorPositionFromDefElement(namedElement.getDeclaration()),
							namedElement.getLanguageKind(), isCanceled);
			// A null result counts as no sources for this element, and the loop moves on to the
			// next match.
			if (namedElementDependencySources != null) {
				dependencySources.addAll(namedElementDependencySources);
			}
		}
		// Copies the set into a list in first-seen order; "\n\n".length() passes 2, the length of
		// a blank-line separator, alongside the wrapping count and DEPENDENCIES_CHAR_COUNT_LIMIT.
		return AISnippetSolver.getInstance().getDependenciesFromSources(new ArrayList<>(dependencySources),
				DependenciesExpansionStrategy.ADAPTIVE, DEPENDENCIES_WRAPPING_CHAR_COUNT, "\n\n".length(),
				DEPENDENCIES_CHAR_COUNT_LIMIT, isCanceled);
	}

	// Element supplier for pagination. A null or empty dependency list becomes an empty list, and
	// every Dependency becomes its toString followed by two platform line separators, so entries
	// read as blocks split by a blank line.
	public List<String> computeSymbolDependencies(BooleanSupplier isCanceled, JsonObject input) {
		List<Dependency> symbolDependencies = computeSymbolDependenciesInternal(isCanceled, input);
		if (symbolDependencies == null || symbolDependencies.isEmpty()) {
			return Collections.emptyList();
		}
		return symbolDependencies.stream().map(sd -> new StringBuilder(sd.toString()).append(System.lineSeparator().repeat(2)).toString())
				.collect(Collectors.toList());
	}

	@Override
	protected int getEstimatedResultTokensOnSingleEntry() {
		return ESTIMATED_RESULT_TOKENS_ON_SINGLE_ENTRY;
	}

	// Passes computeSymbolDependencies by method reference to computePaginatedResult. A zero total
	// produces a plain message instead of an empty page, while an unknown symbol propagates as
	// AIToolErrorException from the internal method.
	@Override
	protected String invoke(BooleanSupplier isCanceled, JsonObject input) {
		PaginatedResult<String> result = computePaginatedResult(isCanceled, input, this::computeSymbolDependencies);
		if (result.getTotalElements() == 0) {
			return "No dependencies found for the given symbol!";
		}
		return result.toString("Symbol Dependencies");
	}

	// Inserts the requested symbol name into the confirmation text; like invoke, it reads the
	// required symbol_name member directly.
	@Override
	public String getPreInvokeConfirmationMessage(BooleanSupplier isCanceled, JsonObject input) {
		return """
				This tool will retrieve all dependencies of '%s'.
				Do you want to continue?
				""".formatted(input.get("symbol_name").getAsString());
	}

	@Override
	public String getPreInvokeDisplayName(BooleanSupplier isCanceled, JsonObject input) {
		return "Get Symbol Dependencies - '%s'".formatted(input.get("symbol_name").getAsString());
	}

}
