/*
 * Runs a full DVT build of the tool call's project and reports which files have compilation
 * problems afterwards. invoke registers a one-time build listener with both the build event
 * manager and the model manager. It starts a 200 ms poll on a shared single-thread scheduler that
 * passes the caller's cancel request on to the project build, then starts the internal builder and
 * blocks on a future. The listener callback completes that future either with a canceled marker or
 * with a report built from the project's errors and, when asked, its warnings. A finally block
 * stops the poll once invoke has finished waiting.
 */
package ro.evvono.dvt.ai.tools;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.ai.AIUtils;
import ro.evvono.dvt.ai.build.listeners.AIFullBuildOneTimeListener;
import ro.evvono.dvt.ai.model.exceptions.AIExceptionData;
import ro.evvono.dvt.ai.model.exceptions.AIExceptionKind;
import ro.evvono.dvt.ai.model.exceptions.AIToolErrorException;
import ro.evvono.dvt.ai.tools.annotations.ToolConfirmationMessage;
import ro.evvono.dvt.ai.tools.annotations.ToolDescription;
import ro.evvono.dvt.ai.tools.annotations.ToolDisplayName;
import ro.evvono.dvt.ai.tools.annotations.ToolInputSchema;
import ro.evvono.dvt.ai.tools.annotations.ToolName;
import ro.evvono.dvt.ai.tools.annotations.ToolNeedsConfirmation;
import ro.evvono.dvt.model.DVTMixedLangModelManager;
import ro.evvono.dvt.model.problems.DVTProblem;
import ro.evvono.dvt.model.problems.DVTProblemManager;
import ro.evvono.dvt.model.problems.DVTProblemMatcher;
import ro.evvono.dvt.model.problems.Severity;
import ro.evvono.dvt.ui.views.BuildEventManager;
import ro.evvono.dvt.utils.DVTBuildUtils;

@ToolName("dvt_build_project")
@ToolDisplayName("Build Project (DVT)")
@ToolDescription(
				"""
								Performs a full DVT project build, retrieving up‑to‑date information about possible compilation problems.
	
								**When to use**
	
								Use this tool after:
								- Bulk file modifications, to ensure an up-to-date compilation database of the project.
								- Large refactoring operations requiring wide validation across many source files.
	
								For isolated changes, **prefer using** the `dvt_compile_changed_files` tool instead to target only the modified code.
	
								**Output format**
	
								The tool returns a list of file paths containing compilation problems.
								""")
@ToolConfirmationMessage(BuildProjectAITool.CONFIRMATION_MESSAGE)
@ToolNeedsConfirmation(true)
@ToolInputSchema("""
								{
								  "type": "object",
								  "properties": {
								    "include_warnings": {
									  "type": "boolean",
									  "description": "When set to true, both errors and warnings are included in the response. When set to false, only errors are included. Use 'false' unless instructed otherwise."
								    }
								  },
								  "additionalProperties": true
								}
								""")
public class BuildProjectAITool extends AITool {
	static final String CONFIRMATION_MESSAGE = "This tool will build the project from scratch.\nDo you want to continue?\n";
	/**
	 * Cap on distinct file paths in the report; the PROBLEMATIC_FILES header hard-codes the same
	 * number, so the two must change together.
	 */
	private static final Integer MAX_NR_OF_FILEPATHS = 50;
	private static final String WARNINGS_DETECTED = "Build completed! Compilation warnings detected!\n\nThe list below shows the files where compilation problems were detected.\nUse ``dvt_get_problems`` to get more information on a problematic file.\n\n";
	private static final String ERRORS_DETECTED = "Build completed! Compilation errors detected!\n\nThe list below shows the files where compilation problems were detected.\nUse ``dvt_get_problems`` to get more information on a problematic file.\n\n";
	private static final String ERRORS_AND_WARNINGS_DETECTED = "Build completed! Compilation errors and warnings detected!\n\nThe list below shows the files where compilation problems were detected.\nUse ``dvt_get_problems`` to get more information on a problematic file.\n\n";
	private static final String PROBLEMATIC_FILES = "### Problematic Files\n*showing only the first 50*\n\n";
	private static final String NO_PROBLEMS_DETECTED = "Build completed! No compilation problems detected!";
	private static final String BUILD_FAILED = "Build Failed! Unable to retrieve files with compilation problems!";
	private static final String BUILD_CANCELED = "Build Canceled! Wait for user instructions.";
	
	/**
	 * One scheduler thread is shared by every instance and invocation of this class, and here it
	 * runs only the short cancel-polling task.
	 */
	private static final ScheduledExecutorService BUILD_CANCEL_CHECK_EXECUTOR = Executors.newSingleThreadScheduledExecutor();
	
	/**
	 * Handle to the polling task of the current invocation; the task reads this field to cancel
	 * itself, and invoke cancels it again in its finally block.
	 */
	private ScheduledFuture<?> buildCancelChecker;
	
	// Orders problems by file path, then by line number
	private static final Comparator<DVTProblem> FILE_AND_LINE_NUMBER_PROBLEM_COMPARATOR = (problem1, problem2) -> {
		String filePath1 = problem1.getPath();
		String filePath2 = problem2.getPath();
		// Paths decide the order only when both are non-null and differ; if either path is null,
		// the two problems are ordered by line alone.
		if (filePath1 != null && filePath2 != null && !filePath1.equals(filePath2)) {
			return filePath1.compareTo(filePath2);
		}
		return Long.signum((long) problem1.getLine() - problem2.getLine());
	};
	
	@Override
	protected String invoke(BooleanSupplier isCanceled, JsonObject input) {
		// Without a project there is nothing to build, so the tool answers with a plain message
		// instead of throwing.
		IProject iProject = AIToolUtils.INSTANCE.getToolCallProject(input);
		if (iProject == null) {
			return "Failed to determine the current working project!";
		}
		// include_warnings is optional and defaults to false, so by default only errors are
		// reported.
		boolean includeWarnings = SchemaUtils.INSTANCE.getOptionalBooleanMember(input, "include_warnings", false);
		// The listener hands its outcome back through this future; a canceled build completes it
		// with null and sets this flag, which is how invoke tells the two cases apart.
		AtomicBoolean wasBuildCanceled = new AtomicBoolean();
		CompletableFuture<String> toolCallResult = new CompletableFuture<String>();
		BiConsumer<IProject, Boolean> fullBuildNotificationConsumer = (project, isBuildCanceled) -> {
			if (isBuildCanceled) {
				wasBuildCanceled.set(true);
				toolCallResult.complete(null);
				return;
			}
			boolean foundErrors = false;
			boolean foundWarnings = false;
			List<DVTProblem> allProblems = new ArrayList<DVTProblem>();
			// Errors are read from the problem manager after the build has reported completion,
			// then sorted so that paths come out in order.
			Collection<DVTProblem> errors = DVTProblemManager.getInstance().getAllProblems(iProject, DVTProblemMatcher.all().setSeverity(Severity.ERROR), null);
			if (!errors.isEmpty()) {
				foundErrors = true;
				allProblems.addAll(errors.stream().sorted(FILE_AND_LINE_NUMBER_PROBLEM_COMPARATOR).toList());
			}
			// Warnings are appended after all errors, so files with errors are listed first, and a
			// file with both appears once, at its error position: errors in b.sv and warnings in
			// a.sv give the list b.sv, then a.sv.
			if (includeWarnings) {
				Collection<DVTProblem> warnings = DVTProblemManager.getInstance().getAllProblems(iProject, DVTProblemMatcher.all().setSeverity(Severity.WARNING), null);
				if (!warnings.isEmpty()) {
					foundWarnings = true;
					allProblems.addAll(warnings.stream().sorted(FILE_AND_LINE_NUMBER_PROBLEM_COMPARATOR).toList());
				}
			}
			// With nothing found, the future is completed with the no-problems message; a
			// CompletableFuture keeps its first value, so get returns this text and the later
			// complete call has no effect.
			if (!foundErrors && !foundWarnings) {
				toolCallResult.complete(NO_PROBLEMS_DETECTED);
			}
			StringBuilder fileList = new StringBuilder(PROBLEMATIC_FILES);
			Set<String> foundPaths = new HashSet<String>();
			for (DVTProblem problem : allProblems) {
				// The loop stops after 50 distinct paths; repeats of a path already listed are
				// skipped and do not count toward the cap.
				if (foundPaths.size() >= MAX_NR_OF_FILEPATHS) {
					break;
				}
				if (foundPaths.contains(problem.getPath())) {
					continue;
				}
				foundPaths.add(problem.getPath());
				fileList.append(problem.getPath());
				fileList.append(System.lineSeparator());
			}
			StringBuilder finalResult;
			// The header names what was found: errors and warnings, errors only, or otherwise
			// warnings only.
			if (foundErrors && foundWarnings) {
				finalResult = new StringBuilder(ERRORS_AND_WARNINGS_DETECTED);
			} else if (foundErrors && !foundWarnings) {
				finalResult = new StringBuilder(ERRORS_DETECTED);
			} else {
				finalResult = new StringBuilder(WARNINGS_DETECTED);
			}
			finalResult.append(fileList.toString());
			toolCallResult.complete(finalResult.toString());
		};
		// The listener is registered before runInternalBuilder is called, so it is already in
		// place when the build reports completion.
		AIFullBuildOneTimeListener listener = new AIFullBuildOneTimeListener(fullBuildNotificationConsumer);
		BuildEventManager.getInstance().registerListener(listener);
		DVTMixedLangModelManager.getInstance().addBuildDoneListener(listener);
		// Polls every 200 ms, starting at once; when the caller cancels, it asks AIUtils to cancel
		// the project build and cancels its own schedule so it stops firing.
		buildCancelChecker = BUILD_CANCEL_CHECK_EXECUTOR.scheduleAtFixedRate(() -> {
			if (isCanceled.getAsBoolean()) {
				AIUtils.getInstance().cancelProjectBuild(iProject);
				buildCancelChecker.cancel(true);
				return;
			}
		}, 0, 200, TimeUnit.MILLISECONDS);
		DVTBuildUtils.runInternalBuilder(iProject);
		try {
			// Blocks with no timeout until the listener completes the future.
			String result = toolCallResult.get();
			// The null result of a canceled build is not returned; it becomes a tool error
			// carrying BUILD_CANCELED.
			if (wasBuildCanceled.get()) {
				throw new AIToolErrorException(new AIExceptionData(AIExceptionKind.TOOL_CALL_ERROR.KIND,
						BUILD_CANCELED, 0));
			}
			return result;
		} catch (InterruptedException | ExecutionException e) {
			return BUILD_FAILED;
		} finally {
			// Stops polling on every exit path, including the cancel exception.
			buildCancelChecker.cancel(true);
		}
	}
	
	@Override
	public boolean ignoreBuildFailedState() {
		return true;
	}
	
	@Override
	public String getPreInvokeConfirmationMessage(BooleanSupplier isCanceled, JsonObject input) {
		return CONFIRMATION_MESSAGE;
	}
	
	@Override
	public String getPreInvokeDisplayName(BooleanSupplier isCanceled, JsonObject input) {
		return "Build Project";
	}
}
