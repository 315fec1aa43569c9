/*
 * Runs MCP tool calls on one background thread. invokeTool finds the named tool among those
 * registered for the MCP IDE and works out the project from the call input. Based on that
 * project's build state, it may wait for a build to start and finish before running the tool and
 * wrapping its result in an InvokeToolResponse. Any exception is logged through McpEndpointLogger
 * and rethrown as a JSON-RPC RequestFailed error carrying the exception message.
 */
package ro.evvono.dvt.ai.mcp;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IProject;
import org.eclipse.lsp4j.jsonrpc.ResponseErrorException;
import org.eclipse.lsp4j.jsonrpc.messages.ResponseError;
import org.eclipse.lsp4j.jsonrpc.messages.ResponseErrorCode;

import ro.evvono.dvt.ai.build.AIBuildUtils;
import ro.evvono.dvt.ai.model.params.MCPInvokeToolParams;
import ro.evvono.dvt.ai.model.responses.InvokeToolResponse;
import ro.evvono.dvt.ai.tools.AIProjectStateManager;
import ro.evvono.dvt.ai.tools.AITool;
import ro.evvono.dvt.ai.tools.AIToolUtils;
import ro.evvono.dvt.ai.tools.AIToolsRegistry;

public enum McpEndpoint implements IMcpEndpoint {

	INSTANCE;

	/**
	 * With one thread and an unbounded queue, calls run strictly one after another, so a call
	 * waiting on a build delays every later call.
	 */
	private static final int NOF_THREADS = 1;
	private static final long THREADS_TIMEOUT_MIN = 4;

	private static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(NOF_THREADS, NOF_THREADS,
			THREADS_TIMEOUT_MIN, TimeUnit.MINUTES, new LinkedBlockingQueue<>());

	static {
		// Lets the single thread end after four idle minutes; the executor creates a new one on
		// the next call.
		EXECUTOR.allowCoreThreadTimeOut(true);
	}

	/**
	 * Cancellation check for the build waits and the tool call that always answers false, so
	 * nothing is cancelled from here.
	 */
	private static final BooleanSupplier DUMMY_SUPPLIER = () -> false;

	@Override
	public CompletableFuture<InvokeToolResponse> invokeTool(MCPInvokeToolParams params) {
		// The future completes on EXECUTOR; an exception thrown inside completes it exceptionally
		// with the ResponseErrorException wrapped in a CompletionException.
		return CompletableFuture.supplyAsync(() -> {
			try {

				// Picks the first tool whose name equals the requested one exactly; an unknown
				// name completes the future with null rather than with an error.
				AITool tool = AIToolsRegistry.getToolsForMcpIde().stream()
						.filter(t -> t.getName().equals(params.getToolName())).findFirst().orElse(null);

				if (tool == null) {
					return null;
				}

				IProject iProject = AIToolUtils.INSTANCE.getToolCallProject(params.getInput());

				AIProjectStateManager.BuildState buildState = AIProjectStateManager.INSTANCE.getBuildState(iProject);

				// Example: BUILD_NOT_STARTED sends a waiting notice, waits for the start, sends a
				// building notice, then waits for the finish. BUILDING only waits for the finish.
				// States not listed go to default and the tool runs at once.
				switch (buildState) {
				case BUILD_NOT_STARTED:
					// notify the client that it's waiting for a build start
					AIToolUtils.INSTANCE.sendProgressNotification(params.getProgressToken(),
							String.format("Waiting for build to start for project '%s'...", //$NON-NLS-1$
									iProject.getLocation().toOSString()),
							params.getConnectorPid());

					AIBuildUtils.INSTANCE.waitFullBuildStart(iProject, DUMMY_SUPPLIER);

					// notify the client that it's waiting for the build to finish
					AIToolUtils.INSTANCE.sendProgressNotification(params.getProgressToken(),
							String.format("Project '%s' is building...", //$NON-NLS-1$
									iProject.getLocation().toOSString()),
							params.getConnectorPid());

					// build started, wait for it to finish
					AIBuildUtils.INSTANCE.waitFullBuildFinish(iProject, DUMMY_SUPPLIER);
					break;
				case BUILDING:
					// build in progress, wait for it to finish
					AIBuildUtils.INSTANCE.waitFullBuildFinish(iProject, DUMMY_SUPPLIER);
					break;

				// The tool is not run here; the warning returns as a normal response, not as an
				// error.
				case BUILD_FAILED:
					// build finished but could have been an incremental build, warn the message
					// needs a full build
					return new InvokeToolResponse(String.format(
							"Project '%s' could not be built! A full build is recommended.", //$NON-NLS-1$
							iProject.getLocation().toOSString()));

				default:
					break;
				}

				// Reached after any waits, or at once for states not listed above.
				return new InvokeToolResponse(tool.validateInputAndInvoke(DUMMY_SUPPLIER, params.getInput(),
						params.getProgressToken(), params.getConnectorPid()));
			} catch (Exception e) {
				// The log entry names the tool; the client error carries only the exception
				// message.
				McpEndpointLogger.INSTANCE.log("Error calling " + params.getToolName() + " tool!", e); //$NON-NLS-1$ //$NON-NLS-2$
				throw new ResponseErrorException(
						new ResponseError(ResponseErrorCode.RequestFailed, e.getMessage(), null));
			}

		}, EXECUTOR);
	}

}
