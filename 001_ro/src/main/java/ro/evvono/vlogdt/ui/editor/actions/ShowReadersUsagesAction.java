/*
 * Starts a readers search for the element at the editor cursor through
 * VlogRfGUIReferencesUtils.showReadersAction. It shows an information dialog instead when the
 * element is missing or fails RfSearchUtils.canBeReadOrWritten. run and the IReferencesAction
 * entry point searchReferences both resolve the workspace project, wait for reparse build jobs and
 * look up the RfProject, then call findNamedElementAndShowReadersUsages. run ignores the query
 * that comes back, while searchReferences returns it; dialogs are skipped in test mode.
 */
package ro.evvono.vlogdt.ui.editor.actions;

import java.util.ResourceBundle;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.IDocument;
import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.IDVTConstants;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.util.RfSearchUtils;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.actions.IReferencesAction;
import ro.evvono.dvt.ui.editor.pathmanager.DesignPathManager;
import ro.evvono.dvt.utils.DVTBuildUtils;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.util.RfUtils;
import ro.evvono.vlogdt.model.reflection.util.VlogRfGUIReferencesUtils;
import ro.evvono.vlogdt.model.reflection.util.VlogRfReferencesUtils;

public class ShowReadersUsagesAction extends ReferencesInWorkspaceAction implements IReferencesAction {

	public ShowReadersUsagesAction(ResourceBundle bundle, String prefix, ITextEditor editor) {
		super(bundle, prefix, editor);
		// override action name
		setText("Readers");

	}

	@Override
	public void runWithEvent(Event event) {
		// just do the usual run
		run();

	}

	@Override
	protected void informationDialog() {

		if (TestHelper.isTestMode()) {
			return;
		}

		// asyncExec runs the dialog on the UI thread and lets this method return before the user
		// closes it.
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
			public void run() {
				MessageDialog dialog = new MessageDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
						"Operation not Available", //$NON-NLS-1$
						null,
						"The operation is not available on the current selection.\nPlease select a variable or port to use Show Readers.", //$NON-NLS-1$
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

		IDocument doc = provider.getDocument(editor.getEditorInput());
		if (doc == null) {
			return;
		}

		// This check comes after the document lookup, and only a DVTEditor provides getCursor.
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

		// This is called ahead of the RfProject lookup, so the element search sees the model after
		// the VLOG_FAMILY_REPARSE jobs.
		DVTBuildUtils.waitForAllBuildJobsDone(IDVTConstants.VLOG_FAMILY_REPARSE);
		RfProject rfProject = RfManager.getInstance().getRfProject(project);
		if (rfProject == null) {
			return;
		}

		findNamedElementAndShowReadersUsages(rfProject, editor, doc, offset);
	}

	/**
	 * Returns null after the dialog in three cases: nothing resolved at the offset, no named
	 * element in the result, or an element that fails canBeReadOrWritten.
	 */
	private ISearchQuery findNamedElementAndShowReadersUsages(RfProject rfProject, ITextEditor editor, IDocument doc, int offset) {
		// ok, find the element here
		IRfNamedElementAndScope rfElementAndScope = RfUtils.getNamedElementAndScope(rfProject, editor, doc, offset);
		// get out if it is still null
		if (rfElementAndScope == null) {
			informationDialog();
			return null;
		}
		// now check if we can search for readers
		IRfNamedElement rfElement = rfElementAndScope.getIRfNamedElement();
		if (rfElement == null) {
			informationDialog();
			return null;
		}

		boolean canSearchForReaders = RfSearchUtils.canBeReadOrWritten(rfElement);

		if (!canSearchForReaders) {
			informationDialog();
			return null;
		}

		ElementPath path = null;
		// From run the editor is always a DVTEditor. From searchReferences it may not be, and then
		// the path stays null.
		if (editor instanceof DVTEditor) {

			DesignPathManager designPathManager = DesignPathManager.getInstance();
			path = designPathManager.findElementPathAt((DVTEditor) editor, offset, rfElement, rfElementAndScope.getScope(), false, false, true);
		}
		// The field cast is applied to any element that passed canBeReadOrWritten. The searched
		// string is read from the document at the same offset the element was resolved from.
		return VlogRfGUIReferencesUtils.showReadersAction((IRfFieldElement) rfElement,
				rfElementAndScope.getScope(), path,
				rfElementAndScope.getHidContext(),
				rfProject.getProject(),
				VlogRfReferencesUtils.getSearchedStringFromOffset(doc, offset));

	}

	@Override
	public ISearchQuery searchReferences(ITextEditor editor, IDocument doc, int offset,
			boolean includeDeclarations) {
		// includeDeclarations is not used here. Unlike run, this makes no editor, provider or
		// DVTEditor checks, so the caller's doc and offset are used directly and exceptions
		// propagate to the caller.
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

		return findNamedElementAndShowReadersUsages(rfProject, editor, doc, offset);

	}

}
