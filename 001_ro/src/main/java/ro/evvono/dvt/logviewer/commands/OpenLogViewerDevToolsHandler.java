/*
 * Command handler that opens the browser developer tools for the embedded browser of the active
 * log viewer editor. If any other editor is active, it logs an info message and does nothing. It
 * returns null on both paths.
 */
package ro.evvono.dvt.logviewer.commands;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.browser.Browser;
import org.eclipse.ui.IEditorPart;

import ro.evvono.dvt.logviewer.LogViewerConsole;
import ro.evvono.dvt.logviewer.LogViewerEditor;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.webview.browser.DVTBrowserUtils;

public class OpenLogViewerDevToolsHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IEditorPart editor = DVTFileUtils.getInstance().getActiveEditor();
		
		// The instanceof test also rejects a null active editor, so the cast below cannot fail.
		if (!(editor instanceof LogViewerEditor)) {
			LogViewerConsole.INSTANCE.logInfo("Cannot open dev tools for LogViewer: unexpected active editor.");
			return null;
		}
		
		Browser browser = ((LogViewerEditor) editor).getBrowser();
		
		DVTBrowserUtils.INSTANCE.openDevTools(browser);
		
		return null;
	}

}
