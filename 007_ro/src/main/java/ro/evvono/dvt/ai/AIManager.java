/*
 * Starts the Node.js core, connects to it over a websocket and builds the single manager
 * asynchronously on a one-thread executor, with callers reaching it through the future from
 * getInstance. Construction launches node, blocks for the connection info, attaches a JSON-RPC
 * launcher whose remote proxy is stored in the host, and then registers the license-state, build
 * and selection listeners. On a core restart the callback replaces that future with a new
 * construction, and an existing browser is re-pointed to the new chat URL. The browser is held
 * statically and created on the UI thread when first requested.
 */
package ro.evvono.dvt.ai;

import java.net.URISyntaxException;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.eclipse.lsp4j.jsonrpc.Launcher;
import org.eclipse.swt.browser.Browser;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.DVTSplashInfo;
import ro.evvono.dvt.ai.build.listeners.AIIncrementalBuildListener;
import ro.evvono.dvt.ai.model.adapters.GsonManager;
import ro.evvono.dvt.ai.model.params.UpdateCoreLicenseStateParams;
import ro.evvono.dvt.ai.ui.browser.BrowserUtils;
import ro.evvono.dvt.ai.ui.browser.websocket.AIWebSocketClient;
import ro.evvono.dvt.ai.ui.browser.websocket.WSLauncherBuilder;
import ro.evvono.dvt.node.NodeJSManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.views.BuildEventManager;

/**
 * Singleton whose job is to store the connection to the core host service and launch the server for the IDE to connect to.
 */
public class AIManager {
	/**
	 * With a single thread, a construction started by a restart queues behind any earlier one
	 * instead of running alongside it.
	 */
	private static final ExecutorService executor = Executors.newSingleThreadExecutor();
	
	private static final String CONNECTION_INFO_ERROR_MSG = "Core failed to return conncetion info!";
	private static final String CONNECTION_INFO_HOST_ERROR_MSG = "Core failed to return the host websocket url!";
	private static final String INVALID_HOST_URL_ERROR_MSG = "Core returned an invalid host websocket url!";
	private static final String NODE_FAILED_TO_START_ERROR_MSG = "Core failed to start!";
	private static final String NODE_START_CANCELATION_ERROR_MSG = "Core start canceled!";
	private static final String HOST_WS_CONNECTION_ERROR_MSG = "Host failed to connect to core websocket!";
	
	private final AIHostLS hostInstance;
	/**
	 * Static so that a browser created for an earlier manager outlives a core restart and is
	 * re-pointed rather than recreated.
	 */
	private static Browser browserInstance;
	
	private AIConnectionInfo connectionInfo;
	
	/**
	 * Construction begins as soon as the class is initialized, not when getInstance is first
	 * called.
	 */
	private static CompletableFuture<AIManager> aiManagerFuture = CompletableFuture.supplyAsync(AIManager::new, executor);
	
	private AIManager() {
		this.hostInstance = new AIHostLS();

		try {		
			// launching node
			AINodeJSConfiguration.getInstance().setCoreRestartCallback(AIManager::onCoreRestart);
			NodeJSManager.INSTANCE.start(AINodeJSConfiguration.getInstance());
	
			// connect to core
			connectionInfo = AINodeJSConfiguration.getInstance().getConnectionInfo().get();
			if (connectionInfo == null) {
				DVTLogger.INSTANCE.logError(CONNECTION_INFO_ERROR_MSG);
				return;
			}
	
			if (connectionInfo.hostWsUrl == null) {
				DVTLogger.INSTANCE.logError(CONNECTION_INFO_HOST_ERROR_MSG);
				return;
			}
	
			connectHostToCore();
			
			if (browserInstance != null && !browserInstance.isDisposed()) {
				// this happens only if the core has failed and the browser was already created
				PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
					browserInstance.setUrl(getServerUrl());
					AIConsole.MAIN.logDebug("Browser URL changed to: "+getServerUrl());
				});
			}
	
			AIConsole.MAIN.logDebug("AI Assistant initialized succesfully");
	
		} catch (InterruptedException e) {
			DVTLogger.INSTANCE.logError(HOST_WS_CONNECTION_ERROR_MSG);
			DVTLogger.INSTANCE.logError(e);
			return;
		} catch (ExecutionException e) {
			DVTLogger.INSTANCE.logError(NODE_FAILED_TO_START_ERROR_MSG);
			DVTLogger.INSTANCE.logError(e);
			return;
		} catch (CancellationException e) {
			DVTLogger.INSTANCE.logInfo(NODE_START_CANCELATION_ERROR_MSG);
			DVTLogger.INSTANCE.logError(e);
			return;
		} catch (URISyntaxException e) {
			DVTLogger.INSTANCE.logError(INVALID_HOST_URL_ERROR_MSG);
			DVTLogger.INSTANCE.logError(e);
			return;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return;
		}

		// These registrations sit after the try block, so any early return above, including a
		// missing connection info or host URL, leaves them out.
		DVTSplashInfo.INSTANCE.addCoreStateListener((state) -> {
			try {
				hostInstance.getCore().updateCoreLicenseState(new UpdateCoreLicenseStateParams(state.name()));
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			}
		});

		// register the incremental build listener
		BuildEventManager.getInstance().addListener(new AIIncrementalBuildListener());
		
		// register the resource selection listener
		DVTPlugin.getSelectionManager().addResourceSelectionChangeListener(new AIResourceSelectionChangeListener());
	}
	
	private void connectHostToCore() throws URISyntaxException, InterruptedException {
		final AIWebSocketClient coreHostWs = new AIWebSocketClient(connectionInfo.hostWsUrl);
		final WSLauncherBuilder<ICore> builder = new WSLauncherBuilder<>();
		Launcher.Builder<ICore> launcherBuilder = builder
				.setWebSocket(coreHostWs)
				.setLocalService(hostInstance)
				.setRemoteInterface(ICore.class)
				.configureGson(GsonManager.INSTANCE::configureGson);

		final Launcher<ICore> launcher = launcherBuilder.create();
		
		// Waits for the websocket handshake, so the remote proxy is handed to the host only once
		// the socket is open.
		coreHostWs.connectBlocking();

		hostInstance.setCore(launcher.getRemoteProxy());
	}
	
	public static CompletableFuture<AIManager> getInstance() {
		return aiManagerFuture;
	}
	
	private static void onCoreRestart() {
		// Reassigns the static field; anyone still holding the previous future keeps seeing the
		// previous manager.
		aiManagerFuture = CompletableFuture.supplyAsync(AIManager::new, executor);
	}

	public AIHostLS getHost() {
		return hostInstance;
	}
	
	public String getServerUrl() {
		return connectionInfo.chatUrl;
	}
	
	public Browser getBrowser() {
		if (browserInstance == null || browserInstance.isDisposed()) {
			// syncExec blocks the caller until the UI thread has created the browser and set its
			// URL, so the value returned below is the new one.
			PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
				browserInstance = BrowserUtils.INSTANCE.initializeBrowser();
				browserInstance.setUrl(getServerUrl());
				AIConsole.MAIN.logDebug("Browser URL changed to: "+getServerUrl());
			});
		}
		
		return browserInstance;
	}
}
