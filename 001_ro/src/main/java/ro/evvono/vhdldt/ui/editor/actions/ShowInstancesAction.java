package ro.evvono.vhdldt.ui.editor.actions;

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
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.util.RfSearchUtils;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.search.ui.BaseShowInstancesAction;
import ro.evvono.dvt.ui.search.ui.IBaseShowInstancesAction;
import ro.evvono.dvt.utils.DVTBuildUtils;
import ro.evvono.vhdldt.model.reflection.RfManager;
import ro.evvono.vhdldt.model.reflection.RfProject;
import ro.evvono.vhdldt.model.reflection.util.RfUtils;
import ro.evvono.vhdldt.ui.editor.VhdlEditor;
import ro.evvono.vhdldt.ui.search.instances.InstancesSearchQuery;

/**
 * Implementation of the "Show Instances" action
 * Show places where an instantiable element was instantiated
 *
 */
public class ShowInstancesAction extends BaseShowInstancesAction implements IBaseShowInstancesAction {
	
	/**
	 * Only a VhdlEditor supplies a project; for any other editor the project stays unset and no
	 * build-done listener is registered.
	 */
	public ShowInstancesAction(ResourceBundle bundle, String prefix, ITextEditor editor) {
		super(bundle, prefix, editor);
		if (!(editor instanceof VhdlEditor)) {
			return;
		}
		this.fProject = ((VhdlEditor) editor).getProject();
		DVTMixedLangModelManager.getInstance().addBuildDoneListener(this);
	}
	
	@Override
	public void runWithEvent(Event e) {
		run();
	}
	
	/**
	 * In test mode nothing is shown, so automated runs never block on a modal dialog. Otherwise
	 * the dialog is posted with asyncExec to run on the UI thread.
	 */
	protected void informationDialog() {
		if (TestHelper.isTestMode()) {
			return;
		}
		PlatformUI.getWorkbench().getDisplay().asyncExec(
				new Runnable() {
					@Override
					public void run() {
						MessageDialog dialog = new MessageDialog(
								PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "Operation not Available", // title
								null, // image
								// message
								"The operation is not available on the current selection.\nPlease select a design element which can be instantiated to use Show Instances.",
								MessageDialog.INFORMATION, // type of dialog
								new String[] { "OK" }, // button labels
								0);
						
						dialog.open();
					}
				});
	}
	
	/**
	 * Each guard returns silently, with no dialog, when the editor, document, resource, project or
	 * model project is missing. Only a resolved element that fails the checks produces the
	 * information dialog.
	 */
	@Override
	public void run() {
		ITextEditor textEditor = getTextEditor();
		if (textEditor == null) {
			return;
		}
		
		IDocumentProvider provider = textEditor.getDocumentProvider();
		if (provider == null) {
			return;
		}
		
		IDocument document = provider.getDocument(textEditor.getEditorInput());
		if (document == null) {
			return;
		}
		
		if (!(textEditor instanceof DVTEditor)) {
			return;
		}
		
		int offset = ((DVTEditor) textEditor).getCursor();
		
		// get Project and resolve Rf Project
		IResource resouce = (IResource) textEditor.getAdapter(IResource.class);
		if (resouce == null) {
			return;
		}
		
		IProject project = resouce.getProject();
		if (project == null) {
			return;
		}
		
		// Waits on the VHDL reparse family before reading the model, as showInstancesTest does.
		DVTBuildUtils.waitForAllBuildJobsDone(IDVTConstants.VHDL_FAMILY_REPARSE);
		RfProject rfProject = RfManager.getInstance().getRfProject(project);
		if (rfProject == null) {
			return;
		}
		
		findNamedElementAndShowInstances(textEditor, document, offset);
	}
	
	/**
	 * Returns null when no element resolves at the offset or the element cannot be instantiated.
	 * Both cases show the information dialog.
	 */
	private ISearchQuery findNamedElementAndShowInstances(ITextEditor textEditor, IDocument document, int offset) {
		IRfNamedElement namedElement = null;
		IRfNamedElementAndScope namedElementAndScope = RfUtils.getRfElement(textEditor, document, offset);
		if (namedElementAndScope != null) {
			namedElement = namedElementAndScope.getIRfNamedElement();
		}
		
		// if not instantiable element - not available
		if (namedElement == null) {
			informationDialog();
			return null;
		}
		
		boolean canShowInstances = RfSearchUtils.isInstantiable(namedElement);
		if (!canShowInstances) {
			informationDialog();
			return null;
		}
		
		return showInstances(namedElement);
	}
	
	/**
	 * Show Instances search
	 * 
	 * @param namedElement
	 *            the design element searched
	 * @return the started search query
	 */
	public static ISearchQuery showInstances(IRfNamedElement namedElement) {
		InstancesSearchQuery job = new InstancesSearchQuery(namedElement);
		NewSearchUI.runQueryInBackground(job); // start search Job
		
		return job;
	}
	
	/**
	 * Show Instances test method, runs Show Instances normally but return the query so the search can be accessed in
	 * the dialog
	 * 
	 * @param textEditor
	 * @param document
	 * @param offset
	 * @return the started search query, or null if none was started
	 */
	public ISearchQuery showInstancesTest(ITextEditor textEditor, IDocument document, int offset) {
		// get Project and resolve Rf Project
		IResource resouce = (IResource) textEditor.getAdapter(IResource.class);
		if (resouce == null) {
			return null;
		}
		
		IProject project = resouce.getProject();
		if (project == null) {
			return null;
		}
		
		DVTBuildUtils.waitForAllBuildJobsDone(IDVTConstants.VHDL_FAMILY_REPARSE);
		RfProject rfProject = RfManager.getInstance().getRfProject(project);
		if (rfProject == null) {
			return null;
		}
		
		return findNamedElementAndShowInstances(textEditor, document, offset);
	}
}
