/*
 * Builds the paginated list of compiled files for the tool call's project, optionally narrowed by
 * a glob. Each registered language contributor supplies its compiled-file roots, and these become
 * one tree. The tree is grouped under language headings only when more than one language has
 * files, then flattened into one formatted line per entry. The inherited computePaginatedResult
 * calls the flattening method and slices its lines into pages, which invoke renders. While lines
 * are formatted, any preprocessed file sets the pvlogPresent field; invoke reads it to append an
 * explanation of the (p) => (g) notation, then clears it.
 */
package ro.evvono.dvt.ai.tools;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.file.FileSystems;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ai.contributor.AILangContributorManager;
import ro.evvono.dvt.ai.contributor.IAILangContributor;
import ro.evvono.dvt.ai.model.MultiRootTree;
import ro.evvono.dvt.ai.model.TreeElement;
import ro.evvono.dvt.ai.tools.annotations.ToolConfirmationMessage;
import ro.evvono.dvt.ai.tools.annotations.ToolDescription;
import ro.evvono.dvt.ai.tools.annotations.ToolDisplayName;
import ro.evvono.dvt.ai.tools.annotations.ToolIncludeInVSCode;
import ro.evvono.dvt.ai.tools.annotations.ToolInputSchema;
import ro.evvono.dvt.ai.tools.annotations.ToolName;
import ro.evvono.dvt.ai.tools.annotations.ToolNeedsConfirmation;
import ro.evvono.dvt.ai.tools.pagination.PaginatedResult;
import ro.evvono.dvt.ai.tools.pagination.utils.FlattenedTreeElement;
import ro.evvono.dvt.ai.tools.pagination.utils.MultiRootTreeFlattener;
import ro.evvono.dvt.model.preproc.PreprocUtils;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.utils.DVTFileUtils;

@ToolIncludeInVSCode(true)
@ToolName("dvt_get_compiled_files")
@ToolDisplayName("Get Compiled Files (DVT)")
@ToolDescription("Returns the **absolute paths** of all files that DVT has compiled, arranged in a list.\n"
		+ "\n"
		+ "In mixed-language projects the output is separated by language headings (SystemVerilog, VHDL, \u2026).\n"
		+ "\n"
		+ "**When to use**\n"
		+ "\n"
		+ "- When you need an accurate, ready-to-parse view of the compiled files for analysis, documentation, or automated refactoring.\n"
		+ "- When you need to extract the compiled files that match a specific criteria: compiled files under a certain directory, compiled files related to a specific protocol.\n"
		+ "\n"
		+ "**Important**\n"
		+ "\n"
		+ "- Results are divided into pages for efficient navigation of large datasets, with pages being numbered starting from 1.\n"
		+ "- Each page includes metadata such as total elements, total pages, current page, and page size.\n"
		+ "- It is recommended to use subsequent tool calls to progress through a task, rather than asking the user to manually request the next page.\n"
		+ "\n"
		+ "**Output format - examples**\n"
		+ "\n"
		+ "* SystemVerilog project (3 compiled files)\n"
		+ "```\n"
		+ "- /absolute/path/of/file1.sv\n"
		+ "- /absolute/path/of/file2.sv\n"
		+ "- /absolute/path/of/file3.sv\n"
		+ "```\n"
		+ "\n"
		+ "* Mixed project (SystemVerilog + VHDL, 5 compiled files)\n"
		+ "```\n"
		+ "# SystemVerilog\n"
		+ "- /absolute/path/of/file1.sv\n"
		+ "- /absolute/path/of/file2.sv\n"
		+ "- /absolute/path/of/file5.sv\n"
		+ "# VHDL\n"
		+ "- /absolute/path/of/file3.vhdl\n"
		+ "- /absolute/path/of/file4.vhdl\n"
		+ "```\n"
		+ "")
@ToolConfirmationMessage(GetCompiledFilesAITool.CONFIRMATION_MESSAGE)
@ToolNeedsConfirmation(false)
@ToolInputSchema("{\n"
		+ "  \"type\": \"object\",\n"
		+ "  \"properties\": {\n"
		+ "\t\"filter\": {\n"
		+ "      \"type\": \"string\",\n"
		+ "      \"nullable\": true,\n"
		+ "      \"description\": \"Glob pattern to include only compiled files whose paths match it (e.g., '**/apb/**' for compiled files under the 'apb' directory, '**/*.svh' for compiled files with the '.svh' extension).\"\n"
		+ "    },\n"
		+ "    \"page\": {\n"
		+ "      \"type\": \"number\",\n"
		+ "      \"nullable\": true,\n"
		+ "      \"description\": \"The page number to request. Pages start at 1.\"\n"
		+ "    }\n"
		+ "  },\n"
		+ "  \"additionalProperties\": true\n"
		+ "}\n"
		+ "")
public class GetCompiledFilesAITool extends PaginatedAITool {
	
	static final String CONFIRMATION_MESSAGE = "This tool will retrieve the list of compiled files.\nDo you want to continue?\n";

	// Per-entry token estimate, handed to the pagination base through
	// getEstimatedResultTokensOnSingleEntry.
	private static final int ESTIMATED_RESULT_TOKENS_ON_SINGLE_ENTRY = 40;
	
	private static final String PVLOG_FILES_PRESENT_RESULT_DESCRIPTION = 
			"The compiled files list contains preprocessed/generated files.\n"
			+ "A **Preprocessed File** (p) contains not only SystemVerilog code but also other languages (e.g. bash) and it results in a read-only **Generated File** (g) which is actually used in the simulation.\n"
			+ "Whenever you want to make modifications to the **Generated File** (g) you must modify only its associated **Preprocessed File** (p).\n"
			+ "In the **Compiled Files** list, a **Preprocessed File**, suffixed with (p) and its associated **Generated File**, suffixed with (g), will be provided on the same line in the following format:\n"
			+ "\n"
			+ "```\n"
			+ "- /absolute/path/of/preprocessed/file (p) => /absolute/path/of/generated/file (g)\n"
			+ "```\n"
			+ "";

	// Set by the formatting lambdas when a preprocessed file is listed and cleared by invoke after
	// use. It lives on the instance, so flattening and the invoke step that reads it must run on
	// the same tool object in that order.
	private boolean pvlogPresent;

	@Override
	protected String invoke(BooleanSupplier isCanceled, JsonObject input) {
		PaginatedResult<String> result = computePaginatedResult(isCanceled, input, this::computeCompiledFilesTreeFlatten);

		if (result.getTotalElements() == 0) {
			return "No DVT compiled files were found for the given input!";
		}
		
		if (pvlogPresent) {
			// Reset before returning so the notation explanation is not repeated on a later call
			// that lists no preprocessed files.
			pvlogPresent = false;
			
			return result.toString("Compiled Files", PVLOG_FILES_PRESENT_RESULT_DESCRIPTION);		
		}
		
		return result.toString("Compiled Files");
	}
	
	private MultiRootTree computeCompiledFilesTree(BooleanSupplier isCanceled, JsonObject input) {
		// EnumMap iterates in LanguageKind declaration order, which fixes the order of the
		// language headings in mixed projects.
		Map<LanguageKind, List<TreeElement>> languageToRoots = new EnumMap<>(LanguageKind.class);
		
		for (IAILangContributor aiContributor : AILangContributorManager.INSTANCE.getContributors()) {
			List<TreeElement> languageRoots = aiContributor
					.getCompiledFilesTree(AIToolUtils.INSTANCE.getToolCallProject(input));
			
			// Contributors whose result is null or empty are left out, so they get no heading.
			if (languageRoots != null && !languageRoots.isEmpty()) {
				languageToRoots.put(aiContributor.getLanguage(), languageRoots);
			}
		}
		
		if (languageToRoots.isEmpty()) {
			// Null means no language has compiled files; it is passed straight to the flattener.
			return null;
		}
		
		if (languageToRoots.size() == 1) {
			// With only one language its roots are used directly, so the output has no language
			// heading, as in the single-language example of the tool description.
			return new MultiRootTree(new ArrayList<>(languageToRoots.values()).get(0));
		}
		
		List<TreeElement> roots = new ArrayList<>();
		
		for (Map.Entry<LanguageKind, List<TreeElement>> entry : languageToRoots.entrySet()) {
			// Each language becomes a root node labelled with its view name, and the flattening
			// step recognises these labels as headings.
			roots.add(new TreeElement(entry.getKey().getViewName(), entry.getValue()));
		}
		
		return new MultiRootTree(roots);
	}

	public List<String> computeCompiledFilesTreeFlatten(BooleanSupplier isCanceled, JsonObject input) {
		IProject iProject = AIToolUtils.INSTANCE.getToolCallProject(input);
		
		MultiRootTree compiledFilesTree = computeCompiledFilesTree(isCanceled, input);
		List<FlattenedTreeElement> compiledFiles = MultiRootTreeFlattener.flatten(compiledFilesTree);

		String filter = getFilter(input);

		// Without a filter every flattened entry is formatted; distinct then keeps only one copy
		// of any identical line produced more than once.
		if (filter == null) {
			return compiledFiles.stream()
					.map(cf -> {
						// Any label containing one of the three language view names is rendered as
						// a '# name' heading. A preprocessed file becomes '- path (p) => generated
						// path (g)', with its generated path looked up through PreprocUtils. Every
						// other label becomes '- path'. Each line ends with the platform line
						// separator from %n.
						if (cf.getLabel().contains(LanguageKind.VLOG.VIEW_NAME) 
								|| cf.getLabel().contains(LanguageKind.VHDL.VIEW_NAME) 
								|| cf.getLabel().contains(LanguageKind.E.VIEW_NAME)) {
							return String.format("# %s%n", cf.getLabel());
						} else if (PreprocUtils.getInstance().isPFile(iProject, new ParserPath(cf.getLabel()))) {
							pvlogPresent = true;
							return String.format("- %s (p) => %s (g)%n", cf.getLabel(), 
									PreprocUtils.getInstance().getGPath(cf.getLabel(), iProject));
						}
						
						return String.format("- %s%n", cf.getLabel());
					})
					.distinct()
					.collect(Collectors.toList());
		}
		
		// A Windows-style pattern such as C:\src\**\*.sv becomes C:\\src\\**\\*.sv, so the glob
		// matcher reads each backslash as a literal separator.
		if (DVTFileUtils.getInstance().pathStartsWithADriveLetter(filter)) {
			// Backslashes are escape characters in glob syntax
			filter = filter.replace("\\", "\\\\");
		}
		
		PathMatcher pathMatcher = FileSystems.getDefault().getPathMatcher("glob:" + filter);

		return compiledFiles.stream()
				.filter(cf -> cf.getLabel().contains(LanguageKind.VLOG.VIEW_NAME) 
						|| cf.getLabel().contains(LanguageKind.VHDL.VIEW_NAME) 
						|| cf.getLabel().contains(LanguageKind.E.VIEW_NAME)
						|| pathMatcher.matches(Paths.get(cf.getLabel())))
				.map(cf -> {
					if (cf.getLabel().contains(LanguageKind.VLOG.VIEW_NAME) 
							|| cf.getLabel().contains(LanguageKind.VHDL.VIEW_NAME) 
							|| cf.getLabel().contains(LanguageKind.E.VIEW_NAME)) {
						return String.format("# %s%n", cf.getLabel());
					} else if (PreprocUtils.getInstance().isPFile(iProject, new ParserPath(cf.getLabel()))) {
						pvlogPresent = true;
						return String.format("- %s (p) => %s (g)%n", cf.getLabel(), 
								PreprocUtils.getInstance().getGPath(cf.getLabel(), iProject));
					}
					
					return String.format("- %s%n", cf.getLabel());
				})
				.distinct()
				.collect(Collectors.toList());
	}

	// Returns null, meaning no filtering, when 'filter' is absent or blank. It also returns null
	// when getAsString cannot produce a string, for example for a JSON null or an object, because
	// that exception is caught here.
	private String getFilter(JsonObject input) {
		try {
			JsonElement filterElement = input.get("filter");

			if (filterElement == null) {
				return null;
			}

			String filterString = filterElement.getAsString();

			if (!filterString.isBlank()) {
				return filterString;
			}
		} catch (Exception e) {
			return null;
		}

		return null;
	}

	@Override
	public String getPreInvokeConfirmationMessage(BooleanSupplier isCanceled, JsonObject input) {
		return CONFIRMATION_MESSAGE;
	}

	@Override
	public String getPreInvokeDisplayName(BooleanSupplier isCanceled, JsonObject input) {
		return "Get Compiled Files";
	}

	@Override
	protected int getEstimatedResultTokensOnSingleEntry() {
		return ESTIMATED_RESULT_TOKENS_ON_SINGLE_ENTRY;
	}

}
