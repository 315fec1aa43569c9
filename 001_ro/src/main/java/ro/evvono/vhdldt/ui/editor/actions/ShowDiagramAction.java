/*
 * When run, resolves the VHDL element at the editor cursor and wraps it, with its scope, in a
 * DVTTreeElementWrapper. It then calls canCloseView, with the DVTEditor id, on the menu command
 * delegate that MenuCommandDelegatesManager returns for that wrapper. A missing input, file,
 * project, document or element ends the action silently, and any exception is logged.
 */
package ro.evvono.vhdldt.ui.editor.actions;

import java.util.ResourceBundle;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.actions.IMenuCommandDelegate;
import ro.evvono.dvt.ui.actions.MenuCommandDelegatesManager;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.views.DVTTreeElementWrapper;
import ro.evvono.vhdldt.model.reflection.util.RfUtils;
import ro.evvono.vhdldt.model.reflection.util.RfWNamedElementAndScope;
import ro.evvono.vhdldt.ui.actions.BaseRfAction;

public class ShowDiagramAction extends BaseRfAction {

	public ShowDiagramAction(ResourceBundle bundle, String prefix,
			ITextEditor editor) {
		super(bundle, prefix, editor);

		// The action shows the diagrams icon.
		setImageDescriptor(DVTImages.DIAGRAMS);
	}

	public void run() {
		try {

			IEditorInput editorInput = getTextEditor().getEditorInput();
			if (editorInput == null) {
				return;
			}

			IFile file = editorInput.getAdapter(IFile.class);
			if (file == null) {
				return;
			}

			IProject project = file.getProject();
			if (project == null) {
				return;
			}

			IDocument document = getDocument(getTextEditor());
			if (document == null) {
				return;
			}

			// The cast assumes a DVTEditor; any other editor throws here, and the catch below logs
			// it.
			int offset = ((DVTEditor)getTextEditor()).getCursor();

			RfWNamedElementAndScope namedElementAndScope = RfUtils.getRfElement(
					getTextEditor(), document, offset);
			if (namedElementAndScope == null) {
				return;
			}

			DVTTreeElementWrapper wrapper = new DVTTreeElementWrapper(
					namedElementAndScope);
			IMenuCommandDelegate delegate = MenuCommandDelegatesManager
					.getCommandDelegate(wrapper);
			// No delegate registered for this wrapper means nothing happens.
			if (delegate != null) {
				delegate.canCloseView(wrapper, "ro.evvono.dvt.ui.editor.DVTEditor");
			}

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Fetches the document through the editor's provider and returns null as soon as the editor,
	 * provider or input is missing.
	 */
	private IDocument getDocument(ITextEditor editor) {
		if (editor == null) {
			return null;
		}

		IDocumentProvider documentProvider = editor.getDocumentProvider();
		if (documentProvider == null) {
			return null;
		}

		IEditorInput editorInput = editor.getEditorInput();
		if (editorInput == null) {
			return null;
		}

		return documentProvider.getDocument(editorInput);
	}
}
