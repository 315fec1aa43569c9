/*
 * Shows uses of the TLM port under the cursor, filtered against the current hierarchy path. run
 * repeats the base checks on editor, document, resource, project and reflection project, waits for
 * reparse jobs, then calls findNamedElementAndShowConnectedTLMPorts. That method accepts only
 * elements that pass the TLM port check, collects the hierarchy elements from the editor's VH
 * breadcrumb, and drains the element's scope stack into a list. Both lists are captured by a
 * predicate that is handed to the filtered usages display along with the port, its scope and the
 * searched string.
 */
package ro.evvono.vlogdt.ui.editor.actions;

import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.ResourceBundle;
import java.util.function.BiPredicate;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.IDVTConstants;
import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.model.reflection.IRfClassElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.actions.IReferencesAction;
import ro.evvono.dvt.ui.editor.breadcrumb.AbstractBreadcrumbViewer;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbInput;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbSegment;
import ro.evvono.dvt.ui.editor.vhbreadcrumb.VHBreadcrumbViewer;
import ro.evvono.dvt.utils.DVTBuildUtils;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.util.RfUtils;
import ro.evvono.vlogdt.model.reflection.util.RfWNamedElementAndScope;
import ro.evvono.vlogdt.model.reflection.util.VlogRfGUIReferencesUtils;
import ro.evvono.vlogdt.model.reflection.util.VlogRfReferencesUtils;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmBase;
import ro.evvono.vlogdt.ui.editor.hyperlink.RfHyperlinkDetector;

public class ShowConnectedTLMPortsAction extends ReferencesInWorkspaceAction implements IReferencesAction {
	public ShowConnectedTLMPortsAction(ResourceBundle bundle, String prefix, ITextEditor editor) {
		super(bundle, prefix, editor);
		// Sets the label shown for this action.
		setText("Connected TLM Ports");
	}
	
    /**
     * The event is ignored; this behaves exactly like run.
     */
    public void runWithEvent(Event event) {
		run();
	}
	
	@Override
	protected void informationDialog() {

		if (TestHelper.isTestMode()) {
			return;
		}

		// Same async pattern as the base dialog, with a message naming TLM ports; test mode again
		// opens nothing.
		PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
            MessageDialog dialog = new MessageDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),"Operation not Available",
					null,
					"The operation is not available on the current selection.\n" +
					"Please select a TLM port to use Show Connected TLM Ports.",
					MessageDialog.INFORMATION, new String[] { "OK" }, 0);
			dialog.open();
		});

	}
	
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

		if (!(textEditor instanceof DVTEditor)) {
			return;
		}

		int offset = ((DVTEditor) textEditor).getCursor();
		
		IResource resouce = (IResource) textEditor.getAdapter(IResource.class);
		if (resouce == null) {
			return;
		}

		IProject project = resouce.getProject();
		if (project == null) {
			return;
		}
		// Reparse jobs must finish before the reflection project is read, so the port lookup sees
		// the current text.
		DVTBuildUtils.waitForAllBuildJobsDone(IDVTConstants.VLOG_FAMILY_REPARSE);
		RfProject rfProject = RfManager.getInstance().getRfProject(project);
		if (rfProject == null) {
			return;
		}
		
		findNamedElementAndShowConnectedTLMPorts(rfProject, textEditor, document, offset);
	}
	
	private void findNamedElementAndShowConnectedTLMPorts(RfProject rfProject, ITextEditor textEditor, IDocument document, int offset) {
		IRfNamedElement namedElement = null;

		IRfNamedElementAndScope namedElementAndScope = RfUtils.getNamedElementAndScope(rfProject, textEditor, document,
				offset);
		// Unlike the base search there is no macro fallback, and the dialog opens even in Xpl
		// mode.
		if (namedElementAndScope == null) {
			informationDialog();
			return;
		}

		namedElement = namedElementAndScope.getIRfNamedElement();
		
		if (namedElement == null) {
			informationDialog();
			return;
		}
		// Anything that is not a TLM port is rejected with the dialog before any breadcrumb work.
		if(!RfHyperlinkDetector.checkSelectionIsTLMPort(namedElement)) {
			informationDialog();
			return;
		}
		
		
		AbstractBreadcrumbViewer vB = ((DVTEditor) textEditor).getBreadcrumbViewer(VHBreadcrumbViewer.class);
		// A missing VH breadcrumb viewer, input or segment list ends the action with no message.
		if (!(vB instanceof final VHBreadcrumbViewer vhB)) {
			return;
		}
		BreadcrumbInput input = vhB.getInput();
		if (input == null) {
			return;
		}
		List<BreadcrumbSegment> segments = input.getInputSegments();
		if (segments == null) {
			return;
		}
		
		List <RfXvmBase> portTreePathElements = new ArrayList<>();
		// Walking from the last segment to the first stores the hierarchy in reverse, e.g.
		// segments [top, env, agent] become [agent, env, top]. A single segment whose element is
		// not an RfXvmBase abandons the whole action with no message.
		for (int i = segments.size() - 1; i >= 0; i--) {
			BreadcrumbSegment segment = segments.get(i);
			IRfBreadcrumbElement element = segment.getElement();
            if (!(element instanceof RfXvmBase)) {
                return;
            }
			portTreePathElements.add((RfXvmBase) element);
		}
		
		List<RfWNamedElementAndScope> elemsAndScopeList = new ArrayList<RfWNamedElementAndScope>();
		Deque<? extends IRfNamedElementAndScope> elementAndScopeStack = namedElementAndScope.getElementAndScopeStack();
		// pollLast takes items from the tail until the deque returned by getElementAndScopeStack
		// is empty, so the list is in tail-to-head order; each item is cast to
		// RfWNamedElementAndScope.
		while(!elementAndScopeStack.isEmpty()) {
			elemsAndScopeList.add((RfWNamedElementAndScope) elementAndScopeStack.pollLast());
		}
		
		// The predicate receives each IHidObject with its enclosing class element and delegates to
		// shouldFilterIHidObject, together with the selected port and both lists built above.
		BiPredicate<IHidObject, IRfClassElement> filterPredicate =
				(iHidObj, enclosingScope) -> RfHyperlinkDetector.shouldFilterIHidObject(
						iHidObj, enclosingScope, namedElementAndScope.getIRfNamedElement(), portTreePathElements, elemsAndScopeList);
		// Only the associated scope is passed here; unlike the base search, there is no fallback
		// to the plain scope.
		VlogRfGUIReferencesUtils.showFilteredUsagesAction(namedElement, namedElementAndScope.getAssocScope(), rfProject.getProject(),
				VlogRfReferencesUtils.getSearchedStringFromOffset(document, offset), filterPredicate);
	}
}
