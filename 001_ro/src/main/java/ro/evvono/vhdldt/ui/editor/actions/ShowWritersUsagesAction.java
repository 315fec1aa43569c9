/*
 * Implements the Writers action: it resolves the model element at the editor cursor and, when that
 * element can be read or written, launches a search for the places that write it. run derives the
 * document and cursor offset from the active editor. searchReferences accepts them from the caller
 * and returns the query. Both paths first map the editor's file to its project, block until VHDL
 * reparse jobs are done and require a model project, then call the same private helper. An
 * unsuitable selection gets a queued information dialog rather than an error.
 */
package ro.evvono.vhdldt.ui.editor.actions;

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
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.util.RfReferencesUtils;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.utils.DVTBuildUtils;
import ro.evvono.vhdldt.model.reflection.RfManager;
import ro.evvono.vhdldt.model.reflection.RfProject;
import ro.evvono.vhdldt.model.reflection.util.RfUtils;
import ro.evvono.vhdldt.model.reflection.util.VHDLRfGUIReferencesUtils;

/**
 * Implementation of the "Show Writers" action
 *
 */

public class ShowWritersUsagesAction extends ReferencesInWorkspaceAction {
	
	/**
	 * setText runs after super, so "Writers" overrides any label the superclass constructor
	 * assigned.
	 */
	public ShowWritersUsagesAction(ResourceBundle bundle, String prefix, ITextEditor editor) {
		super(bundle, prefix, editor);
		setText("Writers");
	}
	
	/**
	 * The event argument is unused, so every trigger takes the same path as run.
	 */
	@Override
	public void runWithEvent(Event e) {
		run();
	}
	
	/**
	 * asyncExec queues the dialog on the display thread and returns immediately. In test mode the
	 * method does nothing, so automated runs never wait on a modal dialog.
	 */
	@Override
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
								"The operation is not available on the current selection.\nPlease select a variable or port to use Show Writers.",
								MessageDialog.INFORMATION, // type of dialog
								new String[] { "OK" }, // button labels
								0);
						
						dialog.open();
					}
				});
	}
	
	/**
	 * Any null along the chain from editor to model project makes the action return without
	 * feedback; the dialog is reserved for a missing or unsuitable element.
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
		
		// Only a DVTEditor exposes the cursor offset used for the lookup; any other editor type
		// makes the action do nothing.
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
		
		// Waiting here keeps the lookup below from reading a model that has not yet absorbed
		// recent edits. The model project is required to exist but is not used afterwards.
		DVTBuildUtils.waitForAllBuildJobsDone(IDVTConstants.VHDL_FAMILY_REPARSE);
		RfProject rfProject = RfManager.getInstance().getRfProject(project);
		if (rfProject == null) {
			return;
		}
		
		findNamedElementAndShowWritersUsages(project, textEditor, document, offset);
		
	}
	
	/**
	 * The same readability check as in the Readers action gates this search, so any element that
	 * can be read or written qualifies. The result is null whenever the dialog path is taken;
	 * otherwise it is the query started by showWritersUsages.
	 */
	private ISearchQuery findNamedElementAndShowWritersUsages(IProject project, ITextEditor textEditor, IDocument document, int offset) {
		IRfNamedElement namedElement = null;
		IRfNamedElementAndScope namedElementAndScope = RfUtils.getRfElement(textEditor, document, offset);
		if (namedElementAndScope != null) {
			namedElement = namedElementAndScope.getIRfNamedElement();
		}
		
		if (namedElement == null) {
			informationDialog();
			return null;
		}
		
		if (!RfReferencesUtils.canBeReadOrWritten(namedElement)) {
			informationDialog();
			return null;
		}
		
		IRfScopeElement scope = null;
		if (namedElementAndScope != null) {
			scope = namedElementAndScope.getScope();
		}
		return VHDLRfGUIReferencesUtils.showWritersUsages(namedElement, project, textEditor, offset, scope);
	}
	
	/**
	 * The includeDeclarations flag has no effect here. No DVTEditor check is made, since the
	 * offset arrives as an argument.
	 */
	@Override
	public ISearchQuery searchReferences(ITextEditor textEditor, IDocument document, int offset, boolean includeDeclarations) {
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
		
		return findNamedElementAndShowWritersUsages(project, textEditor, document, offset);
	}
}
