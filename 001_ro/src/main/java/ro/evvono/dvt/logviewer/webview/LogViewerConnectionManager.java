package ro.evvono.dvt.logviewer.webview;

import com.google.gson.GsonBuilder;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import org.eclipse.swt.browser.Browser;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.logviewer.LogViewerConsole;
import ro.evvono.dvt.logviewer.LogViewerTestHelper;
import ro.evvono.dvt.logviewer.indexing.LogViewerEntryStructure;
import ro.evvono.dvt.logviewer.indexing.LogViewerEntryStructureSerializer;
import ro.evvono.dvt.webview.WebServer;
import ro.evvono.dvt.webview.browser.DVTBrowserUtils;

/**
 * LogViewer GUI components initialization on client side
 *
 */
public class LogViewerConnectionManager {
	/** LogViewer plugin instance */
	private final LogViewerPlugin plugin;
	
	/** WebServer instance */
	private WebServer<ILogViewerWebview> webServer;
	
	/** Simple embedded SWT browser instance */
	private Browser browser;
	
	/** maximum number of attempts to initialize LogViewer components */
	private static final int MAX_NOF_INIT_ATTEMPTS = 3;
	
	/** Executor service to be used for asynchronous tasks */
	private static final ExecutorService EXECUTOR_SERVICE = Executors.newSingleThreadExecutor();
	
	/**
	 * Constructor used to initialize LogViewer components
	 * @param logFilePath log file path to index
	 */
	private LogViewerConnectionManager(String logFilePath) {
		// Created anew on each attempt; an attempt that fails later leaves this plugin unclosed.
		plugin = new LogViewerPlugin(logFilePath);
		// In server test mode, the test server is given this plugin instance, replacing whatever
		// it held before.
		if (LogViewerTestHelper.isServerSuiteEnabled()) {
			TestLogViewerPluginServer.INSTANCE.setPlugin(plugin);
		}

		// Entry structures need a custom serializer to be sent to the client; without it Gson
		// would use its default field mapping.
		Consumer<GsonBuilder> logViewerGsonConfig = 
			gsonBuilder -> gsonBuilder.registerTypeAdapter(LogViewerEntryStructure.class, LogViewerEntryStructureSerializer.INSTANCE);

		webServer = new WebServer<>(plugin, ILogViewerWebview.class, "/resources/logViewer/index.html", logViewerGsonConfig);
		
		// SWT widgets can be created only on the UI thread; syncExec blocks this worker until the
		// browser exists, so init returns a ready browser.
		PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
			browser = DVTBrowserUtils.INSTANCE.initializeBrowser();
			// The page is served by the web server started just above, so the server must exist
			// before the URL is set.
			browser.setUrl(webServer.getStaticServingURL());
		});		
	}

	/**
	 * Asynchronously initializes the LogViewer components, retrying on failure.
	 * 
	 * @param logFilePath
	 *            log file path to open.
	 * @return CompletableFuture that yields new LogViewer instance if no
	 *         exception thrown in the process
	 */
	public static CompletableFuture<LogViewerConnectionManager> init(String logFilePath) {
		// Runs on a single-thread executor, so concurrent init calls are handled one at a time.
		return CompletableFuture.supplyAsync(() -> {
			int nofInitAttempts = 0;
			Exception initException = null;

			// Up to 3 tries; each retry starts again from the constructor.
			while (nofInitAttempts < MAX_NOF_INIT_ATTEMPTS) {
				try {
					nofInitAttempts++;
					LogViewerConsole.INSTANCE.logInfo("LogViewer components initialization started.");
					return new LogViewerConnectionManager(logFilePath);
				} catch (Exception e) {
					LogViewerConsole.INSTANCE.logInfo("LogViewer components initialization failed!");
					initException = e;
				}
			}
			// Reached only after every attempt failed; the future completes exceptionally with the
			// last cause.
			throw new LogViewerConnectionFailedException(initException);
		}, EXECUTOR_SERVICE);
	}

	/**
	 * @return initialized browser component
	 */
	public Browser getBrowser() {
		return browser;
	}

	/**
	 * Method used to release resources
	 */
	public void close() {	
		// The server is closed before the plugin it serves; the browser is not disposed here.
		webServer.close();
		plugin.close();
	}
}
