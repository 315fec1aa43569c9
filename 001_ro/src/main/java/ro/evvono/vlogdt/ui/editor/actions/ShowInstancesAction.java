/*
 * Starts a background instances search for the design element at the editor cursor, or shows an
 * information dialog when no element applies. run and showInstancesTest both resolve the workspace
 * project, wait for reparse build jobs, look up the RfProject and then call
 * findNamedElementAndShowInstances. That method resolves the element, checks
 * RfSearchUtils.isInstantiable and passes the element to the static showInstances. run discards
 * the returned query, while showInstancesTest returns it and turns any exception into null;
 * dialogs are skipped in test mode.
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
import ro.evvono.dvt.model.DVTMixedLangModelManager;
import ro.evvono.dvt.model.IBuildDoneListener;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.util.RfSearchUtils;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.search.ui.BaseShowInstancesAction;
import ro.evvono.dvt.ui.search.ui.IBaseShowInstancesAction;
import ro.evvono.dvt.utils.DVTBuildUtils;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.util.RfUtils;
import ro.evvono.vlogdt.ui.editor.VlogEditor;
import ro.evvono.vlogdt.ui.search.instances.InstancesSearchQuery;

/**
 * Action for running "Show Instances" query
 */
public class ShowInstancesAction extends BaseShowInstancesAction implements IBaseShowInstancesAction, IBuildDoneListener {

	/**
	 * Only a VlogEditor has its project stored in fProject and this action registered as a
	 * build-done listener. For any other editor the constructor stops right after super.
	 */
	public ShowInstancesAction(ResourceBundle bundle, String prefix, ITextEditor editor) {
		super(bundle, prefix, editor);
		if (!(editor instanceof VlogEditor)) {
			return;
		}
		fProject = ((VlogEditor) editor).getProject();
		// listen for reparse
		DVTMixedLangModelManager.getInstance().addBuildDoneListener(this);
	}

	/**
	 * The event details are ignored, so every invocation path ends in the same run.
	 */
	@Override
	public void runWithEvent(Event event) {
		// just do the usual run
		run();
	}

	/**
	 * The dialog is posted with asyncExec, so it opens on the UI thread whichever thread calls
	 * this, and the method returns at once. In test mode nothing is shown.
	 */
	@Override
	protected void informationDialog() {
		if (TestHelper.isTestMode()) {
			return;
		}
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
			public void run() {
				MessageDialog dialog = new MessageDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
						"Operation not Available", //$NON-NLS-1$
						null,
						"The operation is not available on the current selection.\nPlease select a design element which can be instantiated to use Show Instances.", //$NON-NLS-1$
						MessageDialog.INFORMATION, new String[]{"OK"}, 0); //$NON-NLS-1$
				dialog.open();
			}
		});

	}

	@Override
	public void run() {
		ITextEditor editor = getTextEditor();
		if (editor == null) {
			return;
		}

		// ok take the doc
		IDocumentProvider provider = editor.getDocumentProvider();
		if (provider == null) {
			return;
		}

		// The document is fetched before the DVTEditor check, but only a DVTEditor supplies the
		// cursor offset used below.
		IDocument doc = provider.getDocument(editor.getEditorInput());
		if (doc == null) {
			return;
		}

		if (!(editor instanceof DVTEditor)) {
			return;
		}

		int offset = ((DVTEditor) editor).getCursor();

		IResource resource = (IResource) editor.getAdapter(IResource.class);
		if (resource == null) {
			return;
		}

		IProject project = resource.getProject();
		if (project == null) {
			return;
		}

		// This runs before the RfProject lookup, so the element search below happens after the
		// VLOG_FAMILY_REPARSE build jobs.
		DVTBuildUtils.waitForAllBuildJobsDone(IDVTConstants.VLOG_FAMILY_REPARSE);

		RfProject rfProject = RfManager.getInstance().getRfProject(project);
		if (rfProject == null) {
			return;
		}

		findNamedElementAndShowInstances(rfProject, editor, doc, offset);
	}

	/**
	 * Method for testing purpose.
	 */
	public ISearchQuery showInstancesTest(ITextEditor editor, IDocument doc, int offset) {
		// Follows the same steps as run, minus the editor, provider and document checks, because
		// the caller passes doc and offset. Unlike run, any exception yields null, and the query
		// is returned to the caller.
		try {
			IResource resource = (IResource) editor.getAdapter(IResource.class);
			if (resource == null) {
				return null;
			}

			IProject project = resource.getProject();
			if (project == null) {
				return null;
			}

			DVTBuildUtils.waitForAllBuildJobsDone(IDVTConstants.VLOG_FAMILY_REPARSE);

			RfProject rfProject = RfManager.getInstance().getRfProject(project);
			if (rfProject == null) {
				return null;
			}

			return findNamedElementAndShowInstances(rfProject, editor, doc, offset);

		} catch (Exception ex) {
			// nothing, avoid throwing any kind of exception from here ...
			return null;
		}
	}

	/**
	 * Both failure cases show the same dialog and return null: no element resolved at the offset,
	 * or an element that is not instantiable. Otherwise the method returns the query started by
	 * showInstances.
	 */
	private ISearchQuery findNamedElementAndShowInstances(RfProject rfProject, ITextEditor editor, IDocument doc, int offset) {
		// ok, find the element here
		IRfNamedElement rfElement = null;
		IRfNamedElementAndScope rfElementAndScope = RfUtils.getNamedElementAndScope(rfProject, editor, doc, offset);
		if (rfElementAndScope != null) {
			rfElement = rfElementAndScope.getIRfNamedElement();
		}

		// get out if it is still null
		if (rfElement == null) {
			informationDialog();
			return null;
		}

		// now check if we can search for instances
		boolean ok = RfSearchUtils.isInstantiable(rfElement);
		if (!ok) {
			informationDialog();
			return null;
		}

		return showInstances(rfElement);
	}

	/**
	 * Runs the instances search for the given element in background.
	 */
	public static ISearchQuery showInstances(IRfNamedElement elementFrom) {
		// The query is handed to the search UI to run in a background job and is returned at once,
		// before any results exist.
		InstancesSearchQuery instanceQuery = new InstancesSearchQuery(elementFrom);
		NewSearchUI.runQueryInBackground(instanceQuery);
		return instanceQuery;
	}

}
