package ro.evvono.dvt.ai.ui.browser;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.ai.AIConsole;
import ro.evvono.dvt.ai.AIManager;
import ro.evvono.dvt.ai.BooleanContextClauses;
import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Enum singleton that holds the one hidden shell shared by every browser it creates or moves.
 */
public enum BrowserUtils {

	INSTANCE;

	private static final String SHOW_DEV_TOOLS_METHOD_NAME = "showDevTools";

	private Shell hiddenShell;

	/**
	 * Creates the browser under the hidden shell with a clipboard menu, and routes links whose URL
	 * does not contain the server URL to the external browser.
	 */
	public Browser initializeBrowser() {

		AIConsole.MAIN.logDebug("Starting browser initialiazation...");

		Browser browser = new Browser(getHiddenShell(), SWT.NONE);

		// Since it will run hidden and no one can update this variable we will
		// set it 'true' once the browser is initialized
		BooleanContextClauses.IS_CONVERSATION_DISPLAYED.updateValue(true);

		// Configure clipboard actions
		Menu menu = new Menu(browser);
		ISharedImages images = PlatformUI.getWorkbench().getSharedImages();

		MenuItem cutItem = new MenuItem(menu, SWT.NONE);
		cutItem.setText("Cut\tCtrl+X");
		// MOD1 maps to Ctrl, or Command on macOS, matching the label text.
		cutItem.setAccelerator(SWT.MOD1 | 'X');
		cutItem.setImage(images.getImage(ISharedImages.IMG_TOOL_CUT));
		cutItem.addListener(SWT.Selection, e -> browser.execute("document.execCommand('cut')"));

		MenuItem copyItem = new MenuItem(menu, SWT.NONE);
		copyItem.setText("Copy\tCtrl+C");
		copyItem.setAccelerator(SWT.MOD1 | 'C');
		copyItem.setImage(images.getImage(ISharedImages.IMG_TOOL_COPY));
		copyItem.addListener(SWT.Selection, e -> browser.execute("document.execCommand('copy')"));

		MenuItem pasteItem = new MenuItem(menu, SWT.NONE);
		pasteItem.setText("Paste\tCtrl+V");
		pasteItem.setAccelerator(SWT.MOD1 | 'V');
		pasteItem.setImage(images.getImage(ISharedImages.IMG_TOOL_PASTE));
		// Reads the clipboard asynchronously; content-editable elements get a synthetic paste
		// event, while text inputs and textareas have their selection replaced and the caret moved
		// past the inserted text. Other focused elements are left unchanged.
		pasteItem.addListener(SWT.Selection, e -> browser.execute(
				"\tnavigator.clipboard.readText().then(text => {\n"
				+ "\t    var e = document.activeElement;\n"
				+ "\t    if (e.isContentEditable) {\n"
				+ "\t        var dt = new DataTransfer();\n"
				+ "\t        dt.setData('text/plain', text);\n"
				+ "\t        var pasteEvent = new ClipboardEvent('paste', {\n"
				+ "\t            clipboardData: dt,\n"
				+ "\t            bubbles: true,\n"
				+ "\t            cancelable: true\n"
				+ "\t        });\n"
				+ "\t        e.dispatchEvent(pasteEvent);\n"
				+ "\t    } else if (e.tagName === 'TEXTAREA' || (e.tagName === 'INPUT' && e.type === 'text')) {\n"
				+ "\t        var start = e.selectionStart, end = e.selectionEnd, val = e.value;\n"
				+ "\t        e.value = val.substring(0, start) + text + val.substring(end);\n"
				+ "\t        e.selectionStart = e.selectionEnd = start + text.length;\n"
				+ "\t        e.focus();\n"
				+ "\t    }\n"
				+ "\t});\n"));

		browser.setMenu(menu);

		// In case of external link open in external browser
		browser.addLocationListener(new LocationListener() {

			@Override
			public void changing(LocationEvent event) {
				URI uri;
				try {
					// A location that is not a valid URI, or a server lookup that throws, is
					// logged and the navigation goes ahead without being cancelled.
					uri = new URI(event.location);

					// If the url is the server one, do nothing
					if (uri.toString().contains(AIManager.getInstance().get().getServerUrl())) {
						return;
					}
				} catch (Exception e) {
					DVTLogger.INSTANCE.logError(e);
					return;
				}

				// Otherwise open the link in the external browser
				event.doit = false;
				try {
					PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().openURL(uri.toURL());
				} catch (Exception e) {
					DVTLogger.INSTANCE.logError(e);
				}
			}

			@Override
			public void changed(LocationEvent event) {
			}
		});

		AIConsole.MAIN.logDebug("Browser succesfully initialized");
		return browser;
	}

	/**
	 * Uses the AI manager's browser when none is passed; returns quietly when neither is
	 * available.
	 */
	public void openDevTools(Browser browser) {
		if (browser == null) {
			try {
				browser = AIManager.getInstance().get().getBrowser();
			} catch (Exception e) {
				// the AI manager is not initialized
				return;
			}
		}
		if (browser == null) {
			return;
		}

		// Get the web browser object;
		// It's unlikely that the webBrowser object will be null, so we don't check
		Object webBrowser = browser.getWebBrowser();
		Class<?> chromiumBrowserClass = webBrowser.getClass();
		Method showDevToolsMethod = null;

		// Using reflection to call ChromiumBrowser.showDevTools API
		try {
			// Looked up by name at run time, so a browser backend without a public no-argument
			// showDevTools is logged and skipped.
			showDevToolsMethod = chromiumBrowserClass.getMethod(SHOW_DEV_TOOLS_METHOD_NAME);
		} catch (NoSuchMethodException | SecurityException e) {
			DVTLogger.INSTANCE.logError(e);
			return;
		}

		if (showDevToolsMethod == null) {
			return;
		}

		try {
			showDevToolsMethod.setAccessible(true);
			showDevToolsMethod.invoke(webBrowser);
		} catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Runs synchronously on the UI thread, since SWT reparenting must happen there; this keeps the
	 * browser alive after its view closes.
	 */
	public void changeToHeadlessBrowser(Browser browser) {
		PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
			// Move the browser from the view, to the instance of the browser under the
			// hidden shell
			browser.setParent(getHiddenShell());
		});
	}

	/*
	 * A simple way to create a headless browser is to create a browser under an
	 * invisible shell. This way the browser will behave like it's displayed on the
	 * view without being physically displayed
	 */
	private Shell getHiddenShell() {
		// Lazily created once and reused; after the shell is disposed, this still returns the
		// disposed instance.
		if (hiddenShell != null) {
			return hiddenShell;
		}

		// Create a new shell that won't be displayed
		hiddenShell = new Shell(PlatformUI.getWorkbench().getDisplay(), SWT.NONE);

		// Set its size to zero and make it invisible
		hiddenShell.setSize(0, 0);
		hiddenShell.setVisible(false);

		return hiddenShell;
	}
}
