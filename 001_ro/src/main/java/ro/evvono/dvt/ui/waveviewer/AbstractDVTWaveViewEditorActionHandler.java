/*
 * Base of the wave viewer's editor actions. run reads the caret offset from the editor's text
 * selection, asks the subclass through getElementAndScopeAtCursor for the element and scope there,
 * and calls doAction only when one is found. Enablement and the project, file and document helpers
 * all read the current editor, and they answer null or false unless that editor is a DVTEditor.
 */
package ro.evvono.dvt.ui.waveviewer;

import java.util.ResourceBundle;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.TextEditorAction;

import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.ui.editor.DVTEditor;

/**
 * Editor action on the wave viewer: finds, through the language, the element at the cursor of the
 * editor and its scope, and hands them to doAction.
 */
public abstract class AbstractDVTWaveViewEditorActionHandler extends TextEditorAction {

	protected AbstractDVTWaveViewEditorActionHandler(ResourceBundle resourceBundle, String prefix, ITextEditor editor) {
		super(resourceBundle, prefix, editor);
	}

	/**
	 * @return the element at the offset of the editor's document and its scope, or null
	 */
	protected abstract IRfNamedElementAndScope getElementAndScopeAtCursor(int cursorPositionOffset);

	/**
	 * Called only with a non-null element and scope, and with the same offset they were looked up
	 * at.
	 */
	protected abstract void doAction(IRfNamedElementAndScope elementScope, ITextEditor editor, int cursorPositionOffset);

	@Override
	public void run() {
		ITextEditor editor = getTextEditor();
		// Without an editor or a selection provider the action does nothing.
		if (editor == null || editor.getSelectionProvider() == null) {
			return;
		}
		ISelection selection = editor.getSelectionProvider().getSelection();
		if (!(selection instanceof ITextSelection)) {
			return;
		}
		// The offset of a text selection is its start, so when a range is selected the element at
		// its first character is used.
		int offset = ((ITextSelection) selection).getOffset();
		IRfNamedElementAndScope elementScope = getElementAndScopeAtCursor(offset);
		if (elementScope != null) {
			doAction(elementScope, editor, offset);
		}
	}

	/**
	 * Enabled in an editor of a project file.
	 */
	public boolean isEnabled() {
		// Evaluated from the current editor on each call; an editor that is not a DVTEditor, or
		// whose project is null, disables the action.
		return getProject() != null;
	}

	protected IProject getProject() {
		ITextEditor editor = getTextEditor();
		return editor instanceof DVTEditor ? ((DVTEditor) editor).getProject() : null;
	}

	protected IFile getFile() {
		ITextEditor editor = getTextEditor();
		return editor instanceof DVTEditor ? ((DVTEditor) editor).getFile() : null;
	}

	protected IDocument getDocument() {
		ITextEditor editor = getTextEditor();
		return editor instanceof DVTEditor ? ((DVTEditor) editor).getDocument() : null;
	}
}
