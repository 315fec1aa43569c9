/*
 * Implements the Debug Adapter Protocol server side as a singleton: each client request is either
 * answered at once or handed to DAPExecutor with the DebugSession, BreakpointManager,
 * ThreadsManager or VariablesManager handler that does the work. Requests whose replies carry data
 * return the executor's future, so the reply is sent when the handler finishes. Pause, step,
 * restart-frame and configurationDone reply immediately and let the scheduled work run later. The
 * expected order is initialize, then launch, which stores the preferences and emits the
 * initialized event, then configurationDone, which starts the run that reads those preferences.
 */
package ro.evvono.dvt.debug;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import org.eclipse.core.resources.IProject;
import org.eclipse.lsp4j.debug.Capabilities;
import org.eclipse.lsp4j.debug.ConfigurationDoneArguments;
import org.eclipse.lsp4j.debug.ContinueArguments;
import org.eclipse.lsp4j.debug.ContinueResponse;
import org.eclipse.lsp4j.debug.DisconnectArguments;
import org.eclipse.lsp4j.debug.EvaluateArguments;
import org.eclipse.lsp4j.debug.EvaluateResponse;
import org.eclipse.lsp4j.debug.InitializeRequestArguments;
import org.eclipse.lsp4j.debug.NextArguments;
import org.eclipse.lsp4j.debug.PauseArguments;
import org.eclipse.lsp4j.debug.RestartFrameArguments;
import org.eclipse.lsp4j.debug.ScopesArguments;
import org.eclipse.lsp4j.debug.ScopesResponse;
import org.eclipse.lsp4j.debug.SetBreakpointsArguments;
import org.eclipse.lsp4j.debug.SetBreakpointsResponse;
import org.eclipse.lsp4j.debug.StackTraceArguments;
import org.eclipse.lsp4j.debug.StackTraceResponse;
import org.eclipse.lsp4j.debug.StepInArguments;
import org.eclipse.lsp4j.debug.StepOutArguments;
import org.eclipse.lsp4j.debug.TerminateArguments;
import org.eclipse.lsp4j.debug.ThreadsResponse;
import org.eclipse.lsp4j.debug.VariablesArguments;
import org.eclipse.lsp4j.debug.VariablesResponse;
import org.eclipse.lsp4j.debug.services.IDebugProtocolServer;
import ro.evvono.dvt.debug.core.intrp.model.IntrpDebugTarget;
import ro.evvono.dvt.interpreter.console.XConsoleRegistry;
import ro.evvono.dvt.ls.LSManager;

/**
 * Actual debug server. Responsible for handling the requests, most of which are scheduled on the
 * {@link DAPExecutor}.
 * <p>
 * Debug Adapter Protocol entry point; most requests are queued on DAPExecutor so they run in
 * order.
 */
public enum DebugServer implements IDebugProtocolServer {
	INSTANCE;


	@Override
	public CompletableFuture<Capabilities> initialize(InitializeRequestArguments args) {
		// Answered directly rather than through the executor, since the capabilities are fixed and
		// depend on no session state.
		return CompletableFuture.completedFuture(createInitializeResult());
	}

	@Override
	public CompletableFuture<Void> configurationDone(ConfigurationDoneArguments args) {
		// The run starts only after the client has finished sending its configuration, so
		// breakpoint requests queued earlier are handled first. The reply does not wait for the
		// run.
		DAPExecutor.INSTANCE.schedule(DebugSession.INSTANCE::startDebugSession, args);
		return CompletableFuture.completedFuture(null);
	}

	Capabilities createInitializeResult() {
		Capabilities capabilities = new Capabilities();
		capabilities.setSupportsConfigurationDoneRequest(true);
		capabilities.setSupportSuspendDebuggee(true);
		// Terminate requests are not advertised, so clients end the session through disconnect.
		capabilities.setSupportsTerminateRequest(false);
		capabilities.setSupportsLogPoints(true);
		capabilities.setSupportsConditionalBreakpoints(true);
		capabilities.setSupportsHitConditionalBreakpoints(true);
		capabilities.setSupportsRestartFrame(true);
		return capabilities;
	}

	@Override
	public CompletableFuture<Void> launch(Map<String, Object> args) {
		// Preferences must be stored before the initialized event goes out. The client answers
		// that event with its configuration and configurationDone, and the session start scheduled
		// by configurationDone reads these preferences.
		DebugPreferences.INSTANCE.extractPreferencesFromLaunchArgs(args);
		DebugClient.INSTANCE.run(c -> c.initialized());
		return CompletableFuture.completedFuture(null);
	}

	@Override
	public CompletableFuture<Void> pause(PauseArguments args) {
		DAPExecutor.INSTANCE.schedule(DebugSession.INSTANCE::suspend, args);
		return CompletableFuture.completedFuture(null);
	}

	@Override
	public CompletableFuture<SetBreakpointsResponse> setBreakpoints(SetBreakpointsArguments args) {
		// The returned future completes with the handler's result, so the client receives the
		// response built by BreakpointManager once the queued call has run.
		return DAPExecutor.INSTANCE.schedule(BreakpointManager.INSTANCE::setBreakpoints, args);
	}

	@Override
	public CompletableFuture<ThreadsResponse> threads() {
		return DAPExecutor.INSTANCE.schedule(ThreadsManager.INSTANCE::threads);
	}

	@Override
	public CompletableFuture<StackTraceResponse> stackTrace(StackTraceArguments args) {
		return DAPExecutor.INSTANCE.schedule(ThreadsManager.INSTANCE::stackTrace, args);
	}

	@Override
	public CompletableFuture<ScopesResponse> scopes(ScopesArguments args) {
		return DAPExecutor.INSTANCE.schedule(VariablesManager.INSTANCE::scopes, args);
	}

	@Override
	public CompletableFuture<VariablesResponse> variables(VariablesArguments args) {
		return DAPExecutor.INSTANCE.schedule(VariablesManager.INSTANCE::variables, args);
	}

	@Override
	public CompletableFuture<EvaluateResponse> evaluate(EvaluateArguments args) {
		return DAPExecutor.INSTANCE.schedule(VariablesManager.INSTANCE::evaluate, args);
	}

	@Override
	public CompletableFuture<ContinueResponse> continue_(ContinueArguments args) {
		// The reply carries the handler's result, which is null when there is no target or it
		// cannot resume.
		return DAPExecutor.INSTANCE.schedule(DebugSession.INSTANCE::resume, args);
	}

	@Override
	public CompletableFuture<Void> stepIn(StepInArguments args) {
		DAPExecutor.INSTANCE.schedule(DebugSession.INSTANCE::stepIn, args);
		return CompletableFuture.completedFuture(null);
	}

	@Override
	public CompletableFuture<Void> stepOut(StepOutArguments args) {
		DAPExecutor.INSTANCE.schedule(DebugSession.INSTANCE::stepOut, args);
		return CompletableFuture.completedFuture(null);
	}

	@Override
	public CompletableFuture<Void> next(NextArguments args) {
		DAPExecutor.INSTANCE.schedule(DebugSession.INSTANCE::next, args);
		return CompletableFuture.completedFuture(null);
	}

	@Override
	public CompletableFuture<Void> restartFrame(RestartFrameArguments args) {
		// Frame ids refer to those handed out by the latest stackTrace replies and kept in
		// ThreadsManager. The restart itself runs later on the executor.
		DAPExecutor.INSTANCE.schedule(ThreadsManager.INSTANCE::dropToFrame, args);
		return CompletableFuture.completedFuture(null);
	}

	@Override
	public CompletableFuture<Void> disconnect(DisconnectArguments args) {
		TerminateArguments ta = new TerminateArguments();
		ta.setRestart(args.getRestart());

		IntrpDebugTarget debugTarget = LaunchManager.INSTANCE.getDebugTarget();
		IProject project = LSManager.INSTANCE.getIProject();

		// The console is stopped only while a live target exists and the language server knows the
		// project. The launch is then terminated in every case.
		if (debugTarget != null && !debugTarget.isTerminated() && project != null) {
			XConsoleRegistry.getConsole(project, false, false).stop();
		}

		// Called directly rather than through the executor, so termination is not placed behind
		// queued requests.
		DebugSession.INSTANCE.terminate();
		return CompletableFuture.completedFuture(null);
	}
}
