/*
 * Resolves the design element under the editor cursor and hands it to a menu command delegate. run
 * collects the editor input, its workspace file and project, the document (through getDocument)
 * and the reflection project, and stops silently when any of them is missing. It then asks RfUtils
 * for the named element and scope at the cursor and wraps the result in a DVTTreeElementWrapper.
 * If MenuCommandDelegatesManager returns a delegate for that wrapper, run calls its canCloseView
 * with the DVT editor id; any exception on the way is logged, not thrown.
 */
package ro.evvono.vlogdt.ui.editor.actions;

import java.util.ResourceBundle;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.actions.IMenuCommandDelegate;
import ro.evvono.dvt.ui.actions.MenuCommandDelegatesManager;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.views.DVTTreeElementWrapper;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.util.RfUtils;

public class ShowDiagramAction extends BaseRfAction {


	public ShowDiagramAction(ResourceBundle bundle, String prefix, ITextEditor editor) {
		super(bundle, prefix, editor);
		setImageDescriptor(DVTImages.DIAGRAMS);

	}

	/*
	 * Shows the diagram of the element found at the editor cursor
	 */
	@Override
	public void run() {

		// The casts of the text editor to DVTEditor below are not guarded, so an editor of another
		// type raises ClassCastException, which lands in this catch and is logged.
		try {

			IEditorInput input = getTextEditor().getEditorInput();
			if (input == null) {
				return;
			}

			IFile file = input.getAdapter(IFile.class);
			if (file == null) {
				return;
			}

			IProject iProject = file.getProject();
			if (iProject == null) {
				return;
			}

			IDocument document = getDocument(getTextEditor());
			if (document == null) {
				return;
			}

			RfProject rfProject = RfManager.getInstance().getRfProject(iProject);
			if (rfProject == null) {
				return;
			}

			int cursor = ((DVTEditor) getTextEditor()).getCursor();
			IRfNamedElementAndScope namedElementWithScope = RfUtils.getNamedElementAndScope(rfProject, file, document, cursor, (DVTEditor) getTextEditor());
			if (namedElementWithScope == null) {
				return;
			}

			DVTTreeElementWrapper wrapper = new DVTTreeElementWrapper(namedElementWithScope);

			// When no delegate comes back for the wrapper, the action ends without any effect.
			IMenuCommandDelegate delegate = MenuCommandDelegatesManager.getCommandDelegate(wrapper);
			if (delegate != null) {
				delegate.canCloseView(wrapper, "ro.evvono.dvt.ui.editor.DVTEditor");
			}

		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}

	}

	/**
	 * Returns the document that the editor's provider holds for the current input. It returns null
	 * when the editor, its provider or its input is null, and run stops on that null.
	 */
	private IDocument getDocument(ITextEditor _editor) {
		if (_editor == null) {
			return null;
		}
		// ok take the doc
		IDocumentProvider provider = _editor.getDocumentProvider();
		if (provider == null) {
			return null;
		}
		IEditorInput inputEditor = _editor.getEditorInput();
		if (inputEditor == null) {
			return null;
		}

		return provider.getDocument(inputEditor);
	}

}
