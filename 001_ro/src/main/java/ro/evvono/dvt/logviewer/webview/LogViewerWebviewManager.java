/*
 * Keeps one shared registry from log file paths to the webview proxies showing them, and finds an
 * open log viewer editor for a path; a plugin registers its proxy once the proxy is set.
 */
package ro.evvono.dvt.logviewer.webview;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;

import ro.evvono.dvt.logviewer.LogViewerEditor;

public enum  LogViewerWebviewManager {
    INSTANCE;

    /**
     * Keyed by exact path string, so registering a second webview for the same path replaces the
     * first.
     */
    private final Map<String, ILogViewerWebview> webviews = new HashMap<>();


    public ILogViewerWebview getWebview(String filePath) {
        if (filePath == null) return null;

        return webviews.get(filePath);
    }

    protected void registerWebView(String filePath, ILogViewerWebview webview) {
        if (filePath == null || webview == null)
            return;

        webviews.put(filePath, webview);
    }

    public void clearWebview(String filePath) {
        if (filePath == null)
            return;

        if (!webviews.containsKey(filePath))
            return;

        webviews.remove(filePath);
    }

    /**
     * Passing false to getEditor skips editors not yet restored instead of creating them; their
     * null part fails the instanceof check, and the first matching editor is returned.
     */
    public LogViewerEditor findLogViewerEditor(IWorkbenchPage page, String logFilePath) {
        if (logFilePath == null) return null;

        for (IEditorReference editorReference : page.getEditorReferences()) {
            IEditorPart editorPart = editorReference.getEditor(false);
            if (editorPart instanceof LogViewerEditor) {
                LogViewerEditor editor = (LogViewerEditor) editorPart;

                if (Objects.equals(logFilePath, editor.getLogFilePath())) {
                    return editor;
                }
            }
        }

        return null;
    }
}
