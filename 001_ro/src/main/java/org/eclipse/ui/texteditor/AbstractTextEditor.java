package org.eclipse.ui.texteditor;

import java.io.ByteArrayInputStream;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;

/**
 * Text editor base: an input, the provider of its document, a selection provider and the source
 * viewer configuration. Nothing is shown, so there is nothing to reveal.
 */
public abstract class AbstractTextEditor {

	private SourceViewerConfiguration configuration;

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
		return input instanceof IAdaptable ? ((IAdaptable) input).getAdapter(adapter) : null;
	}

	public void selectAndReveal(int start, int length) {
	}

	/**
	 * Writes the document to the edited file; an input that is no file is not saved.
	 */
	public void doSave(IProgressMonitor monitor) {
		IEditorInput input = getEditorInput();
		if (!(input instanceof IFileEditorInput))
			return;
		IDocument document = getDocumentProvider().getDocument(input);
		try {
			((IFileEditorInput) input).getFile().setContents(new ByteArrayInputStream(document.get().getBytes()), true, false, monitor);
		} catch (CoreException e) {
			throw new IllegalStateException(e);
		}
	}
}
