/*
 * Compiles a caller-given set of files in the working project and reports the compilation problems
 * the build leaves behind. The requested paths are resolved and deduplicated. Errors, plus
 * warnings when requested, are snapshotted before the build so that problems outside the changed
 * files can be compared against them. A one-time build listener is registered before the
 * incremental build starts, and execute waits with a timeout for it to complete a future with the
 * post-build problems. The filtered problems are split into changed-file and side-effect groups,
 * each capped, and rendered as a text report.
 */
package ro.evvono.dvt.ai.tools;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

import ro.evvono.dvt.ai.AIPathUtils;
import ro.evvono.dvt.ai.build.listeners.AIIncrementalBuildOneTimeListener;
import ro.evvono.dvt.ai.tools.annotations.ToolConfirmationMessage;
import ro.evvono.dvt.ai.tools.annotations.ToolDescription;
import ro.evvono.dvt.ai.tools.annotations.ToolDisplayName;
import ro.evvono.dvt.ai.tools.annotations.ToolInputSchema;
import ro.evvono.dvt.ai.tools.annotations.ToolName;
import ro.evvono.dvt.ai.tools.annotations.ToolNeedsConfirmation;
import ro.evvono.dvt.ls.build.LSIncrementalBuildManager;
import ro.evvono.dvt.model.problems.DVTProblem;
import ro.evvono.dvt.model.problems.DVTProblemManager;
import ro.evvono.dvt.model.problems.DVTProblemMatcher;
import ro.evvono.dvt.model.problems.Severity;
import ro.evvono.dvt.ui.views.BuildEventManager;

@ToolName("dvt_compile_changed_files")
@ToolDisplayName("Compiled Changed Files (DVT)")
@ToolDescription(
		"Compiles a list of files using the DVT compiler, in order to validate changes.\n\n"
		+ "**When to use**\n\n"
		+ "Use it after modifying a small set of files in order to have up-to-date information about the project insights.\n"
		+ "When a large set of files (more than 50) is modified **prefer using** the `dvt_build_project` tool.\n\n"
		+ "**Output format**\n\n"
		
		+ "The tool returns compilation problems grouped into 2 categories:\n"
		+ "- problems in changed files: compilation problems within the files included in the `changed_files` tool argument.\n"
		+ "- side effects: compilation problems within files not included in the `changed_files` tool argument.\n\n"
		
		+ "Some files may have a 'Showing X/Y problems' note, where Y is the total number of problems in the file and X is the number of problems shown.\n"
		+ "In order to retrieve the full list of compilation problems for these files, use the `dvt_get_problems` tool.\n"
)
@ToolInputSchema(
		"{\n"
		+ "  \"type\": \"object\",\n"
		+ "  \"properties\": {\n"
		+ "    \"changed_files\": {\n"
		+ "\t  \"type\": \"array\",\n"
		+ "\t  \"items\": {\n"
		+ "\t    \"type\": \"string\"\n"
		+ "\t  },\n"
		+ "\t  \"description\": \"The absolute or relative (to project root directory) path of the files to be compiled.\"\n"
		+ "    },\n"
		+ "    \"include_warnings\": {\n"
		+ "\t  \"type\": \"boolean\",\n"
		+ "\t  \"description\": \"When set to true, both errors and warnings are included in the response. When set to false, only errors are included. Use 'false' unless instructed otherwise.\"\n"
		+ "    }\n"
		+ "  },\n"
		+ "  \"required\": [\"changed_files\"],\n"
		+ "  \"additionalProperties\": true\n"
		+ "}\n"
)
@ToolConfirmationMessage(
		CompileChangedFilesAITool.CONFIRMATION_MESSAGE
)
@ToolNeedsConfirmation(false)
public class CompileChangedFilesAITool extends AITool {
	// Problem budgets for the two report sections, shared out among files by appendProblemsByFile.
	private static final int MAX_PROBLEMS_IN_CHANGED_FILES = 30;
	private static final int MAX_SIDE_EFFECT_PROBLEMS = 20;
	// Upper bound on how long execute waits for the build listener to deliver the post-build
	// problems.
	private static final long COMPILE_TIMEOUT_SECONDS = 150;
	
	// Built only from string literals, so it is a compile-time constant and can serve as the
	// annotation value above.
	static final String CONFIRMATION_MESSAGE =
			"This tool will compile files.\n"
			+ "Do you want to continue?";
	
	// Orders problems by severity ordinal, lower ordinal first, then by ascending line. Each
	// difference is taken as a long, so the subtraction cannot overflow an int before signum.
	private static final Comparator<DVTProblem> PROBLEM_ORDER = (p1, p2) ->{
		if (p1.getSeverity() != p2.getSeverity()) {
			return Long.signum((long) p1.getSeverity().ordinal() - p2.getSeverity().ordinal());
		}
		
		return Long.signum((long) p1.getLine() - p2.getLine());
	};

	@Override
	protected String execute(BooleanSupplier newInputReceived, JsonObject toolArgs) {
		IProject project = AIToolUtils.INSTANCE.getToolCallProject(toolArgs);
		// Without a project there is nothing to resolve paths against or to build, so the call
		// ends with a message.
		if (project == null) {
			return "Failed to determine the current working project!";
		}
		
		// A set, so a file named twice is built and reported once, keyed by its resolved absolute
		// path; this includes a file given once absolute and once relative when both resolve to
		// the same path.
		Set<String> changedFilePaths = new HashSet<>();
		toolArgs.get("changed_files").getAsJsonArray().forEach(file -> {
			// Null, blank and unresolvable entries are skipped silently; only when none survive
			// does execute return the "No files" message.
			if (file == null) {
				return;
			}
			
			String filePath = file.getAsString();
			if (filePath == null || filePath.isBlank()) {
				return;
			}
			
			filePath = AIPathUtils.INSTANCE.getAbsolutePathFromFileNameOrPath(
					filePath, false, project, newInputReceived);
			if (filePath == null) {
				return;
			}
			
			changedFilePaths.add(filePath);
		});
		
		// Defaults to errors only when the argument is absent.
		boolean includeWarnings = SchemaUtils.INSTANCE.getOptionalBooleanMember(toolArgs, "include_warnings", false);
		
		if (changedFilePaths.isEmpty()) {
			return "No files to be compiled were provided.";
		}
		
		// Snapshot taken before building; filterProblems later uses it to tell new problems in
		// other files from ones that already existed. Warnings are added only when includeWarnings
		// is set, in step with the flag given to the listener.
		Collection<DVTProblem> errorsBeforeCompile = DVTProblemManager.getInstance().getProblems(project,
				DVTProblemMatcher.create().severity(Severity.ERROR), null);
		if (includeWarnings) {
			errorsBeforeCompile.addAll(DVTProblemManager.getInstance().getProblems(project,
					DVTProblemMatcher.create().severity(Severity.WARNING), null));
		}
		
		// The listener is registered before incrementalBuild is called, so it is in place when the
		// build reports; it is created with includeWarnings and completes this future with the
		// post-build problems.
		CompletableFuture<Collection<DVTProblem>> problemsAfterCompileFuture = new CompletableFuture<>();
		BuildEventManager.getInstance().addListener(new AIIncrementalBuildOneTimeListener(
				problemsAfterCompileFuture, includeWarnings));
		
		IStatus buildStatus = LSIncrementalBuildManager.INSTANCE.incrementalBuild(changedFilePaths, false);
		// Compared by identity against the shared cancel status object; any other status,
		// including an error status, goes on to wait for the listener.
		if (buildStatus == Status.CANCEL_STATUS) {
			return "File compilation was canceled!";
		}
		
		Collection<DVTProblem> problemsAfterCompile = null;
		try {
			// Blocks for at most COMPILE_TIMEOUT_SECONDS; a timeout, an interrupt or an
			// exceptional completion each end with a message instead of a report.
			problemsAfterCompile = problemsAfterCompileFuture.get(COMPILE_TIMEOUT_SECONDS, TimeUnit.SECONDS);
		} catch (TimeoutException e) {
			return "Compiling the specified files timed out after " + COMPILE_TIMEOUT_SECONDS + " seconds!";
		} catch (InterruptedException | ExecutionException e) {
			return "Failed to compile the specified files!";
		}
		
		// A null or empty listener result yields an empty list here and the success message below.
		List<DVTProblem> problems = filterProblems(errorsBeforeCompile, problemsAfterCompile, changedFilePaths);
		if (problems.isEmpty()) {
			return "The specified files were compiled successfully! No compilation problems detected!";
		}
		
		return buildReport(problems, changedFilePaths);
	}

	@Override
	public String getConfirmationPrompt(BooleanSupplier newInputReceived, JsonObject toolArgs) {
		return CONFIRMATION_MESSAGE;
	}

	@Override
	public String getInvocationSummary(BooleanSupplier newInputReceived, JsonObject toolArgs) {
		return "Compile Changed Files";
	}

	// Keeps every post-build problem in a changed file, even one that existed before. A problem in
	// any other file is kept only when the before snapshot does not contain it, so DVTProblem
	// equality decides what counts as new; problems without a path are dropped. For example, an
	// error in changed file A seen both before and after is kept, the same case in unchanged file
	// B is dropped, and a new error in B is kept as a side effect.
	private List<DVTProblem> filterProblems(Collection<DVTProblem> errorsBeforeCompile,
			Collection<DVTProblem> errorsAfterCompile, Set<String> changedFilePaths) {
		if (errorsAfterCompile == null || errorsAfterCompile.isEmpty()) {
			return Collections.emptyList();
		}
		
		List<DVTProblem> problems = new ArrayList<>();
		
		for (DVTProblem errorAfterCompile : errorsAfterCompile) {
			String filePath = errorAfterCompile.getPath();
			if (filePath == null) {
				continue;
			}
			
			if (changedFilePaths.contains(filePath)) {
				problems.add(errorAfterCompile);
				continue;
			}
			
			if (!errorsBeforeCompile.contains(errorAfterCompile)) {
				problems.add(errorAfterCompile);
			}
		}
		
		return problems;
	}
	
	// Buckets problems by path into changed-file and side-effect maps, writes a summary sentence
	// naming errors, warnings or both, then one section per non-empty map. The final else says
	// warnings because execute calls this only with a non-empty list, so at least one flag is set.
	private String buildReport(List<DVTProblem> problems, Set<String> changedFilePaths) {
		Map<String, List<DVTProblem>> problemsInChangedFiles = new HashMap<>();
		Map<String, List<DVTProblem>> problemsInSideEffectFiles = new HashMap<>();
		boolean errorsExists = false;
		boolean warningsExist = false;
		
		for (DVTProblem problem : problems) {
			String path = problem.getPath();
			boolean isError = problem.getSeverity() == Severity.ERROR;
			if (isError) {
				errorsExists = true;
			} else {
				warningsExist = true;
			}
			
			if (changedFilePaths.contains(path)) {
				problemsInChangedFiles.computeIfAbsent(path, key -> new ArrayList<>()).add(problem);
			} else {
				problemsInSideEffectFiles.computeIfAbsent(path, key -> new ArrayList<>()).add(problem);
			}
		}
		
		StringBuilder reportBuilder = new StringBuilder();
		
		reportBuilder.append("The changed files were compiled and compilation ");
		if (errorsExists && warningsExist) {
			reportBuilder.append("errors and warnings");
		} else if (errorsExists) {
			reportBuilder.append("errors");
		} else {
			reportBuilder.append("warnings");
		}
		reportBuilder.append(" were found.\n\n");
		
		if (!problemsInChangedFiles.isEmpty()) {
			reportBuilder.append("### Problems in changed files: \n\n");
			appendProblemsByFile(problemsInChangedFiles, MAX_PROBLEMS_IN_CHANGED_FILES, reportBuilder);
		}
		
		// With no side effects the report ends after the changed-files section.
		if (problemsInSideEffectFiles.isEmpty()) {
			return reportBuilder.toString();
		}
		
		// Separates the side-effects section from the text before it.
		if (!reportBuilder.isEmpty()) {
			reportBuilder.append("\n\n");
		}
		
		reportBuilder.append("### Side effects: \n\n");
		appendProblemsByFile(problemsInSideEffectFiles, MAX_SIDE_EFFECT_PROBLEMS, reportBuilder);
		
		return reportBuilder.toString();
	}

	// Writes one block per file in path order within a budget of maxProblems. Each file's share is
	// maxProblems divided by the file count, at least 1, but a file may also use all the budget
	// still unspent, so earlier files can take what later ones leave. Once the running total
	// reaches the budget, the remaining files are omitted. With a budget of 30 and files holding
	// 4, 20 and 2 problems, the share is 10 and the files show 4, 20 and 2. Callers pass only
	// non-empty maps, which keeps the division defined.
	private void appendProblemsByFile(Map<String, List<DVTProblem>> problemsByFile, int maxProblems, StringBuilder reportBuilder) {
		int totalProblemCount = 0;
		int maxProblemsPerFile = Math.max(1, maxProblems/problemsByFile.size());
		List<String> problemFiles = new ArrayList<>(problemsByFile.keySet());
		problemFiles.sort(String::compareTo);
		for (String fileName : problemFiles) {
			
			if (totalProblemCount >= maxProblems) {
				break;
			}
			
			List<DVTProblem> problemsInFile = problemsByFile.get(fileName);
			// Sorts the list in place so the shown subset is the first problems by PROBLEM_ORDER.
			problemsInFile.sort(PROBLEM_ORDER);
			int problemsInFileToShow = Math.min(Math.max(maxProblemsPerFile, maxProblems - totalProblemCount), problemsInFile.size());
			

			// Blocks after the first are set off by a blank line; totalProblemCount is positive
			// from the second file on because each shown file contributes at least one problem.
			reportBuilder.append(totalProblemCount > 0 ? "\n\n" : "").append("* File ").append(fileName).append(':');
			// The note appears only when the file was cut short, e.g. "(Showing 10/14 problems)".
			if (problemsInFileToShow < problemsInFile.size()) {
				reportBuilder
					.append(" (Showing ")
					.append(problemsInFileToShow)
					.append('/')
					.append(problemsInFile.size())
					.append(" problems)");
			}
			reportBuilder.append('\n');
			
			StringJoiner problemJoiner = new StringJoiner("\n");
			
			for (int index = 0; index < problemsInFileToShow; ++index) {
				problemJoiner.add(describeProblem(problemsInFile.get(index)));
			}
			
			reportBuilder.append(problemJoiner.toString());
			
			totalProblemCount += problemsInFileToShow;
		}
	}

	private String describeProblem(DVTProblem problem) {
		String severity = problem.getSeverity() == Severity.ERROR ? "error": "warning";
		return "  - " + problem.getMessage() + " (" + severity + " at line " + problem.getLine() + ")";
	}
}
