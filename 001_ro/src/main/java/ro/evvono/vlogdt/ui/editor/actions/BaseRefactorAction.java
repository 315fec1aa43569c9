/*
 * Shared first step of refactor actions. run reads from the active editor the project's reflection
 * model, the document, the text viewer and the named element under the cursor, storing them in
 * protected fields for subclasses. It returns early if the editor is not a DVTEditor, if the
 * resource, project, RfProject, document provider, document or element lookup is missing, or if
 * the cursor offset is negative. Fields not yet reached keep their earlier values. Both pop
 * methods show information dialogs titled by dialogTitle and do nothing in test mode.
 */
package ro.evvono.vlogdt.ui.editor.actions;

import java.util.ResourceBundle;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.TextEditorAction;

import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.util.RfUtils;
import ro.evvono.vlogdt.model.reflection.util.RfWNamedElementAndScope;

/***
 * Base menu action for Verilog refactor; - a reference element and a Document
 * shall be identified on this level before further action is decided
 */
public class BaseRefactorAction extends TextEditorAction {

	protected String dialogTitle; // title of the dialogs shown by derived actions
	protected ITextEditor fTextEditor;
	protected IDocument fDocument;
	protected ITextViewer fViewer;
	/**
	 * Set only when every lookup in run succeeds. Subclasses read it after run to decide what to
	 * refactor.
	 */
	protected RfNamedElement fElementAtCursor;

	protected BaseRefactorAction(ResourceBundle bundle, String prefix, ITextEditor editor) {
		super(bundle, prefix, editor);
	}

	@Override
	public void run() {
		fTextEditor = getTextEditor();
		if (fTextEditor == null || !(fTextEditor instanceof DVTEditor)) {
			return;
		}
		IResource resouce = fTextEditor.getAdapter(IResource.class);
		if (resouce == null) {
			return;
		}

		IProject project = resouce.getProject();
		if (project == null)
			return;

		RfProject rfProject = RfManager.getInstance().getRfProject(project);
		if (rfProject == null) {
			return;
		}

		IDocumentProvider documentProvider = fTextEditor.getDocumentProvider();
		if (documentProvider == null) {
			return;
		}

		fDocument = documentProvider.getDocument(fTextEditor.getEditorInput());
		if (fDocument == null) {
			return;
		}

		// Cursor offset into the document. A negative value means there is no usable position, so
		// run stops.
		int offset = ((DVTEditor) fTextEditor).getCursor();
		if (offset < 0) {
			return;
		}

		fViewer = ((DVTEditor) fTextEditor).getTextViewer();
		// Looks up the element and its scope at the offset in the project model. Only the element
		// part is kept.
		RfWNamedElementAndScope elementAndScopeAtCursor = RfUtils.getNamedElementAndScope(rfProject, fTextEditor, fDocument,
				offset);
		if (elementAndScopeAtCursor == null) {
			return;
		}
		// get an element at cursor
		fElementAtCursor = elementAndScopeAtCursor.getRfNamedElement();

	}

	/**
	 * Tells the user the operation does not apply to the given element, quoting its name when
	 * non-null. For null the message ends with a plain period.
	 */
	protected void popUnsupportedElement(final RfNamedElement elementAtCursor) {
		if (TestHelper.isTestMode()) {
			return;
		}

		// asyncExec queues the dialog on the UI thread and returns at once, so callers are not
		// blocked while it is open.
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {

			public void run() {
				MessageDialog msg = new MessageDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
						dialogTitle, null, "The operation is unavailable on the current element "
								+ (elementAtCursor == null ? "." : (": '" + elementAtCursor.getName() + "'."))
								+ "\nPlease select another Verilog Language element.", MessageDialog.INFORMATION,
						new String[] { "OK" }, 0);
				msg.open();
			}
		});
	}

	/**
	 * Same dialog flow as popUnsupportedElement, used when there is no selection to act on.
	 */
	protected void popEmptySelection() {
		if (TestHelper.isTestMode()) {
			return;
		}

		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {

			public void run() {
				MessageDialog msg = new MessageDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
						dialogTitle, null, "The operation is unavailable on empty selection.\n",
						MessageDialog.INFORMATION, new String[] { "OK" }, 0);
				msg.open();
			}
		});
	}

}
