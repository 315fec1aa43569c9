/*
 * Runs a full build of the tool call's project and reports which files then have problems. execute
 * registers a one-time build listener, starts a 200 ms poller that watches the cancel flag, starts
 * the build, and then blocks on a future that the listener's consumer completes. The consumer
 * gathers errors, plus warnings when include_warnings is true, and turns them into a list of at
 * most 50 distinct file paths under a header chosen by what was found. A cancelled build surfaces
 * as an AIToolErrorException, and the poller is stopped on every exit from the wait.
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
@ToolDescription("""
Performs a full DVT project build, retrieving up‑to‑date information about possible compilation problems.

**When to use**

Use this tool after:
- Bulk file modifications, to ensure an up-to-date compilation database of the project.
- Large refactoring operations requiring wide validation across many source files.

For isolated changes, **prefer using** the `dvt_compile_changed_files` tool instead to target only the modified code.

**Output format**

The tool returns a list of file paths containing compilation problems.
""")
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
@ToolNeedsConfirmation(true)
@ToolConfirmationMessage(BuildProjectAITool.confirmationMessage)
public class BuildProjectAITool extends AITool {

	final static String confirmationMessage = "This tool will build the project from scratch.\n" +
			"Do you want to continue?\n";

	/**
	 * This caps the number of distinct paths in the reply, and problemFilesHeader repeats the
	 * number as text, so the two must change together.
	 */
	private static final Integer maxListedFiles = 50;
	private static final String warningsFoundMessage = "Build completed! Compilation warnings detected!\n\n" +
			"The list below shows the files where compilation problems were detected.\n" +
			"Use ``dvt_get_problems`` to get more information on a problematic file.\n\n";
	private static final String errorsFoundMessage = "Build completed! Compilation errors detected!\n\n"+
			"The list below shows the files where compilation problems were detected.\n" +
			"Use ``dvt_get_problems`` to get more information on a problematic file.\n\n";
	private static final String errorsAndWarningsFoundMessage = "Build completed! Compilation errors and warnings detected!\n\n"+
			"The list below shows the files where compilation problems were detected.\n" +
			"Use ``dvt_get_problems`` to get more information on a problematic file.\n\n";
	private static final String problemFilesHeader = "### Problematic Files\n" + "*showing only the first 50*\n\n";
	private static final String noProblemsMessage = "Build completed! No compilation problems detected!";
	private static final String buildFailedMessage = "Build Failed! Unable to retrieve files with compilation problems!";
	private static final String buildCanceledMessage = "Build Canceled! Wait for user instructions.";

	/**
	 * One static thread serves the cancel pollers of all instances, while refreshTask belongs to
	 * each instance and is overwritten by every execute call.
	 */
	private static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
	private ScheduledFuture<?> refreshTask;

	@Override
	protected String execute(BooleanSupplier needsCancel, JsonObject toolCall) {
		IProject toolProject = AIToolUtils.INSTANCE.getToolCallProject(toolCall);
		if (toolProject == null) {
			return "Failed to determine the current working project!";
		}

		boolean includeWarnings =
				SchemaUtils.INSTANCE.getOptionalBooleanMember(toolCall, "include_warnings", false);
		// canceled records a cancelled build, because the future then completes with null and a
		// null alone does not say why.
		AtomicBoolean canceled = new AtomicBoolean();
		CompletableFuture<String> future = new CompletableFuture<>();

		final BiConsumer<IProject, Boolean> buildConsumer = ((buildProject, wasCanceled) -> {
			if (wasCanceled){
				canceled.set(true);
				// Completing with null unblocks future.get in execute, which then checks canceled
				// and throws.
				future.complete(null);
				return ;
			}

			StringBuilder fileList;
			boolean errors = false;
			boolean warnings = false;
			List<DVTProblem> problems = new ArrayList<>();

			Collection<DVTProblem> toolErrors = DVTProblemManager.getInstance().getProblems(toolProject,
					DVTProblemMatcher.create().withSeverity(Severity.ERROR), null);
			if (!toolErrors.isEmpty()) {
				errors = true;
				// Errors are added first and each group is sorted by path and line, so when both
				// kinds exist the first listed files are error files.
				problems.addAll(toolErrors.stream().sorted(problemComparator).toList());
			}
			if (includeWarnings){
				Collection<DVTProblem> toolWarnings = DVTProblemManager.getInstance().getProblems(toolProject,
						DVTProblemMatcher.create().withSeverity(Severity.WARNING), null);
				if (!toolWarnings.isEmpty()) {
					warnings = true;
					problems.addAll(toolWarnings.stream().sorted(problemComparator).toList());
				}
			}

			// complete takes effect only on its first call, so when nothing was found this message
			// is the result and the later complete is ignored.
			if(!errors && !warnings)
				future.complete(noProblemsMessage);

			fileList = new StringBuilder(problemFilesHeader);

			Set<String> addedPaths = new HashSet<>();
			for(DVTProblem problem : problems){
				// The loop stops after 50 distinct paths, and a path already added from an error
				// is not listed again for its warnings.
				if (addedPaths.size() >= maxListedFiles) {
					break;
				}
				if (!addedPaths.contains(problem.getPath())){
					addedPaths.add(problem.getPath());
					fileList.append(problem.getPath());
					fileList.append(System.lineSeparator());
				}
			}

			StringBuilder finalMessage;
			if (errors && warnings)
				finalMessage = new StringBuilder(errorsAndWarningsFoundMessage);
			else if (errors)
				finalMessage = new StringBuilder(errorsFoundMessage);
			else
				finalMessage = new StringBuilder(warningsFoundMessage);

			finalMessage.append(fileList.toString());

			future.complete(finalMessage.toString());
		});

		// The listener is registered with both managers before fullBuild starts, so a build that
		// finishes at once still reaches the consumer.
		final AIFullBuildOneTimeListener buildListener = new AIFullBuildOneTimeListener(buildConsumer);
		BuildEventManager.getInstance().addListener(buildListener);
		DVTMixedLangModelManager.getInstance().addBuildDoneListener(buildListener);

		// Starting immediately and then every 200 ms, the poller checks needsCancel, and on cancel
		// it refreshes the project and cancels its own task.
		refreshTask = scheduler.scheduleAtFixedRate(() -> {
			if(needsCancel.getAsBoolean()){
				AIUtils.getInstance().refreshProject(toolProject);
				refreshTask.cancel(true);
			}
		}, 0, 200, TimeUnit.MILLISECONDS);

		DVTBuildUtils.fullBuild(toolProject);

		try {
			// This blocks with no timeout until the consumer completes the future.
			String result = future.get();
			if(canceled.get()){
				// This exception is not one of the caught types, so it leaves execute after the
				// finally block has stopped the poller.
				throw new AIToolErrorException(new AIExceptionData(
						AIExceptionKind.TOOL_CALL_ERROR.KIND, buildCanceledMessage, 0));
			}
			return result;
		} catch (InterruptedException | ExecutionException e) {
			// An interrupt or an exceptional completion yields the generic failure text instead of
			// an exception.
			return buildFailedMessage;
		} finally {
			refreshTask.cancel(true);
		}
	}

	@Override
	public boolean isStreaming() {
		return true;
	}

	@Override
	public String getConfirmationPrompt(BooleanSupplier needsCancel, JsonObject toolCall) {
		return confirmationMessage;
	}

	@Override
	public String getInvocationSummary(BooleanSupplier needsCancel, JsonObject toolCall) {
		return "Build Project";
	}

	private static final Comparator<DVTProblem> problemComparator = (o1, o2) -> {
		String path1 = o1.getPath();
		String path2 = o2.getPath();

		if (path1 == null || path2 == null || path1.equals(path2))
			return Long.signum((long) o1.getLine() - o2.getLine());
		else
			return path1.compareTo(path2);
	};
}
