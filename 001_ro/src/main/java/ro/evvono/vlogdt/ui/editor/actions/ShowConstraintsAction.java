/*
 * Opens a constraints search for the class field under the cursor. run and showConstraintsTest
 * both resolve the resource, project and reflection project, wait for reparse jobs and call
 * findNamedElementAndShowConstraints. That method accepts only an RfField; any other selection
 * gets an information dialog. showConstraints builds a ConstraintsSearchQuery for the field and
 * starts it in the background. showConstraintsTest returns that query and turns any exception into
 * null.
 */
package ro.evvono.vlogdt.ui.editor.actions;

import java.util.ResourceBundle;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.IDocument;
import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.search.ui.NewSearchUI;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.IDVTConstants;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.search.ui.IBaseShowConstraintsAction;
import ro.evvono.dvt.utils.DVTBuildUtils;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.util.RfUtils;
import ro.evvono.vlogdt.ui.search.constraints.ConstraintsSearchQuery;

/**
 * The Class ShowConstraintsAction.
 */
public class ShowConstraintsAction extends ReferencesInWorkspaceAction implements IBaseShowConstraintsAction {
	/**
	 * Instantiates a new show constraints action.
	 * 
	 * @param bundle
	 *            the bundle
	 * @param prefix
	 *            the prefix
	 * @param editor
	 *            the editor
	 */
	public ShowConstraintsAction(ResourceBundle bundle, String prefix, ITextEditor editor) {
		super(bundle, prefix, editor);
		// The icon is the outline constraint image.
		setImageDescriptor(DVTImages.OUTLINE_CONSTRAINT);
	}

	/**
	 * Run with event.
	 * 
	 * @param event
	 *            the event
	 */
	public void runWithEvent(Event event) {
		// The event is ignored; this behaves exactly like run.
		run();
	}

	/**
	 * Information dialog.
	 */
	@Override
	protected void informationDialog() {

		// In test mode no dialog opens, so unattended runs do not stop on a modal window.
		if (TestHelper.isTestMode()) {
			return;
		}

		// asyncExec queues the dialog on the display thread and returns immediately, as SWT
		// widgets must be created on that thread.
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {

			@Override
			public void run() {
				MessageDialog dialog = new MessageDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
						"Operation not Available", null,
						"The operation is not available on the current selection.\n" +
						"Please select a class field to use Show Constraints.",
						MessageDialog.INFORMATION, new String[] { "OK" }, 0);
				dialog.open();
			}

		});

	}

	/** {@inheritDoc} */
	@Override
	public void run() {

		ITextEditor textEditor = getTextEditor();
		if (textEditor == null) {
			return;
		}

		IDocumentProvider documentProvider = textEditor.getDocumentProvider();
		if (documentProvider == null) {
			return;
		}

		IDocument document = documentProvider.getDocument(textEditor.getEditorInput());
		if (document == null) {
			return;
		}

		// getCursor is available only on DVTEditor, so other editors end the action here.
		if (!(textEditor instanceof DVTEditor)) {
			return;
		}

		int offset = ((DVTEditor) textEditor).getCursor();

		IResource resouce = textEditor.getAdapter(IResource.class);
		if (resouce == null) {
			return;
		}

		IProject project = resouce.getProject();
		if (project == null) {
			return;
		}

		// Waiting for reparse jobs lets the field lookup use a model that matches the current
		// text.
		DVTBuildUtils.waitForAllBuildJobsDone(IDVTConstants.VLOG_FAMILY_REPARSE);

		RfProject rfProject = RfManager.getInstance().getRfProject(project);
		if (rfProject == null) {
			return;
		}

		// run discards the query; showConstraintsTest returns the same result to its caller.
		findNamedElementAndShowConstraints(rfProject, textEditor, document, offset, resouce);
	}

	/**
	 * Show constraints test.
	 * 
	 * @param textEditor
	 *            the text editor
	 * @param document
	 *            the document
	 * @param offset
	 *            the offset
	 * @return the i search query
	 */
	public ISearchQuery showConstraintsTest(ITextEditor textEditor, IDocument document, int offset) {

		// Unlike run, this skips the document and DVTEditor checks, and any exception yields null
		// without being logged.
		try {
			IResource resouce = textEditor.getAdapter(IResource.class);
			if (resouce == null) {
				return null;
			}

			IProject project = resouce.getProject();
			if (project == null) {
				return null;
			}

			DVTBuildUtils.waitForAllBuildJobsDone(IDVTConstants.VLOG_FAMILY_REPARSE);

			RfProject rfProject = RfManager.getInstance().getRfProject(project);
			if (rfProject == null) {
				return null;
			}

			return findNamedElementAndShowConstraints(rfProject, textEditor, document, offset, resouce);
		} catch (Exception e) {
			return null;
		}

	}

	private ISearchQuery findNamedElementAndShowConstraints(RfProject rfProject, ITextEditor textEditor,
			IDocument document, int offset, IResource resource) {
		IRfNamedElement namedElement = null;

		// There is no macro fallback here; an unresolved selection goes straight to the dialog.
		IRfNamedElementAndScope namedElementAndScope = RfUtils.getNamedElementAndScope(rfProject, textEditor,document, offset);
		if (namedElementAndScope != null)
			namedElement = namedElementAndScope.getIRfNamedElement();

		if (namedElement == null) {
			informationDialog();
			return null;
		}

		// Only class fields have constraints to show, so every other element type gets the dialog
		// and null.
		if(!(namedElement instanceof RfField)) {
			informationDialog();
			return null;
		} else {
			return showConstraints((RfField) namedElement);
		}

	}



	/**
	 * Show constraints.
	 * 
	 * @param field
	 *            the field
	 * @return the i search query
	 */
	public static ISearchQuery showConstraints(RfField field) {
		// Static, so a field can be searched without an action instance; the returned query has
		// already been started.
		ConstraintsSearchQuery query = new ConstraintsSearchQuery(field);
		NewSearchUI.runQueryInBackground(query);
		return query;
    }
}
