/*
 * Reports linter findings for a list of files as paginated text. execute passes formatFailures to
 * the inherited paginate. formatFailures gets the project and calls collectFailures, which
 * resolves every path, rejects an empty list, missing files or protected files, and asks
 * AIUtils.findCheckHits for the hits of all files in one call. The hits are turned into strings by
 * formatCheckHits. getConfirmationPrompt only counts the entries, while getInvocationSummary
 * resolves the paths again to build a short label.
 */
package ro.evvono.dvt.ai.tools;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.ai.AIPathUtils;
import ro.evvono.dvt.ai.AIProtectManager;
import ro.evvono.dvt.ai.AIUtils;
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
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;

@ToolIncludeInVSCode(true)
@ToolName("dvt_get_linting_failures")
@ToolDisplayName("Get Linting Failures (Verissimo)")
@ToolDescription("""
            Gets linting failures for a specific list of files. For each failure, it returns the check name, check description, failure message, line number, and severity level.
            
            **When to use**
            
            Use this tool to detect code-quality issues flagged by the Verissimo linter. This is different from compilation errors — linting catches style violations, best-practice breaches, and potential bugs that don't prevent compilation.
            
            Typical scenarios:
            
            * After editing or creating a file, verify it contains no linting failures.
            * After deleting or refactoring code, ensure no new linting failures were introduced.
            * During code review, check for style/best-practice violations in a set of files.
            
            **Tool input**
            
            * `file_paths` - the absolute or relative (to project root directory) paths of the files to get linting failures for. File names (last segment in file path) can be used as well. **Prefer using absolute or relative paths, when possible.**
            
            **Important**

            - Results are divided into pages for efficient navigation of large datasets, with pages being numbered starting from 1.
            - Each page includes metadata such as total elements, total pages, current page, and page size.
            - It is recommended to use subsequent tool calls to progress through a task, rather than asking the user to manually request the next page.
            
            **Output format**
            
            Suppose you use this tool to find linting failures in file `path/to/file.sv`, which contains one call of '$cast' method on line 25 without using it's return value. The output will be similar to this:
            
            Check Name: Always use the return value of the $cast call.
            Check Description: Return value of a $cast call must be assigned to a variable, passed as an argument, or used within an expression.
            Failure Message: '$cast' return value is not used!
            Failure Line: 25
            Failure Severity: ERROR
            """)
@ToolConfirmationMessage("""
            This tool will retrieve all the linting failures reported within the specified files.
            Do you want to continue?
            """)
@ToolInputSchema("""
            {
              "type": "object",
              "properties": {
                "file_paths": {
                  "type": "array",
                  "items": {
            	    "type": "string"
                  },
            	  "description": "The absolute or relative (to project root directory) paths of the files to get linting failures for. File names (last segment in file path) can be used as well. Prefer using absolute or relative paths, when possible."
                },
                "page": {
                  "type": "number",
                  "nullable": true,
                  "description": "The page number to request. Pages start at 1."
                }
              },
              "required": ["file_paths"],
              "additionalProperties": true
            }
            """)
@ToolNeedsConfirmation(false)
public class GetLintingFailuresAITool extends PaginatedAITool {

	// Read only by getTokenUsageKey, which returns it as this tool's key.
	private final static int pageSize = 170;

	// Works in two passes: every path is resolved and checked for existence first, and only then
	// checked for protection. A missing later file is therefore reported before a protected
	// earlier one. Missing files raise tool-call errors and protected files raise internal errors.
	// Duplicate paths are kept as given.
	public List<OVMComplianceCheckHit> collectFailures(BooleanSupplier isCancelled, JsonObject jsonArguments, IProject project) {
		JsonArray filePathsJsonArray = jsonArguments.get("file_paths").getAsJsonArray();
		if (filePathsJsonArray.size() == 0) {
			throw new AIToolErrorException(new AIExceptionData(AIExceptionKind.TOOL_CALL_ERROR.KIND,
					"No files to retrieve linting failures from provided!", 0));
		}
		List<String> filePaths = new ArrayList<>();
		for (JsonElement element : filePathsJsonArray) {
			String filePathUnresolved = element.getAsString();
			String filePath = AIPathUtils.INSTANCE.getAbsolutePathFromFileNameOrPath(filePathUnresolved, false, project, isCancelled);
			// The first path that does not exist stops the call; no partial list is returned.
			if (!new File(filePath).exists()) {
				throw new AIToolErrorException(new AIExceptionData(AIExceptionKind.TOOL_CALL_ERROR.KIND,
						String.format("File %s does not exist!", filePath), 0));
			} else {
				filePaths.add(filePath);
			}
		}

		for (String filePath : filePaths) {
			// Each path is queried singly, and the first element of the returned list holds its
			// protection flag.
			if (AIProtectManager.INSTANCE.areFilesProtected(Collections.singletonList(filePath), project).get(0)) {
				throw new AIInternalErrorException(new AIExceptionData(AIExceptionKind.INTERNAL_ERROR.KIND,
						String.format("""
								Failed to read file '%s'. Access to this file is restricted by the user. NEVER try to read or write this file!""", filePath), 0));
			}
		}

		// All validated paths go to the linter lookup together, in argument order.
		return AIUtils.getInstance().findCheckHits(filePaths, project);
	}

	/**
	 * runs the linting checks on the provided input files and returns each failure as a human-readable string
	 */
	public List<String> formatFailures(BooleanSupplier isCancelled, JsonObject jsonArguments) {
		// Starts empty and stays empty when the lookup returns null or no hits, which is what lets
		// execute print its no-failures message.
		List<String> reports = new ArrayList<>();
		IProject project = AIToolUtils.INSTANCE.getToolCallProject(jsonArguments);
		List<OVMComplianceCheckHit> hits = collectFailures(isCancelled, jsonArguments, project);
		if (hits != null && !hits.isEmpty()) {
			reports = AIUtils.getInstance().formatCheckHits(hits);
		}
		return reports;
	}

	@Override
	public String execute(BooleanSupplier isCancelled, JsonObject jsonArguments) {
		// The array is read here only to choose "file" or "files" in the empty-result message. For
		// example, one path with no hits gives "No linting failures found in file!".
		JsonArray filePathsJsonArray = jsonArguments.get("file_paths").getAsJsonArray();
		PaginatedResult result = paginate(isCancelled, jsonArguments,this::formatFailures);
		if (result.getTotal() == 0) {
			return "No linting failures found in " + (filePathsJsonArray.size() == 1 ? "file" : "files") + "!";
		}
		return result.toMarkdown("Linting Failures");
	}

	@Override
	public String getConfirmationPrompt(BooleanSupplier isCancelled, JsonObject jsonArguments) {
		// Counts raw entries without resolving or validating them, so an empty array yields "0
		// files".
		JsonArray filePathsJsonArray = jsonArguments.get("file_paths").getAsJsonArray();
		return "This tool will retrieve all the linting failures reported within "
				+ filePathsJsonArray.size() + (filePathsJsonArray.size() == 1 ? " file" : " files") + ".\n"
				+ "Do you want to continue?";
	}

	@Override
	public String getInvocationSummary(BooleanSupplier isCancelled, JsonObject jsonArguments) {
		// Repeats the resolution and existence checks but not the protection check. The label
		// names the file when exactly one path is given ("Get Linting Failures in 'file.sv'") and
		// otherwise shows the count, e.g. "Get Linting Failures in 3 files".
		IProject toolCallProject = AIToolUtils.INSTANCE.getToolCallProject(jsonArguments);
		JsonArray filePathsJsonArray = jsonArguments.get("file_paths").getAsJsonArray();
		if (filePathsJsonArray.size() == 0) {
			throw new AIToolErrorException((new AIExceptionData(AIExceptionKind.TOOL_CALL_ERROR.KIND,
					"No files to retrieve failures from provided!", 0)));
		}

		List<String> filePaths = new ArrayList<>();
		for (JsonElement el : filePathsJsonArray) {
			String filePathUnresolved = el.getAsString();

			String filePath = AIPathUtils.INSTANCE.getAbsolutePathFromFileNameOrPath(filePathUnresolved, false, toolCallProject, isCancelled);
			if (new File(filePath).exists()) {
				filePaths.add(filePath);
			} else {
				throw new AIToolErrorException(new AIExceptionData(AIExceptionKind.TOOL_CALL_ERROR.KIND,
						String.format("File %s does not exist!", filePath), 0));
			}
		}

		if (filePaths.size() == 1) {
			return "Get Linting Failures in '%s'".formatted(new File(filePaths.get(0)).getName());
		} else {
			return "Get Linting Failures in " + filePaths.size() + " files";
		}
	}

	@Override
	protected int getTokenUsageKey() {
		// Returns the constant 170 declared above.
		return pageSize;
	}

}
