/*
 * Runs MCP tool calls on one worker thread. Each call first checks the license state, possibly
 * waiting while features are queued, and then looks up the tool by name. It then waits for the
 * target project's build when that build has not finished, and finally calls the tool. Progress
 * text goes back through the call's progress token and connector pid. Any exception is logged and
 * completes the returned future with a RequestFailed response error that carries the exception's
 * message.
 */
package ro.evvono.dvt.ai.mcp;

import java.util.List;
import java.util.StringJoiner;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IProject;
import org.eclipse.lsp4j.jsonrpc.ResponseErrorException;
import org.eclipse.lsp4j.jsonrpc.messages.ResponseError;
import org.eclipse.lsp4j.jsonrpc.messages.ResponseErrorCode;

import ro.evvono.dvt.DVTSplashInfo;
import ro.evvono.dvt.ai.build.AIBuildUtils;
import ro.evvono.dvt.ai.model.params.MCPInvokeToolParams;
import ro.evvono.dvt.ai.model.responses.InvokeToolResponse;
import ro.evvono.dvt.ai.tools.AIProjectStateManager;
import ro.evvono.dvt.ai.tools.AITool;
import ro.evvono.dvt.ai.tools.AIToolUtils;
import ro.evvono.dvt.ai.tools.AIToolsRegistry;

/**
 * Handles MCP tool invocation requests.
 */
public enum McpEndpoint implements IMcpEndpoint {

    INSTANCE;

    private static final ThreadPoolExecutor executor;
    private static final int maxThreads = 1;
    private static final long keepAliveMinutes = 4;
    /**
     * This supplier always returns false, so build waits and tool calls started here are never
     * cancelled by this class.
     */
    private static final BooleanSupplier isCancelled = () -> false;

    private static final String LICENSE_NOT_SET_MESSAGE = "DVT MCP Server license environment variables are not set! DVT_LICENSE_FILE, DVTLMD_LICENSE_FILE or LM_LICENSE_FILE must point to a DVT license source!";
    private static final String LICENSE_ERROR_FORMAT = "DVT MCP Server received an error while acquiring the following license feature(s): %s";
    private static final String WAITING_LICENSE_FORMAT = "Waiting to acquire the following license feature(s): %s...";
    private static final String FEATURE_SEPARATOR = ", ";
    private static final long POLL_INTERVAL_MS = 500;

    static {
        // Core and maximum size are both 1 and the queue is unbounded, so calls run one at a time
        // in arrival order. Because core timeout is allowed, the idle thread exits after 4 minutes
        // and is recreated on demand.
        executor = new ThreadPoolExecutor(maxThreads, maxThreads, keepAliveMinutes, TimeUnit.MINUTES, new LinkedBlockingQueue<>());
        executor.allowCoreThreadTimeOut(true);
    }

    @Override
    public CompletableFuture<InvokeToolResponse> invokeTool(MCPInvokeToolParams params) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                // A license ResponseErrorException thrown here is caught below and rethrown as a
                // new error with the same message.
                checkLicense(params);
            
                // Uses the first tool whose getName matches. An unknown name completes with a
                // null result, not an error.
                AITool toolRegistered = AIToolsRegistry.getAllRegisteredTools().stream()
                        .filter(tool -> tool.getName().equals(params.getToolName()))
                        .findFirst()
                        .orElse(null);

                if (toolRegistered == null) {
                    return null;
                }

                //check project state
                IProject toolCallProject = AIToolUtils.INSTANCE.getToolCallProject(params.getInput());
                AIProjectStateManager.BuildState buildState = AIProjectStateManager.INSTANCE.getBuildState(toolCallProject);

                // If the build has not started, two progress messages bracket the waits for build
                // start and build finish. BUILDING waits only for finish. BUILD_FAILED returns
                // explanatory text as a normal result without calling the tool. Any other state
                // goes straight to the call.
                switch (buildState) {
                    case BUILD_NOT_STARTED:
                        AIToolUtils.INSTANCE.sendProgress(params.getProgressToken(), String.format("Waiting for build to start for project '%s'...", toolCallProject.getLocation().toOSString()), params.getConnectorPid());

                        AIBuildUtils.INSTANCE.waitFullBuildStart(toolCallProject, isCancelled);

                        AIToolUtils.INSTANCE.sendProgress(params.getProgressToken(), String.format("Project '%s' is building...", toolCallProject.getLocation().toOSString()), params.getConnectorPid());

                        AIBuildUtils.INSTANCE.waitFullBuildFinish(toolCallProject, isCancelled);
                        break;
                    case BUILDING:
                        AIBuildUtils.INSTANCE.waitFullBuildFinish(toolCallProject, isCancelled);
                        break;
                    case BUILD_FAILED:
                        return new InvokeToolResponse(String.format("Project '%s' could not be built! A full build is recommended.", toolCallProject.getLocation().toOSString()));
                    default:
                        break;
                }

                return new InvokeToolResponse(toolRegistered.call(isCancelled, params.getInput(), params.getProgressToken(), params.getConnectorPid()));
            } catch (Exception e) {
                McpEndpointLogger.INSTANCE.log("Error calling " + params.getToolName() + " tool!", e);
                throw new ResponseErrorException(new ResponseError(ResponseErrorCode.RequestFailed, e.getMessage(), null));
            }
        }, executor);
    }

    private void checkLicense(MCPInvokeToolParams params){
        AIProjectStateManager.LicenseState lState = AIProjectStateManager.INSTANCE.getLicenseState();

        // LICENSE_NOT_SET always throws. WAITING_FOR_LICENSE reports the queued features and then
        // blocks. LICENSE_CHECKOUT_ERROR throws only when some feature is in the ERROR state. Any
        // other state returns, letting the call proceed.
        switch (lState) {
            case LICENSE_NOT_SET:
                throwLicenseNotSet();
                break;
            case WAITING_FOR_LICENSE:
                waitForLicenseQueue(params);
                waitForLicense();
                break;
            case LICENSE_CHECKOUT_ERROR:
                reportLicenseErrors();
                break;
            default:
                break;
        }
    }

    private void throwLicenseNotSet() {
        throw new ResponseErrorException(new ResponseError(ResponseErrorCode.RequestFailed, LICENSE_NOT_SET_MESSAGE, null));
    }

    private void reportLicenseErrors() {
        List<String> errorFeatures = DVTSplashInfo.INSTANCE.getFeaturesWithState(DVTSplashInfo.State.ERROR);

        // With no feature in the ERROR state, no error is raised and the tool call continues.
        if (errorFeatures.isEmpty()) {
            return;
        }
        // For features "A" and "B", the message ends with "feature(s): A, B".
        StringJoiner errorMessage = new StringJoiner(FEATURE_SEPARATOR);
        errorFeatures.forEach(errorMessage::add);

        throw new ResponseErrorException(new ResponseError(ResponseErrorCode.RequestFailed, String.format(LICENSE_ERROR_FORMAT, errorMessage.toString()), null));
    }


    private void waitForLicenseQueue(MCPInvokeToolParams params) {
        List<String> waitingFeatures = DVTSplashInfo.INSTANCE.getFeaturesWithState(DVTSplashInfo.State.QUEUED);
        waitingFeatures.addAll(DVTSplashInfo.INSTANCE.getFeaturesWithState(DVTSplashInfo.State.TIMEOUT));

        // When no feature is queued or timed out, no progress message is sent, but waitForLicense
        // still polls afterward.
        if (waitingFeatures.isEmpty()) {
            return;
        }
        StringJoiner waitingMessage = new StringJoiner(FEATURE_SEPARATOR);
        waitingFeatures.forEach(waitingMessage::add);

        AIToolUtils.INSTANCE.sendProgress(params.getProgressToken(), String.format(WAITING_LICENSE_FORMAT, waitingMessage.toString()), params.getConnectorPid());
    }


    private void waitForLicense() {
        AIProjectStateManager.LicenseState lState = AIProjectStateManager.INSTANCE.getLicenseState();

        // Polls every 500 ms with no time limit until the state is anything other than
        // WAITING_FOR_LICENSE.
        while (lState == AIProjectStateManager.LicenseState.WAITING_FOR_LICENSE) {
            try {
                Thread.sleep(POLL_INTERVAL_MS);
            } catch (InterruptedException e) {
            }

            lState = AIProjectStateManager.INSTANCE.getLicenseState();
        }

        // Only a checkout error is reported. Any other final state returns and lets the call
        // continue.
        if (lState == AIProjectStateManager.LicenseState.LICENSE_CHECKOUT_ERROR) {
            reportLicenseErrors();
        }
    }
}
