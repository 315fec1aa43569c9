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
 * Debug Adapter Protocol entry point; most requests are queued on DAPExecutor so they run in
 * order.
 */
public enum DebugServer implements IDebugProtocolServer {
	INSTANCE;

	@Override
	public CompletableFuture<Capabilities> initialize(InitializeRequestArguments args) {
		Capabilities initializeResult = createInitializeResult();
		return CompletableFuture.completedFuture(initializeResult);
	}

	@Override
	public CompletableFuture<Void> configurationDone(ConfigurationDoneArguments args) {
		// The session starts only once the client has finished configuration, after launch has
		// stored the preferences.
		DAPExecutor.INSTANCE.schedule(DebugSession.INSTANCE::startDebugSession, args);
		return CompletableFuture.completedFuture(null);
	}

	Capabilities createInitializeResult() {
		Capabilities c = new Capabilities();
		c.setSupportsConfigurationDoneRequest(true);
		c.setSupportSuspendDebuggee(true);
		// Terminate requests are not advertised, so clients stop the session through disconnect.
		c.setSupportsTerminateRequest(false);
		c.setSupportsLogPoints(true);
		c.setSupportsConditionalBreakpoints(true);
		c.setSupportsHitConditionalBreakpoints(true);
		c.setSupportsRestartFrame(true);
		return c;
	}

	@Override
	public CompletableFuture<Void> launch(Map<String, Object> args) {
		// Preferences must be stored before signalling initialized, because configurationDone
		// follows and reads them.
		DebugPreferences.INSTANCE.extractPreferencesFromLaunchArgs(args);
		DebugClient.INSTANCE.run(client -> client.initialized());
		return CompletableFuture.completedFuture(null);
	}

	@Override
	public CompletableFuture<Void> pause(PauseArguments args) {
		// Answers at once; the pause itself happens later on the executor.
		DAPExecutor.INSTANCE.schedule(DebugSession.INSTANCE::suspend, args);
		return CompletableFuture.completedFuture(null);
	}

	@Override
	public CompletableFuture<SetBreakpointsResponse> setBreakpoints(SetBreakpointsArguments args) {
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
		DAPExecutor.INSTANCE.schedule(ThreadsManager.INSTANCE::dropToFrame, args);
		return CompletableFuture.completedFuture(null);
	}

	@Override
	public CompletableFuture<Void> disconnect(DisconnectArguments args) {
		TerminateArguments terminateArguments = new TerminateArguments();
		// Built but never sent anywhere.
		terminateArguments.setRestart(args.getRestart());
		IntrpDebugTarget debugTarget = LaunchManager.INSTANCE.getDebugTarget();
		IProject project = LSManager.INSTANCE.getIProject();
		// Stops the console only while a live target exists and a project is open.
		if (debugTarget != null && !debugTarget.isTerminated() && project != null) {
			XConsoleRegistry.getConsole(project, false, false).stop();
		}
		// Runs directly rather than on the executor, so it is not queued behind pending requests.
		DebugSession.INSTANCE.terminate();

		return CompletableFuture.completedFuture(null);
	}
}
