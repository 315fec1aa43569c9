package ro.evvono.dvt.webview.browser;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Browsers of the webviews: each is created under one hidden shell, and its view moves it to its own
 * composite once the page is ready.
 */
public enum DVTBrowserUtils {

	INSTANCE;

	private static final String SHOW_DEV_TOOLS_METHOD_NAME = "showDevTools";

	/**
	 * Made on first use and again after disposal. Touched only from the UI thread.
	 */
	private Shell hiddenShell;

	/**
	 * Must run on the UI thread.
	 */
	public Browser initializeBrowser() {
		return new Browser(getHiddenShell(), SWT.NONE);
	}

	/**
	 * Opens the developer tools of a Chromium browser; other browsers have none and nothing opens.
	 */
	public void openDevTools(Browser browser) {
		if (browser == null) {
			return;
		}

		Object webBrowser = browser.getWebBrowser();
		Method showDevToolsMethod;
		try {
			// getMethod finds public methods only. When the method is missing, the failure is
			// logged and nothing opens.
			showDevToolsMethod = webBrowser.getClass().getMethod(SHOW_DEV_TOOLS_METHOD_NAME);
		} catch (NoSuchMethodException | SecurityException e) {
			DVTLogger.INSTANCE.logError(e);
			return;
		}

		try {
			// The browser class itself may not be public, so the call has to be made accessible.
			showDevToolsMethod.setAccessible(true);
			showDevToolsMethod.invoke(webBrowser);
		} catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	private Shell getHiddenShell() {
		if (hiddenShell == null || hiddenShell.isDisposed()) {
			hiddenShell = new Shell(PlatformUI.getWorkbench().getDisplay(), SWT.NONE);
			// Zero size and hidden, so a browser shows nothing until it moves to its view.
			hiddenShell.setSize(0, 0);
			hiddenShell.setVisible(false);
		}
		return hiddenShell;
	}
}
