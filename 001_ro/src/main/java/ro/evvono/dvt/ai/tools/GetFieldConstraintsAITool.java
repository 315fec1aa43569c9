/*
 * Finds every constraint on a named field and lists each constraint's location with the nearby
 * source lines, one page at a time in markdown. execute hands collectConstraints to paginate.
 * collectConstraints resolves the project and the optional file hint, rejects a protected hint
 * file, fuzzy-searches the field name, and asks the contributor for the found element's language
 * for its constraint locations. formatConstraint then turns each ConstraintLocation into a bullet
 * with a code fence, or with a notice when the file is protected.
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

/**
 * Tool that retrieves all constraints for a given field.
 */
@ToolIncludeInVSCode(true)
@ToolName("dvt_get_field_constraints")
@ToolDisplayName("Get Field Constraints (DVT)")
@ToolDescription("Retrieves all constraints associated with a field. For each constraint, the location and 1-line " +
		"context around the constraint are provided.\n"
		+ "Constraints are crucial for RTL verification. Their purpose is to put restrictions over randomized input " +
		"data fed to the DUT.\n\n"
		+ "**When to use**\n"
		+ "* Understand field behavior - Quickly see what valid values a randomized field can take without manually " +
		"reading through constraint blocks.\n"
		+ "* Debug constraint violations - When a randomization fails, identify all constraints that may conflict or " +
		"overconstrain the field.\n"
		+ "* Verify constraint completeness - Ensure all necessary constraints exist for a field (e.g. alignment, " +
		"range, cross-field dependencies).\n\n"
		+ "**Tool input**\n\n"
		+ "* `field_name` - the hierarchical name of the field, starting from a top-level element such as a " +
		"class, package, unit or struct. Segments in the hierarchical name are separated by either '.' or '::'. Do " +
		"*NOT* use any other separator." + '\n'
		+ "* `file_path` (optional) - a hint for where the field is located. Use it *ONLY* when you know for sure " +
		"the file where the field resides"  + '\n' + '\n'
		+ "Examples:" + '\n'
		+ "- To get constraints for field 'fld' from class 'test', use `field_name = test.fld`." + '\n'
		+ "- To get constraints for field 'rand_fld' from class 'my_test' inside package 'pkg', use `field_name = " +
		"pkg::my_test.rand_fld`." + '\n'
		+ "- To get constraints for field 'fld2' from class 'test2' in file '/path/to/file', use `field_name = " +
		"test2.fld2` and `file_path = /path/to/file`\n\n"
		+ "**Important**\n\n"
		+ "- Results are divided into pages for efficient navigation of large datasets, with pages being numbered " +
		"starting from 1.\n"
		+ "- Each page includes metadata such as total elements, total pages, current page, and page size.\n"
		+ "- It is recommended to use subsequent tool calls to progress through a task, rather than asking the user " +
		"to manually request the next page.\n"
		+ "```\n")
@ToolNeedsConfirmation(false)
@ToolInputSchema("{\n"
		+ "  \"type\": \"object\",\n"
		+ "  \"properties\": {\n"
		+ "    \"field_name\": {\n"
		+ "\t  \"type\": \"string\",\n"
		+ "\t  \"description\": \"The hierarchical name of the random field to get constraints for, with '.' or '::' " +
		"as separators.\"\n"
		+ "    },\n"
		+ "    \"file_path\": {\n"
		+ "\t  \"type\": \"string\",\n"
		+ "\t  \"nullable\": true,\n"
		+ "\t  \"description\": \"The absolute or relative (to project root directory) path of the file where the " +
		"field is located. The file name (last segment in file path) can be used as well. Prefer using absolute or " +
		"relative paths, when possible.\"\n"
		+ "    },\n"
		+ "    \"page\": {\n"
		+ "      \"type\": \"number\",\n"
		+ "      \"nullable\": true,\n"
		+ "      \"description\": \"The page number to request. Pages start at 1.\"\n"
		+ "    }\n"
		+ "  },\n"
		+ "  \"required\": [\"field_name\"],\n"
		+ "  \"additionalProperties\": true\n"
		+ "}\n")
@ToolConfirmationMessage("This tool will retrieve all constraints for the given field.\nDo you want to continue?\n")
public class GetFieldConstraintsAITool extends PaginatedAITool {
	// Value reported by getTokenUsageKey.
	private static final int pageSize = 60;

	// Mutable file-and-line pair that contributors return for each constraint. toString ends with
	// the system line separator, which formatConstraint relies on so "Surrounding code" starts on
	// a new line. For example, ("a.sv", 12) gives "Constraint location: file `a.sv`, line `12`"
	// followed by a line break.
	public static class ConstraintLocation {
		private String filePath;
		private int line;

		public ConstraintLocation(String filePath, int line) {
			this.filePath = filePath;
			this.line = line;
		}

		@Override
		public String toString() {
			return "Constraint location: file `" + filePath + "`, line `" + line + "`" + System.lineSeparator();
		}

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

	@Override
	protected String execute(BooleanSupplier isCanceled, JsonObject arguments) {
		// An empty total gives a plain message instead of an empty page.
		PaginatedResult result = paginate(isCanceled, arguments, this::collectConstraints);
		if (result.getTotal() == 0)
			return "No constraints found!";
		return result.toMarkdown("Field Constraints");
	}

	// Throws an internal error when no project can be determined or when no contributor handles
	// the element's language. Throws a tool error when the field is not found and there are no
	// candidates. With candidates, it returns a single suggestion message as the only list entry,
	// so the page shows alternatives instead of failing.
	private List<String> collectConstraints(BooleanSupplier isCanceled, JsonObject arguments) {
		IProject project = AIToolUtils.INSTANCE.getToolCallProject(arguments);
		if (project == null)
			throw new AIInternalErrorException(new AIExceptionData(AIExceptionKind.INTERNAL_ERROR.KIND,
					"Failed to determine the current working project!", 0));

		// field_name is required by the schema and is read with no default.
		String fieldVar = arguments.get("field_name").getAsString();

		// A blank file_path is treated the same as an absent one.
		String filePath = SchemaUtils.INSTANCE.getOptionalStringMember(arguments, "file_path", null);
		if (filePath != null && filePath.isBlank())
			filePath = null;

		String filePathAbsolute = null;
		if (filePath != null) {
			// The hint may be a file name, a relative path or an absolute path. A null result
			// skips the protection check below and passes null to the search as the file hint.
			filePathAbsolute = AIPathUtils.INSTANCE.getAbsolutePathFromFileNameOrPath(filePath, false, project, isCanceled);
		}
		if (filePathAbsolute != null) {
			// The single-element list holds the protection status of the one hint file; a
			// protected hint aborts the whole call.
			List<Boolean> protectedFiles = AIProtectManager.INSTANCE.areFilesProtected(
					Collections.singletonList(filePathAbsolute), project);
			if (protectedFiles.get(0)) {
				throw new AIInternalErrorException(new AIExceptionData(
						AIExceptionKind.INTERNAL_ERROR.KIND, String.format("Failed to read file '%s'. Access to this file is " +
						"restricted by the user. NEVER try to read or write this file!", filePathAbsolute), 0));
			}
		}

		// find symbol
		AIFuzzySymbolSolver.FuzzySearchResult search = AIFuzzySymbolSolver.INSTANCE.fuzzySearchIdentifier(fieldVar,
				filePathAbsolute, project, isCanceled);
		// A failed search that still found a matching name and near candidates reports those
		// candidates instead of an error.
		if (search.element == null) {
			if (search.matchedName != null && search.candidates != null && !search.candidates.isEmpty()) {
				return Arrays.asList(AIToolUtils.INSTANCE.buildNotFoundMessage(search.matchedName, search.candidates));
			}
			throw new AIToolErrorException(new AIExceptionData(AIExceptionKind.TOOL_CALL_ERROR.KIND,
					String.format("Field '%s' was not found!", fieldVar), 0));
		}

		// find associated language contributor
		LanguageKind languageKind = search.element.getLanguageKind();
		IAILangContributor contributor = AILangContributorManager.INSTANCE.getContributor(languageKind);
		if (contributor == null)
			throw new AIInternalErrorException(new AIExceptionData(AIExceptionKind.INTERNAL_ERROR.KIND,
					"Could not find language contributor", 0));

		// find constraints
		return contributor.findConstraintLocations(search.element).stream()
				.map(location -> formatConstraint(project, location) + System.lineSeparator().repeat(2))
				.collect(Collectors.toList());
	}

	private String formatConstraint(IProject project, ConstraintLocation constraint) {
		// read surrounding lines
		IFile file = DVTFileUtils.getInstance().resolveRelativeFile(project, constraint.getFilePath());
		if (file != null && file.getLocation() != null && AIProtectManager.INSTANCE.areFilesProtected(
				Collections.singletonList(file.getLocation().toOSString()), project).get(0))
			return "* " + constraint.toString() + "Surrounding code is not available: access to this file is " +
					"restricted by the user.";
		// Math.max keeps the first requested line at 1 or above when the constraint sits on the
		// first line.
		String codeFragment = DVTFileUtils.getInstance().getLinesText(file,
				Math.max(constraint.getLine() - 1, 1),
				constraint.getLine() + 1,
				null);

		return "* " + constraint.toString() +
				"Surrounding code:\n" +
				"```\n" +
				codeFragment +
				"```";
	}

	@Override
	public String getConfirmationPrompt(BooleanSupplier isCanceled, JsonObject arguments) {
		// The prompt names the requested field_name.
		return ("This tool will retrieve all constraints for field '%s'.\n"
				+ "Do you want to continue?\n").formatted(arguments.get("field_name").getAsString());
	}

	@Override
	public String getInvocationSummary(BooleanSupplier isCanceled, JsonObject arguments) {
		return "Get Field Constraints - '%s'".formatted(arguments.get("field_name").getAsString());
	}

	// Reports pageSize.
	@Override
	protected int getTokenUsageKey() {
		return pageSize;
	}
}
