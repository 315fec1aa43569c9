/*
 * Looks up a field by its hierarchical name, optionally narrowed by a file hint, and lists the
 * places where it is constrained, each with a few lines of nearby source. invoke passes
 * computeFieldConstraints to the inherited computePaginatedResult, which builds the full list of
 * entries and splits it into pages. convertLocationToResultString formats each entry. The user's
 * file protection is checked twice: once on the hint file before the symbol search, and again on
 * each constraint's file before any of its lines are read.
 */
package ro.evvono.dvt.ai.tools;

import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ai.AIFuzzySymbolSolver;
import ro.evvono.dvt.ai.AIPathUtils;
import ro.evvono.dvt.ai.AIProtectManager;
import ro.evvono.dvt.ai.contributor.AILangContributorManager;
import ro.evvono.dvt.ai.contributor.IAILangContributor;
import ro.evvono.dvt.ai.model.exceptions.AIExceptionData;
import ro.evvono.dvt.ai.model.exceptions.AIExceptionKind;
import ro.evvono.dvt.ai.model.exceptions.AIInternalErrorException;
import ro.evvono.dvt.ai.model.exceptions.AIToolErrorException;
import ro.evvono.dvt.ai.tools.annotations.ToolConfirmationMessage;
import ro.evvono.dvt.ai.tools.annotations.ToolDescription;
import ro.evvono.dvt.ai.tools.annotations.ToolDisplayName;
import ro.evvono.dvt.ai.tools.annotations.ToolIncludeInVSCode;
import ro.evvono.dvt.ai.tools.annotations.ToolInputSchema;
import ro.evvono.dvt.ai.tools.annotations.ToolName;
import ro.evvono.dvt.ai.tools.annotations.ToolNeedsConfirmation;
import ro.evvono.dvt.ai.tools.pagination.PaginatedResult;
import ro.evvono.dvt.utils.DVTFileUtils;

@ToolIncludeInVSCode(true)
@ToolName(value = "dvt_get_field_constraints")
@ToolDisplayName(value = "Get Field Constraints (DVT)")
@ToolNeedsConfirmation(value = false)
@ToolConfirmationMessage(value = """
		This tool will retrieve all constraints for the given field.
		Do you want to continue?
		""")
@ToolDescription(value = """
		Retrieves all constraints associated with a field. For each constraint, the location and 1-line context around the constraint are provided.
		Constraints are crucial for RTL verification. Their purpose is to put restrictions over randomized input data fed to the DUT.

		**When to use**
		* Understand field behavior - Quickly see what valid values a randomized field can take without manually reading through constraint blocks.
		* Debug constraint violations - When a randomization fails, identify all constraints that may conflict or overconstrain the field.
		* Verify constraint completeness - Ensure all necessary constraints exist for a field (e.g. alignment, range, cross-field dependencies).

		**Tool input**

		* `field_name` - the hierarchical name of the field, starting from a top-level element such as a class, package, unit or struct. Segments in the hierarchical name are separated by either '.' or '::'. Do *NOT* use any other separator.
		* `file_path` (optional) - a hint for where the field is located. Use it *ONLY* when you know for sure the file where the field resides

		Examples:
		- To get constraints for field 'fld' from class 'test', use `field_name = test.fld`.
		- To get constraints for field 'rand_fld' from class 'my_test' inside package 'pkg', use `field_name = pkg::my_test.rand_fld`.
		- To get constraints for field 'fld2' from class 'test2' in file '/path/to/file', use `field_name = test2.fld2` and `file_path = /path/to/file`

		**Important**

		- Results are divided into pages for efficient navigation of large datasets, with pages being numbered starting from 1.
		- Each page includes metadata such as total elements, total pages, current page, and page size.
		- It is recommended to use subsequent tool calls to progress through a task, rather than asking the user to manually request the next page.
		```
		""")
@ToolInputSchema(value = """
		{
		  "type": "object",
		  "properties": {
		    "field_name": {
			  "type": "string",
			  "description": "The hierarchical name of the random field to get constraints for, with '.' or '::' as separators."
		    },
		    "file_path": {
			  "type": "string",
			  "nullable": true,
			  "description": "The absolute or relative (to project root directory) path of the file where the field is located. The file name (last segment in file path) can be used as well. Prefer using absolute or relative paths, when possible."
		    },
		    "page": {
		      "type": "number",
		      "nullable": true,
		      "description": "The page number to request. Pages start at 1."
		    }
		  },
		  "required": ["field_name"],
		  "additionalProperties": true
		}
		""")
public class GetFieldConstraintsAITool extends PaginatedAITool {
	// Rough token cost of one formatted constraint entry. It is returned to the paginated base
	// class through getEstimatedResultTokensOnSingleEntry.
	private static final int ESTIMATED_RESULT_TOKENS_ON_SINGLE_ENTRY = 60;


	// Mutable holder for one constraint site, as produced by a language contributor's
	// computeConstraints; the line value is used below as a line number in the file.
	public static class ConstraintLocation {
		private String filePath;
		private int line;

		public ConstraintLocation(String filePath, int line) {
			super();
			this.filePath = filePath;
			this.line = line;
		}

		@Override
		public String toString() {
			return new StringBuilder("Constraint location: file `")
					.append(filePath).append("`, line `").append(line)
					.append("`").append(System.lineSeparator()).toString();
		}

		/* Getters & setters */

		public String getFilePath() {
			return filePath;
		}

		public void setFilePath(String filePath) {
			this.filePath = filePath;
		}

		public int getLine() {
			return line;
		}

		public void setLine(int line) {
			this.line = line;
		}
	}

	// An empty list gets a plain message instead of an empty page. A did-you-mean reply is a
	// one-element list, so it is paged like a normal result and does not reach this branch.
	@Override
	protected String invoke(BooleanSupplier isCanceled, JsonObject input) {
		PaginatedResult<String> result = computePaginatedResult(isCanceled, input, this::computeFieldConstraints);
		if (result.getTotalElements() == 0) {
			return "No constraints found!";
		}
		return result.toString("Field Constraints");
	}

	// Builds every entry before paging. Any failure is thrown as an exception rather than
	// returned, except the did-you-mean case.
	private List<String> computeFieldConstraints(BooleanSupplier isCanceled, JsonObject input) {
		IProject project = AIToolUtils.INSTANCE.getToolCallProject(input);
		if (project == null) {
			throw new AIInternalErrorException(
					new AIExceptionData(AIExceptionKind.INTERNAL_ERROR.KIND, "Failed to determine the current working project!", 0));
		}

		// Read without a presence check; this relies on the input schema listing field_name as
		// required.
		String fieldName = input.get("field_name").getAsString();
		String fileNameOrPath = SchemaUtils.INSTANCE.getOptionalStringMember(input, "file_path", null);
		// A blank hint is treated like no hint, so the search is not narrowed to a file.
		if ((fileNameOrPath != null) && fileNameOrPath.isBlank()) {
			fileNameOrPath = null;
		}
		String fullPath = (fileNameOrPath == null) ? null
				: AIPathUtils.INSTANCE.getAbsolutePathFromFileNameOrPath(fileNameOrPath, false, project, isCanceled);

		// The protection check takes a list and returns one flag per path, so index 0 is the flag
		// for the single hint file. A protected hint stops the call before any symbol lookup runs.
		if ((fullPath != null) && AIProtectManager.INSTANCE.areFilesProtected(Collections.singletonList(fullPath), project).get(0)) {
			throw new AIInternalErrorException(
					new AIExceptionData(AIExceptionKind.INTERNAL_ERROR.KIND,
							"Failed to read file '%s'. Access to this file is restricted by the user. NEVER try to read or write this file!".formatted(fullPath), 0));
		}

		AIFuzzySymbolSolver.FuzzySearchResult fuzzySearchResult = AIFuzzySymbolSolver.INSTANCE.fuzzySearchIdentifier(fieldName, fullPath, project, isCanceled);
		// When the field is not found, a non-empty set of proposals is returned as the only result
		// entry. Otherwise, including when the query or the proposals are null, the lookup ends in
		// a tool-call error.
		if (fuzzySearchResult.foundNamedElement == null) {
			if ((fuzzySearchResult.failedSearchQuery != null) && (fuzzySearchResult.failedSearchDidYouMeanProposals != null)
					&& !fuzzySearchResult.failedSearchDidYouMeanProposals.isEmpty()) {
				return Arrays.asList(AIToolUtils.INSTANCE.getDidYouMeanMessage(fuzzySearchResult.failedSearchQuery, fuzzySearchResult.failedSearchDidYouMeanProposals));
			}

			throw new AIToolErrorException(
					new AIExceptionData(AIExceptionKind.TOOL_CALL_ERROR.KIND, "Field '%s' was not found!".formatted(fieldName), 0));
		}

		LanguageKind languageKind = fuzzySearchResult.foundNamedElement.getLanguageKind();
		// The contributor is chosen from the found element's language, so the rules for finding
		// constraints depend on that language.
		IAILangContributor aiContributor = AILangContributorManager.INSTANCE.getContributor(languageKind);
		if (aiContributor == null) {
			throw new AIInternalErrorException(
					new AIExceptionData(AIExceptionKind.INTERNAL_ERROR.KIND, "Could not find language contributor", 0));
		}

		List<ConstraintLocation> constraints = aiContributor.computeConstraints(fuzzySearchResult.foundNamedElement);
		// Two line separators are appended to each entry, so consecutive entries on a page are
		// separated by a blank line.
		return constraints.stream()
			.map(c -> new StringBuilder(String.valueOf(convertLocationToResultString(project, c))).append(System.lineSeparator().repeat(2))
			.toString())
			.collect(Collectors.toList());
	}

	// Returns a bullet entry. For a protected file it replaces the code snippet with a refusal
	// notice, so the location is still reported but none of the file's content is exposed.
	private String convertLocationToResultString(IProject project, ConstraintLocation location) {
		IFile file = DVTFileUtils.getInstance().getFile(project, location.getFilePath());
		// The resolved file's OS location is checked when available. Otherwise the raw stored path
		// is checked, so an unresolved file still goes through the protection test.
		String protectPath = ((file != null) && (file.getLocation() != null)) ? file.getLocation().toOSString() : location.getFilePath();
		if (AIProtectManager.INSTANCE.areFilesProtected(Collections.singletonList(protectPath), project).get(0)) {
			return new StringBuilder("* ")
					.append(location.toString())
					.append("Surrounding code is not available. Access to this file is restricted by the user. NEVER try to read or write this file!")
					.toString();
		}
		String linesFromFile = DVTFileUtils.getInstance().getLinesFromFile(file, Math.max(location.getLine() - 1, 1), location.getLine() + 1, null);
		return new StringBuilder("* ")
				.append(location.toString())
				.append("Surrounding code")
				.append(":\n```\n")
				.append(linesFromFile)
				.append("```").toString();
	}

	// Builds the confirmation prompt from field_name. The class annotation disables confirmation,
	// so this applies only where confirmation is requested anyway.
	@Override
	public String getPreInvokeConfirmationMessage(BooleanSupplier isCanceled, JsonObject input) {
		return "This tool will retrieve all constraints for field '%s'.\nDo you want to continue?\n"
				.formatted(input.get("field_name").getAsString());
	}

	// Display title shown before the call runs, naming the requested field, for example "Get Field
	// Constraints - 'pkg::my_test.rand_fld'".
	@Override
	public String getPreInvokeDisplayName(BooleanSupplier isCanceled, JsonObject input) {
		return "Get Field Constraints - '%s'".formatted(input.get("field_name").getAsString());
	}

	// Supplies the per-entry estimate that the paginated base class uses for this tool.
	@Override
	protected int getEstimatedResultTokensOnSingleEntry() {
		return ESTIMATED_RESULT_TOKENS_ON_SINGLE_ENTRY;
	}
}
