package org.eclipse.ui.editors.text;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.AbstractTextEditor;
import org.eclipse.ui.texteditor.IDocumentProvider;

import ro.evvono.dvt.ls.LSDocumentManager;

/**
 * Text editor whose document is read from the language server document manager by file path.
 */
public abstract class TextEditor extends AbstractTextEditor {

    @Override
    public IEditorInput getEditorInput() {
        return null;
    }

    /**
     * Headless editors build their input from their file when asked (see getEditorInput), so a
     * given input is not kept.
     */
    public void setEditorInput(IEditorInput input) {
    }


	private IDocumentProvider documentProvider;

	/**
	 * Sets the provider of the editor's documents, in place of the language server's documents.
	 */
	protected void setDocumentProvider(IDocumentProvider provider) {
		this.documentProvider = provider;
	}

	@Override
	public IDocumentProvider getDocumentProvider() {
		if (documentProvider != null)
			return documentProvider;
		// The input must be a FileEditorInput, otherwise the cast throws ClassCastException. The
		// document is looked up again on every call, not cached.
		return input -> LSDocumentManager.INSTANCE.getDocument(((FileEditorInput) input).getFile().getPath());
	}

	@Override
	public ISelectionProvider getSelectionProvider() {
		return null;
	}
    
}
