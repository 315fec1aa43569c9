/*
 * Finds the language element under the editor cursor and passes it to a menu command delegate, and
 * shows a diagrams icon. run checks the editor input, its file, that file's project and the
 * document in turn, and returns silently at the first one that is missing. It then reads the
 * cursor offset, resolves the element there through RfUtils, wraps it, and asks
 * MenuCommandDelegatesManager for a delegate that matches the wrapper. Any exception along this
 * path is logged, not rethrown.
 */
package ro.evvono.msdldt.ui.editor.actions;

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
import ro.evvono.msdldt.model.reflection.util.RfUtils;
import ro.evvono.msdldt.model.reflection.util.RfWNamedElementAndScope;
import ro.evvono.msdldt.model.reflection.views.RfTreeElementWrapper;
import ro.evvono.msdldt.ui.actions.BaseRfAction;

public class ShowDiagramAction extends BaseRfAction {

	/**
	 * Set the action image and save the {@link ITextEditor} reference.
	 * 
	 * @param bundle						ResourceBundle with Actions
	 * @param prefix						constant provided with action (for setting preferences)
	 * @param textEditor					the source
	 */
	public ShowDiagramAction(ResourceBundle bundle, String prefix,
			ITextEditor textEditor) {
		super(bundle, prefix, textEditor);
		setImageDescriptor(DVTImages.DIAGRAMS);
	}

	public void run() {
		try {

			/*
			 * Preliminary checks.
			 */
			IEditorInput editorInput = getTextEditor().getEditorInput();
			if (editorInput == null)
				return;

			// Only inputs that adapt to a workspace file go further; any other input ends the
			// action with no message.
			IFile src = editorInput.getAdapter(IFile.class);
			if (src == null) {
				return;
			}

			IProject project = src.getProject();
			if (project == null) {
				return;
			}

			// The document comes from getDocument below, which returns null if any link from
			// editor to document is missing.
			IDocument doc = getDocument(getTextEditor());
			if (doc == null) {
				return;
			}

			// run assumes the action is attached to a DVTEditor; the cursor offset is the position
			// used to look up the element.
			int offset = ((DVTEditor) getTextEditor()).getCursor();

			// try to get the RfElement at this cursor position
			RfWNamedElementAndScope e = RfUtils.getRfElement(getTextEditor(),
					doc, offset);
			// No element at the offset, such as whitespace or a comment, ends the action silently.
			if (e == null) {
				return;
			}

			RfTreeElementWrapper elem = new RfTreeElementWrapper(e);

			// The delegate is chosen from the wrapped element, so the element must be wrapped
			// before this lookup; a null result means no command applies and nothing happens.
			IMenuCommandDelegate cmd = MenuCommandDelegatesManager
					.getCommandDelegate(elem);
			if (cmd != null) {
				cmd.canCloseView(elem, "ro.evvono.dvt.ui.editor.DVTEditor");
			}

		} catch (Exception ex) {
			// Logging here keeps a failure in lookup or in the delegate from reaching the caller
			// that runs the action.
			DVTLogger.INSTANCE.logError(ex);
		}
	}

	/**
	 * @return the {@link IDocument} curently being edited
	 */
	private IDocument getDocument(ITextEditor editor) {
		// Each null check returns null early, and run treats that null as "do nothing".
		if (editor == null)
			return null;

		IDocumentProvider docProvider = editor.getDocumentProvider();
		if (docProvider == null)
			return null;

		IEditorInput editorInput = editor.getEditorInput();
		if (editorInput == null)
			return null;

		return docProvider.getDocument(editorInput);
	}
}
