package ro.evvono.msdldt.ui.editor.actions;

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
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.search.ui.IBaseShowInstancesAction;
import ro.evvono.dvt.utils.DVTBuildUtils;
import ro.evvono.msdldt.model.reflection.RfManager;
import ro.evvono.msdldt.model.reflection.RfProject;
import ro.evvono.msdldt.model.reflection.util.RfUtils;
import ro.evvono.msdldt.ui.search.instances.InstancesSearchQuery;

/**
 * Editor action that searches for instances of the named element under the cursor and shows them
 * in the Search view.
 */
public class ShowInstancesAction extends ReferencesInWorkspaceAction implements
		IBaseShowInstancesAction {

	/**
	 * Set the text of the action.
	 * 
	 * @param bundle								ResourceBundle with Actions
	 * @param prefix								constant provided with action (for setting preferences)
	 * @param textEditor							the source
	 */
	public ShowInstancesAction(ResourceBundle bundle, String prefix,
			ITextEditor textEditor) {
		super(bundle, prefix, textEditor);
		setText("Instances");
	}

	/**
	 * Runs the action; the event is not used.
	 */
	@Override
	public void runWithEvent(Event event) {
		// The event is ignored, so menu, key and programmatic runs behave the same.
		run();
	}

	/**
	 * Prompt a message: 'The operation is not available on the current selection.
	 * Please select a component to use Show Instances.'
	 */
	@Override
	protected void informationDialog() {
		// In test mode no dialog is queued, so automated runs are never blocked by a modal window.
		if (TestHelper.isTestMode()) {
			return;
		}
		// asyncExec puts the dialog on the UI thread even if the action was started elsewhere, and
		// does not block the caller.
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
			public void run() {

				MessageDialog dialog = new MessageDialog(PlatformUI
						.getWorkbench().getActiveWorkbenchWindow().getShell(),
						"Operation not Available", null, // accept
															// the default
															// window icon
						"The operation is not available on the current selection."
								+ "\nPlease select a component to use Show Instances.",
						MessageDialog.INFORMATION, new String[] { "OK" }, 0);
				dialog.open();
			}
		});
	}

	@Override
	public void run() {
		/*
		 * Preliminary checks.
		 */
		ITextEditor textEditor = getTextEditor();
		if (textEditor == null) {
			return;
		}

		IDocumentProvider documentProvider = textEditor
				.getDocumentProvider();
		if (documentProvider == null) {
			return;
		}

		IDocument document = documentProvider.getDocument(textEditor
				.getEditorInput());
		if (document == null) {
			return;
		}

		// Only a DVTEditor exposes the cursor offset used for the lookup; other editors end the
		// action silently.
		if (!(textEditor instanceof DVTEditor)) {
			return;
		}
		int offset = ((DVTEditor) textEditor).getCursor();

		IResource project = textEditor.getAdapter(IResource.class);
		if (project == null) {
			return;
		}

		IProject iProject = project.getProject();
		if (iProject == null) {
			return;
		}

		// Waits for pending reparse jobs so the model reflects the current text before the element
		// is resolved.
		DVTBuildUtils.waitForAllBuildJobsDone(IDVTConstants.MSDL_FAMILY_REPARSE);
		RfProject rfProject = RfManager.getInstance().getRfProject(iProject);
		if (rfProject == null) {
			return;
		}

		// The returned query is not needed here; the search runs in the background.
		findNamedElementAndShowInstances(textEditor, document, offset);
	}

	/**
	 * Returns the started search query, or null if no element is found at
	 * the offset.
	 */
	private ISearchQuery findNamedElementAndShowInstances(
			ITextEditor textEditor, IDocument document, int offset) {
		// Both a missing element at the offset and a wrapper without a named element lead to the
		// same information dialog.
		IRfNamedElement element = null;
		IRfNamedElementAndScope elem = RfUtils.getRfElement(textEditor,
				document, offset);
		if (elem != null) {
			element = elem.getIRfNamedElement();
		}

		if (element == null) {
			informationDialog();
			return null;
		}
		return showInstances(element);
	}

	/**
	 * 
	 * @param element
	 *            the element whose instances are searched
	 * @return the search query that was started
	 */
	public static ISearchQuery showInstances(IRfNamedElement element) {
		InstancesSearchQuery instancesSearchQuery = new InstancesSearchQuery(
				element);
		// Returns as soon as the query is scheduled; results are not ready when this method
		// returns.
		NewSearchUI.runQueryInBackground(instancesSearchQuery);
		return instancesSearchQuery;
	}

	/**
	 * 
	 * @param textEditor
	 * @param document
	 * @param offset
	 * @return the searchQuery to be evaluate, the re-building is made here.
	 */
	public ISearchQuery showInstancesTest(ITextEditor textEditor,
			IDocument document, int offset) {
		IResource project = textEditor.getAdapter(IResource.class);
		if (project == null) {
			return null;
		}

		IProject iProject = project.getProject();
		if (iProject == null) {
			return null;
		}

		DVTBuildUtils.waitForAllBuildJobsDone(IDVTConstants.MSDL_FAMILY_REPARSE);
		RfProject rfProject = RfManager.getInstance().getRfProject(iProject);
		if (rfProject == null) {
			return null;
		}
		return findNamedElementAndShowInstances(textEditor, document, offset);
	}

}
