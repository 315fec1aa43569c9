/*
 * Runs the AI core as a NodeJS process and turns its output into connection info for the rest of
 * the plugin. getArguments builds the node command line, getLogFilePath names a new log file in
 * the temp directory, and restarts are capped at five retries. When processOutputLine sees a
 * status line, it parses the JSON that follows into the connectionInfo future. onKilled swaps in a
 * fresh future before running the restart callback, so callers must call getConnectionInfo again
 * after a restart. Each retry is logged to the AI console, and final failure shows a notification
 * with two buttons.
 */
package ro.evvono.dvt.ai;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.regex.Pattern;

import ro.evvono.dvt.ai.model.LogSeverity;
import ro.evvono.dvt.ai.model.LogTarget;
import ro.evvono.dvt.ai.model.params.OpenFileParams;
import ro.evvono.dvt.node.NodeJSConfiguration;
import ro.evvono.dvt.node.NodeJSManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.floatingwidgets.FReportIssueNotification;
import ro.evvono.dvt.utils.JarUtils;

/**
 * Specialized class of AI that runs on NodeJS runtime described in {@link NodeJSConfiguration}.
 * 
 */

@SuppressWarnings("restriction")
public class AINodeJSConfiguration extends NodeJSConfiguration {
	public static final String NODE_RUNTIME_ID = "AINodeRuntime";
	/**
	 * Output lines starting with this prefix carry the connection JSON, and shouldSkipLogLine
	 * keeps them out of the log.
	 */
	private static final String NODE_STATUS_INDENTIFIER = "NODE_SERVER_STATUS:";
	private static final String NODE_EXITED_ERROR_MSG = "AI Assistant failed to start NodeJS Core Runtime.\nAttempting restart...";
	private static final String NODE_EXITED_ERROR_MSG_FINAL = "AI Assistant setup failed.\nPossible causes:\n- GLIBC < 2.28\n- GLIBCXX < 4.4.21";
	private static final String NODE_SOURCE_MAP_ARG = "--enable-source-maps";
	private static final String NODE_DEGUGGER_ARG = "--inspect=127.0.0.1:9229";
	private static final String LOG_FILE_PREFIX = "dvt.ai.node.";
	private static final String LOG_FILE_EXTENSION = ".log";
	private static final String OPEN_LOG_FILE_BUTTON_NAME = "Open log file";
	private static final String REPORT_ISSUE_BUTTON_NAME = "Report issue";
	private static final int MAX_NOF_RETRIES = 5;
	/**
	 * 600000 ms is ten minutes, passed as the timeout of the final-failure notification.
	 */
	private static final int NODE_EXITED_NOTIFICATION_TIMEOUT_MILISECONDS = 600000;// 10 min
	private static final String DVT_AI_NODE_OPTIONS_VAR = "DVT_AI_NODE_OPTIONS";
	/**
	 * Splits on runs of spaces, so " --a  --b " gives the two tokens "--a" and "--b". The input is
	 * trimmed first because a leading space would otherwise produce an empty first token.
	 */
	private static final Pattern ADDITIONAL_ARGS_SPLIT_PATTERN = Pattern.compile(" +");

	/**
	 * Created lazily inside the synchronized getInstance, so concurrent first calls still share
	 * one instance.
	 */
	private static AINodeJSConfiguration instance;

	/**
	 * Not final, because onKilled replaces it with a new future on every kill.
	 */
	private CompletableFuture<AIConnectionInfo> connectionInfo;
	private Runnable coreRestartCallback;
	private final Gson gson;

	private AINodeJSConfiguration() {
		super(NODE_RUNTIME_ID);
		this.connectionInfo = new CompletableFuture<>();
		this.gson = new Gson();
	}

	public static synchronized AINodeJSConfiguration getInstance() {
		if (instance == null) {
			instance = new AINodeJSConfiguration();
		}
		return instance;
	}

	public CompletableFuture<AIConnectionInfo> getConnectionInfo() {
		return this.connectionInfo;
	}

	public void setCoreRestartCallback(Runnable coreRestartCallback) {
		this.coreRestartCallback = coreRestartCallback;
	}

	@Override
	protected List<String> getArguments() {
		// Node options come first (the debug flags, then the user's options), then the core.js
		// script path, then the chat directory as an argument to that script.
		List<String> arguments = new ArrayList<>();
		if (DVTLogger.INSTANCE.isDebugMode()) {
			arguments.add(NODE_SOURCE_MAP_ARG);
			arguments.add(NODE_DEGUGGER_ARG); // the AI core must be debuggable on 127.0.0.1:9229
		}
		String additionalNodeArgs = System.getenv(DVT_AI_NODE_OPTIONS_VAR);
		if (additionalNodeArgs != null && !additionalNodeArgs.isEmpty()) {
			arguments.addAll(Arrays.asList(ADDITIONAL_ARGS_SPLIT_PATTERN.split(additionalNodeArgs.trim())));
		}
		File resourcesDirectory = JarUtils.getCodeSourceFile("resources" + File.separator + "ai", getClass(), false);
		arguments.add(resourcesDirectory.toPath().resolve("core").resolve("core.js").toString());
		arguments.add(resourcesDirectory.toPath().resolve("chat").toString());
		return arguments;
	}

	@Override
	protected String getLogFilePath() {
		// The name includes the current milliseconds, so each call gives a different file name.
		return System.getProperty("java.io.tmpdir") + File.separator + LOG_FILE_PREFIX + System.currentTimeMillis() + LOG_FILE_EXTENSION;
	}

	@Override
	protected int getMaxNoOfRestartRetries() {
		return MAX_NOF_RETRIES;
	}

	@Override
	protected void afterStart() {
		AIConsole.MAIN.logDebug("Core runtime started");
	}

	@Override
	protected void processOutputLine(String line) {
		if (line.startsWith(NODE_STATUS_INDENTIFIER)) {
			// Everything after the prefix is treated as the AIConnectionInfo JSON. Completing an
			// already completed future has no effect, so only the first status line per future
			// counts.
			String connectionInfoJson = line.substring(NODE_STATUS_INDENTIFIER.length());
			AIConsole.MAIN.logDebug("Core connection info succesfully retrieved:");
			AIConsole.MAIN.logDebug(connectionInfoJson);
			connectionInfo.complete(gson.fromJson(connectionInfoJson, AIConnectionInfo.class));
		}
	}

	@Override
	protected boolean shouldSkipLogLine(String line) {
		if (line.startsWith(NODE_STATUS_INDENTIFIER)) {
			return true;
		}
		return false;
	}

	@Override
	protected boolean onKilled() {
		try {
			// Callers waiting after the restart need a fresh future. Any exception from this step
			// or the callback is logged, and true is still returned.
			this.connectionInfo = new CompletableFuture<AIConnectionInfo>();
			if (this.coreRestartCallback != null) {
				coreRestartCallback.run();
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return true;
	}

	@Override
	protected void onException(Exception e) {
		// Fails whichever future is current, which is the replacement future if onKilled already
		// ran.
		this.connectionInfo.completeExceptionally(e);
	}

	@Override
	protected void logRetry() {
		AIUtils.getInstance().logToTarget(LogTarget.AI_CONSOLE, NODE_EXITED_ERROR_MSG, LogSeverity.ERROR, null);
	}

	/**
	 * Logs fail message and displays a notification with buttons for opening the log file and reporting the issue.
	 */
	@Override
	protected void logFailAndNotify() {
		// Copies the two button names into a mutable list. The same constants are the switch cases
		// below, so a rename must change both.
		List<String> openLogFileActions = new ArrayList<>(List.of(OPEN_LOG_FILE_BUTTON_NAME, REPORT_ISSUE_BUTTON_NAME));
		try {
			CompletableFuture<String> buttonNameFuture = AIUtils.getInstance()
					.writeToAiConsoleWithActionsAsync(LogTarget.AI_CONSOLE,
							NODE_EXITED_ERROR_MSG_FINAL,
							LogSeverity.ERROR,
							NODE_EXITED_ERROR_MSG_FINAL,
							openLogFileActions,
							NODE_EXITED_NOTIFICATION_TIMEOUT_MILISECONDS);
			// Runs once the notification future yields a button name. Any name other than the two
			// buttons is ignored.
			buttonNameFuture.thenAccept(buttonName -> {
				switch (buttonName) {
				case OPEN_LOG_FILE_BUTTON_NAME:
					IAIHostContributor aiHostContributor = AIHostContributorManager.INSTANCE.getAiHostContributor();
					// The log file is looked up under the runtime id that the host contributor
					// reports.
					File file = NodeJSManager.INSTANCE.getAndFlushLogFile(aiHostContributor.getNodeRuntimeId());
					OpenFileParams openParams = new OpenFileParams();
					openParams.filePath = file.getPath();
					// Opens the log at its first line.
					openParams.startLine = 1;
					AIHostAPI.INSTANCE.openFile(null, openParams);
					break;
				case REPORT_ISSUE_BUTTON_NAME:
					try {
						FReportIssueNotification.executeReportIssueCommand();
					} catch (Exception e) {
						// Logged here so a failed issue report does not escape the async callback.
						DVTLogger.INSTANCE.logError(e);
					}
					break;
				default:
					break;
				}
			});
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
}
