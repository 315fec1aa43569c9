/*
 * Shows a log file in a browser-based editor. It first resolves the editor input to an OS file
 * path, then asynchronously obtains a connection manager whose browser is moved into the editor's
 * composite. Workspace inputs (FileEditorInput or LogViewerEditorInput) are rewrapped and
 * registered with their project, FileStoreEditorInput covers files outside the workspace, and any
 * other input makes init fail. createPartControl depends on the path set by init, and the disposed
 * flag coordinates dispose with the late connection callback. The editor is read-only and acts as
 * its own selection provider with a fixed selection.
 */
package ro.evvono.dvt.logviewer;

import org.eclipse.core.filesystem.URIUtil;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.FileStoreEditorInput;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.part.FileEditorInput;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.logviewer.webview.LogViewerConnectionManager;
import ro.evvono.dvt.logviewer.webview.LogViewerWebviewManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;

public class LogViewerEditor extends EditorPart implements ISelectionProvider {

	private String logFilePath;
	private Browser browser;
	private LogViewerConnectionManager connectionManager;

	private Composite parent;
	/**
	 * Written by dispose and read on the UI thread by the connection callback, so a connection
	 * that completes after the editor closed is torn down instead of attached.
	 */
	private boolean disposed;

	public static final String LOG_VIEWER_EDITOR_ID = "ro.evvono.dvt.logviewer.LogViewerEditor";

	private ListenerList<ISelectionChangedListener> selectionChangedListeners = new ListenerList<>(ListenerList.IDENTITY);
	private LogViewerEditorSelection currentSelection = new LogViewerEditorSelection();

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		// check for valid license
		if (!DVTPlugin.getInstance().collect().isLicensed()) {
			throw new PartInitException("No DVT license available!");
		}

		initFileEditorInput(site, input);
		// A non-null path means initFileEditorInput accepted a workspace input and already set
		// site, input and name, so the out-of-workspace branch is skipped.
		if (logFilePath != null) {
			return;
		}

		// Reached for every input that is not a workspace file; it throws PartInitException unless
		// the input is a FileStoreEditorInput.
		initOutOfWorkspaceFileEditorInput(site, input);
		site.setSelectionProvider(this);
		setSite(site);
	}

	private void initFileEditorInput(IEditorSite site, IEditorInput input) {
		LogViewerEditorInput viewerInput;

		if (input instanceof FileEditorInput) {
			FileEditorInput fileEditorInput = (FileEditorInput) input;
			// Both branches build a fresh LogViewerEditorInput from the IFile, so workspace files
			// always end up with that input type, which getTitleImage checks.
			viewerInput = new LogViewerEditorInput(fileEditorInput.getFile());

		} else if (input instanceof LogViewerEditorInput) {
			LogViewerEditorInput logViewerEditorInput = (LogViewerEditorInput) input;
			viewerInput = new LogViewerEditorInput(logViewerEditorInput.getFile());

		} else {
			return;
		}

		site.setSelectionProvider(this);
		setSite(site);
		setInput(viewerInput);

		IFile file = viewerInput.getFile();

		setPartName(file.getName());
		// This OS path is the key later used for project registration, connection init and webview
		// clearing.
		logFilePath = file.getLocation().toOSString();

		LogViewerProjectManager.INSTANCE.registerProject(logFilePath, file.getProject());
	}

	private void initOutOfWorkspaceFileEditorInput(IEditorSite site, IEditorInput input) throws PartInitException {
		if (!(input instanceof FileStoreEditorInput)) {
			throw new PartInitException("Invalid input: Must be an instance of LogViewerEditorInput!");
		}

		setSite(site);
		setInput(input);

		FileStoreEditorInput outsideWSFileEditorInput = (FileStoreEditorInput) input;
		setPartName(outsideWSFileEditorInput.getName());

		// Converts the file store URI to a local OS path so out-of-workspace files use the same
		// key format as workspace files.
		logFilePath = URIUtil.toPath(outsideWSFileEditorInput.getURI()).toOSString();
	}

	@Override
	public void createPartControl(final Composite parent) {
		this.parent = parent;
		parent.setLayout(new FillLayout());

		// Returns at once; the future may complete on another thread, which is why widget work
		// below is posted to the display with asyncExec.
		LogViewerConnectionManager.init(logFilePath)
		        .thenAccept(manager -> {
			        PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
				        if (disposed || parent.isDisposed()) {
					        // the editor was closed before the connection was ready
					        Browser lateBrowser = manager.getBrowser();
					        if (lateBrowser != null && !lateBrowser.isDisposed()) {
						        lateBrowser.dispose();
					        }
					        manager.close();
					        return;
				        }
				        connectionManager = manager;
				        browser = manager.getBrowser();
				        // The browser comes from the manager and is reparented under this editor's
				        // composite rather than created here.
				        browser.setParent(parent);
				        browser.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

				        // A full relayout is needed because the child arrives after the composite
				        // was first laid out.
				        parent.layout(true, true);
			        });
		        })
		        .exceptionally(ex -> {
			        // Failures are only logged; the composite stays empty and getBrowser keeps
			        // returning null.
			        DVTLogger.INSTANCE.logError(ex);
			        return null;
		        });
	}

	@Override
	public Image getTitleImage() {
		IEditorInput editorInput = getEditorInput();
		// Workspace inputs use the default title image; file store inputs get the gray log viewer
		// icon.
		if (editorInput instanceof LogViewerEditorInput) {
			return super.getTitleImage();
		}

		return DVTImages.imageCache.getImage(DVTImages.LOGVIEWER_FILE_GRAY);
	}

	/**
	 * Null until the connection callback has run, and again after dispose.
	 */
	public Browser getBrowser() {
		return browser;
	}

	public String getLogFilePath() {
		return logFilePath;
	}

	@Override
	public void setFocus() {
		// Focuses the composite, which exists even when the browser has not arrived yet.
		parent.setFocus();
	}

	/**
	 * Nothing to save: the editor never reports itself dirty.
	 */
	@Override
	public void doSave(IProgressMonitor monitor) {
	}

	@Override
	public void doSaveAs() {
	}

	@Override
	public boolean isDirty() {
		return false;
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	@Override
	public String getTitleToolTip() {
		return logFilePath;
	}

	@Override
	public void dispose() {
		// Set first so a callback still pending sees the editor as closed.
		disposed = true;
		LogViewerWebviewManager.INSTANCE.clearWebview(logFilePath);

		// the browser and connection manager are set asynchronously and may be missing
		if (browser != null && !browser.isDisposed()) {
			browser.dispose();
		}
		browser = null;

		if (connectionManager != null) {
			connectionManager.close();
		}

		selectionChangedListeners.clear();
		selectionChangedListeners = null;
		currentSelection = null;

		super.dispose();
	}

	@Override
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		selectionChangedListeners.add(listener);
	}

	@Override
	public ISelection getSelection() {
		// The same LogViewerEditorSelection object is returned each time until dispose sets it to
		// null.
		return currentSelection;
	}

	@Override
	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		selectionChangedListeners.remove(listener);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void setSelection(ISelection selection) {
		// The selection cannot be changed from outside; the call only logs an
		// UnsupportedOperationException and leaves currentSelection as it is.
		DVTLogger.INSTANCE.logError(new UnsupportedOperationException());
	}

	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public Object getAdapter(Class adapter) {
		if (adapter == IResource.class) {
			// Delegates to the editor input, so workspace inputs yield their file.
			return getEditorInput().getAdapter(IResource.class);
		}

		return super.getAdapter(adapter);
	}

}
