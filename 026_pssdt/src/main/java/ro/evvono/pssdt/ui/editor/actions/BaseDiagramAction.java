package ro.evvono.pssdt.ui.editor.actions;

import java.util.ResourceBundle;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.TextEditorAction;

import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.pssdt.model.reflection.util.RfUtils;
import ro.evvono.pssdt.model.reflection.util.RfWNamedElementAndScope;
import ro.evvono.pssdt.model.reflection.views.RfTreeElementWrapper;

/**
 * Basic action for the diagram actions( type diagram & inheritance diagram)
 */
abstract class BaseDiagramAction extends TextEditorAction {
	protected BaseDiagramAction(ResourceBundle bundle, String prefix, ITextEditor editor) {
		super(bundle, prefix, editor);
	}

	/**
	 * Returns the <code>RfTreeElementWrapper</code> for the element situated at
	 * the cursor position.
	 * 
	 * @return the <code>RfTreeElementWrapper</code> corresponding to the element
	 *         at the cursor position, or <code>null</code> if it cannot be
	 *         obtained
	 */
	protected RfTreeElementWrapper getElementWrapperAtCursor() {
		// Each lookup step returns null on a missing input, file, project or document, so callers
		// must handle null rather than an exception.
		final IEditorInput editorInput = getTextEditor().getEditorInput();
		if (editorInput == null) {
			return null;
		}
		final IFile file = editorInput.getAdapter(IFile.class);

		if (file == null) {
			return null;
		}
		final IProject project = file.getProject();
		if (project == null) {
			return null;
		}
		final IDocument document = getDocument(getTextEditor());
		if (document == null) {
			return null;
		}

		// Assumes the text editor is a DVTEditor, whose getCursor supplies the offset to resolve.
		final int offset = ((DVTEditor) getTextEditor()).getCursor();
		final RfWNamedElementAndScope namedElementAndScope = RfUtils.getRfElement(getTextEditor(), document,
				offset);
		if (namedElementAndScope == null) {
			return null;
		}

		return new RfTreeElementWrapper(namedElementAndScope);
	}

	/**
	 * Get the IDocument from a text editor
	 * 
	 * @param _editor
	 * @return IDocument
	 */
	private IDocument getDocument(ITextEditor _editor) {
		// Null-safe at every step: no editor, provider or input gives null instead of an
		// exception.
		if (_editor == null) {
			return null;
		}
		final IDocumentProvider documentProvider = _editor.getDocumentProvider();
		if (documentProvider == null) {
			return null;
		}
		final IEditorInput editorInput = _editor.getEditorInput();
		if (editorInput == null) {
			return null;
		}
		return documentProvider.getDocument(editorInput);
	}
}
