package org.eclipse.ui.texteditor;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.IWorkbenchPartSite;

/**
 * Text editor base: an input, the provider of its document, a selection provider and the source
 * viewer configuration, and the actions registered on it. Nothing is shown, so there is nothing to
 * reveal, no control to make or focus, no title image, and no workbench site.
 */
public abstract class AbstractTextEditor implements ITextEditor {

	/**
	 * Null until a subclass sets it.
	 */
	private SourceViewerConfiguration configuration;

	/**
	 * Keyed by action id, one action per id; a later setAction replaces the earlier action.
	 */
	private final Map<String, IAction> actions = new HashMap<>();

	private IPreferenceStore preferenceStore;

	public abstract IEditorInput getEditorInput();

	public abstract IDocumentProvider getDocumentProvider();

	public abstract ISelectionProvider getSelectionProvider();

	public SourceViewerConfiguration getSourceViewerConfiguration() {
		return configuration;
	}

	protected void setSourceViewerConfiguration(SourceViewerConfiguration configuration) {
		this.configuration = configuration;
	}

	/**
	 * Adapts the editor input, so the edited file is the editor's IResource.
	 */
	public <T> T getAdapter(Class<T> adapter) {
		IEditorInput input = getEditorInput();
		// No input, or one that is not adaptable, adapts to nothing.
		return input instanceof IAdaptable ? ((IAdaptable) input).getAdapter(adapter) : null;
	}

	public void selectAndReveal(int start, int length) {
	}

	/**
	 * The document is held in memory, so the editor may always change it; a read-only file is
	 * told apart by its resource.
	 */
	public boolean isEditable() {
		return true;
	}

	/**
	 * Writes the document to the edited file; an input that is no file is not saved.
	 */
	public void doSave(IProgressMonitor monitor) {
		IEditorInput input = getEditorInput();
		// Also returns for a null input, as instanceof is false for null.
		if (!(input instanceof IFileEditorInput))
			return;
		// The provider must give a document for this input; a null here is not checked.
		IDocument document = getDocumentProvider().getDocument(input);
		// The text is encoded in the platform's default charset, the same one isDirty and
		// doRevertToSaved decode with, so a saved document reads back equal. The true argument
		// forces the write even when the resource is out of sync; the false argument keeps no
		// local history.
		try {
			((IFileEditorInput) input).getFile().setContents(new ByteArrayInputStream(document.get().getBytes()), true, false, monitor);
		} catch (CoreException e) {
			// A failed write surfaces unchecked, because doSave declares no exception.
			throw new IllegalStateException(e);
		}
	}

	public IEditorSite getEditorSite() {
		return null;
	}

	public IWorkbenchPartSite getSite() {
		return null;
	}

	/**
	 * The name of the input.
	 */
	public String getTitle() {
		IEditorInput input = getEditorInput();
		// Null when there is no input.
		return input == null ? null : input.getName();
	}

	/**
	 * Dirty when the document of a file input differs from the file's contents.
	 */
	public boolean isDirty() {
		IEditorInput input = getEditorInput();
		// Only file inputs can be dirty; any other input, or none, is clean.
		if (!(input instanceof IFileEditorInput))
			return false;
		IDocument document = getDocumentProvider().getDocument(input);
		// A document not yet made cannot hold edits.
		if (document == null)
			return false;
		try (InputStream in = ((IFileEditorInput) input).getFile().getContents()) {
			// The whole text is compared. For example, a file holding "a\n" against a document
			// holding "a" is dirty.
			return !document.get().equals(new String(in.readAllBytes()));
		} catch (CoreException | IOException e) {
			// An unreadable file counts as dirty, so isSaveOnCloseNeeded asks for a save.
			return true;
		}
	}

	public boolean isSaveOnCloseNeeded() {
		// Same answer as isDirty, including true when the file cannot be read.
		return isDirty();
	}

	public IAction getAction(String actionId) {
		return actions.get(actionId);
	}

	/**
	 * Registers the action under the id; a null action removes it.
	 */
	public void setAction(String actionId, IAction action) {
		// Removing an id that is not registered does nothing.
		if (action == null)
			actions.remove(actionId);
		else
			actions.put(actionId, action);
	}

	/**
	 * Saves first when asked to; there is nothing shown to close.
	 */
	public void close(boolean save) {
		// close(false) does nothing at all. close(true) saves without a monitor, and a failed save
		// throws IllegalStateException.
		if (save)
			doSave(null);
	}

	/**
	 * Puts the file's contents back into the document of a file input.
	 */
	public void doRevertToSaved() {
		IEditorInput input = getEditorInput();
		if (!(input instanceof IFileEditorInput))
			return;
		IDocument document = getDocumentProvider().getDocument(input);
		try (InputStream in = ((IFileEditorInput) input).getFile().getContents()) {
			// Replaces the whole text, decoded with the same default charset doSave writes with;
			// the document must exist.
			document.set(new String(in.readAllBytes()));
		} catch (CoreException | IOException e) {
			// Read failures surface unchecked, because the method declares no exception.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Nothing is shown, so the control is not made.
	 */
	public void createPartControl(Composite parent) {
	}

	public void setFocus() {
	}

	/**
	 * Drops the actions registered on the editor.
	 */
	public void dispose() {
		// Only the actions are dropped; the source viewer configuration stays set.
		actions.clear();
	}

	/**
	 * The editor's properties never change headless, so listeners are not kept.
	 */
	public void addPropertyListener(IPropertyListener listener) {
	}

	public void removePropertyListener(IPropertyListener listener) {
	}

	public Image getTitleImage() {
		return null;
	}

	/**
	 * The tool tip of the input.
	 */
	public String getTitleToolTip() {
		IEditorInput input = getEditorInput();
		// Null when there is no input.
		return input == null ? null : input.getToolTipText();
	}

	/**
	 * Nothing is shown, so there is no source viewer.
	 */
	protected ISourceViewer getSourceViewer() {
		return null;
	}

	/**
	 * The editor is made by its constructor; subclasses set what they need here.
	 */
	protected void initializeEditor() {
	}

	/**
	 * Makes the editor's actions; the base registers none, subclasses register theirs with
	 * setAction.
	 */
	protected void createActions() {
	}

	/**
	 * The editor may always change its document (see isEditable), so no action's state follows
	 * the editor's state.
	 */
	protected void markAsStateDependentAction(String actionId, boolean mark) {
	}

	/**
	 * Adds the action registered under the id to the menu; an id without an action adds nothing.
	 */
	protected final void addAction(IMenuManager menu, String actionId) {
		IAction action = getAction(actionId);
		if (action != null)
			menu.add(action);
	}

	/**
	 * Headless editors build their input from their file when asked (see getEditorInput), so a
	 * given input is not kept.
	 */
	protected void doSetInput(IEditorInput input) throws CoreException {
	}

	/**
	 * There is no dialog to ask for another file, so the document is saved to its own file.
	 */
	public void doSaveAs() {
		// No monitor is passed, and a failed write surfaces as IllegalStateException.
		doSave(null);
	}

	/**
	 * The cursor is told by the client (see DVTEditor.setLastOffset); there is no status line to
	 * update.
	 */
	protected void handleCursorPositionChanged() {
	}

	/**
	 * Nothing is shown, so no painter is configured.
	 */
	protected void configureSourceViewerDecorationSupport(SourceViewerDecorationSupport support) {
	}

	/**
	 * Key bindings are the client's; the scopes are not kept.
	 */
	protected void setKeyBindingScopes(String[] scopes) {
	}

	/**
	 * There is no help system headless; the id is not kept.
	 */
	protected void setHelpContextId(String helpContextId) {
	}

	/**
	 * Sets the preference store of the editor.
	 */
	protected void setPreferenceStore(IPreferenceStore store) {
		this.preferenceStore = store;
	}
}
