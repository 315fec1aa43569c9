/*
 * Editor action behind Show Instances: it resolves the named element at the cursor and, when that
 * element is a component struct, starts a background search for its instances. run checks the
 * editor, document, editor type, resource and project in turn, waits for pending PSS reparse jobs
 * so the model is current, and requires a model project before resolving anything.
 * showInstancesTest repeats the project part of that path with a caller-given document and offset
 * and returns the started query. A selection that does not resolve to a component ends in an
 * information dialog, which is skipped in test mode.
 */
package ro.evvono.pssdt.ui.editor.actions;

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
import ro.evvono.pssdt.model.reflection.RfManager;
import ro.evvono.pssdt.model.reflection.RfProject;
import ro.evvono.pssdt.model.reflection.RfStruct;
import ro.evvono.pssdt.model.reflection.util.RfUtils;
import ro.evvono.pssdt.ui.search.instances.InstancesSearchQuery;

public class ShowInstancesAction extends ReferencesInWorkspaceAction implements IBaseShowInstancesAction {

	/**
	 * Creates a text operation action.
	 * 
	 * @param bundle
	 *            the resource bundle
	 * @param prefix
	 *            the prefix to prepend to the resource keys
	 * @param editor
	 *            the text editor
	 */
	public ShowInstancesAction(ResourceBundle bundle, String prefix, ITextEditor editor) {
		super(bundle, prefix, editor);
		setText("Instances");
	}

	/**
	 * Ignores the event and follows exactly the same path as a plain run.
	 */
	public void runWithEvent(Event event) {
		run();
	}

	@Override
	protected void informationDialog() {
		if (TestHelper.isTestMode()) {
			// do not show dialog when ran from tests
			return;
		}

		// The dialog is opened later on the display thread through asyncExec, so this method
		// returns at once and can be called from a non-UI thread.
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				MessageDialog dialog = new MessageDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "Operation not Available", null, "The operation is not available on the current selection.\nPlease select a component to use Show Instances.", MessageDialog.INFORMATION, new String[] {
						"OK" }, 0);
				dialog.open();
			}
		});
	}

	@Override
	public void run() {
		// (0) get editor
		ITextEditor textEditor = getTextEditor();
		if (textEditor == null)
			return;

		// (1) get document provider
		IDocumentProvider documentProvider = textEditor.getDocumentProvider();
		if (documentProvider == null)
			return;

		// (2) get document
		IDocument document = documentProvider.getDocument(textEditor.getEditorInput());
		if (document == null)
			return;

		// (2.5) check if it's a dvt editor
		if (!(textEditor instanceof DVTEditor))
			return;

		// (3) get cursor
		int offset = ((DVTEditor) textEditor).getCursor();

		// (4) get project
		IResource resouce = textEditor.getAdapter(IResource.class);
		if (resouce == null)
			return;

		IProject project = resouce.getProject();
		if (project == null)
			return;

		// (5) wait for all reparse jobs
		DVTBuildUtils.waitForAllBuildJobsDone(IDVTConstants.PSS_FAMILY_REPARSE);

		// (6) get rf project
		RfProject rfProject = RfManager.getInstance().getRfProject(project);
		// The model project is only tested, not passed on; without one the action stops before the
		// element lookup.
		if (rfProject == null)
			return;

		// The returned query is not needed here, since the search already runs in the background
		// on its own.
		findNamedElementAndShowInstances(textEditor, document, offset);

	}

	/**
	 * Returns the started query, or null after showing the dialog. Example: an unresolved word and
	 * a struct whose isComponent is false both reach the dialog and return null.
	 */
	private ISearchQuery findNamedElementAndShowInstances(ITextEditor textEditor, IDocument document, int offset) {
		IRfNamedElement namedElement = null;

		// (7) get word at cursor
		IRfNamedElementAndScope namedElementAndScope = RfUtils.getRfElement(textEditor, document, offset);
		if (namedElementAndScope != null) {
			namedElement = namedElementAndScope.getIRfNamedElement();
		}
		if (namedElement == null) {
			informationDialog();
			return null;
		}

		// only components have instances
		if (namedElement instanceof RfStruct) {
			if (((RfStruct) namedElement).isComponent())
				return showInstances(namedElement);
		}

		informationDialog();
		return null;
	}

	/**
	 * Static so callers can start a search on an element directly; it does not itself check that
	 * the element is a component. The query is returned right after being queued and may still be
	 * running.
	 */
	public static ISearchQuery showInstances(IRfNamedElement namedElement) {
		InstancesSearchQuery instancesQuery = new InstancesSearchQuery(namedElement);
		NewSearchUI.runQueryInBackground(instancesQuery);
		return instancesQuery;
	}

	/**
	 * Unlike run, it takes no cursor from the editor and skips the editor-type check, so tests
	 * choose the offset; null means no resource, no project, no model project or no component at
	 * that offset.
	 */
	public ISearchQuery showInstancesTest(ITextEditor textEditor, IDocument document, int offset) {
		IResource resouce = textEditor.getAdapter(IResource.class);
		if (resouce == null)
			return null;

		IProject project = resouce.getProject();
		if (project == null)
			return null;

		// (5) wait for all reparse jobs
		DVTBuildUtils.waitForAllBuildJobsDone(IDVTConstants.PSS_FAMILY_REPARSE);

		// (6) get rf project
		RfProject rfProject = RfManager.getInstance().getRfProject(project);
		if (rfProject == null)
			return null;
		return findNamedElementAndShowInstances(textEditor, document, offset);
	}
}
