/*
 * Resolves the VHDL element at an editor offset, checks whether it can be connected as an input,
 * and sends its elaborated design path to the refactoring connect view. The class overrides
 * rename-action hooks: getRefactorinfo resolves the project, element and scope,
 * isValidElementForRefactoringOperation screens the selection, and openRenameWizard opens the
 * connect view. Validation and opening each compute the elaboration path separately from the
 * editor's current cursor, using identical arguments.
 */
package ro.evvono.vhdldt.ui.editor.actions;

import java.util.ResourceBundle;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.util.RfGUIReferencesUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.ui.actions.RenameRefactorAction;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.pathmanager.DesignPathManager;
import ro.evvono.dvt.ui.refactor.designelement.DVTRefactorDesignElementUtils;
import ro.evvono.dvt.ui.refactor.rename.DVTRenameDelegate;
import ro.evvono.dvt.ui.refactor.rename.DVTRenameRefactorInfo;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.views.refactoring.RefactoringConnectView;
import ro.evvono.vhdldt.model.reflection.util.RfUtils;
import ro.evvono.vhdldt.model.reflection.util.RfWNamedElementAndScope;
import ro.evvono.vhdldt.ui.refactor.rename.VhdlRenameDelegate;
import ro.evvono.vhdldt.ui.refactor.rename.VhdlRenameRefactorInfo;

public class VhdlRefactorConnectInputAction extends RenameRefactorAction {

    public VhdlRefactorConnectInputAction (ResourceBundle bundle, java.lang.String prefix, DVTEditor editor) {
        super (bundle, prefix, editor);
    }

    @Override
    protected String getUnsupportedElementMessage () {
        return "The operation is unavailable on the current selection " +
                "(the scope could not be determined). " +
                "Please select another VHDL Language element name or " +
                "the same element from another location.";
    }

    @Override
    protected String getPredefinedElementMessage () {
        return "The operation is not allowed on the current selection " +
                "(the selected element is predefined). " +
                "Please select another VHDL Language element.";
    }
    
    @Override
    protected DVTRenameRefactorInfo getRefactorinfo (ITextEditor textEditor, IDocument document, int offset) {
        try {
            // If the editor has no IResource adapter or the resource has no project, null is
            // returned and no refactor info is built.
            IResource resouce = (IResource) textEditor.getAdapter(IResource.class);
            if (resouce == null) {
                return null;
            }
            IProject project = resouce.getProject();
            if (project == null) {
                return null;
            }
            // A null result means no named element with a scope could be resolved at the offset.
            RfWNamedElementAndScope namedElementAndScope = RfUtils.getRfElement(textEditor, document, offset);
            if (namedElementAndScope == null) {
                return null;
            }
            // create info and return it
            return new VhdlRenameRefactorInfo(project, namedElementAndScope, textEditor);
        } catch (Exception e) {
            // Any exception is logged and turned into null, so callers get the same result as for
            // an unresolvable selection.
            DVTLogger.INSTANCE.logError(e);
            return null;
        }
    }

    @Override
    protected DVTRenameDelegate getRefactorDelegate(DVTRenameRefactorInfo refactorInfo) {
        return new VhdlRenameDelegate(refactorInfo, false);
    }

    @Override
	public boolean isValidElementForRefactoringOperation(DVTRenameRefactorInfo refactorInfo) {
		IRfNamedElement element = refactorInfo.getElement();
		
		// Non-input ports are rejected before the general element check, so an output port gets
		// the specific input/output message instead of the generic one.
		if ( (element instanceof IRfPortElement) && 
		  !((IRfPortElement)element).isInput() ) {
			popNoPortInputOutput();
			return false;
		}
		
		// the selection must be an instance/entity or a port
		if ( DVTRefactorDesignElementUtils.shouldNotShowConnectInEditorActions(element, refactorInfo.getProject()) ) {
			popNoPortOrSignalElement();
			return false;
		}
		
		// get the elaboration path
		ElementPath pathFor = DesignPathManager.getInstance().
				getPathFor(dvtEditor, dvtEditor.getCursor(), refactorInfo.getElement(), refactorInfo.getScope(), false, false, false);
		
		// A null path means the element at the cursor has no elaboration path, so there is no
		// instance to connect on.
		if (pathFor == null) {
			popUnelaboratedElementAtCursor();
			return false;
		}
		
		// Only ports get the existing-connection check; instances and entities that reach this
		// point are accepted once they have a path.
		if (element instanceof IRfPortElement) {
			// check if the port is already connected on the instance found at the elaboration path
			IRfNamedElement instance = DVTRefactorDesignElementUtils.getElementFromSegments(pathFor.getSegments(), refactorInfo.getProject());
			// If the path segments do not resolve to an instance element, the connection check is
			// skipped and the selection is accepted.
			if (instance instanceof IRfInstanceElement) {
				boolean[] isConnected = DVTRefactorDesignElementUtils.isPortConnected((IRfPortElement)element, 
						(IRfInstanceElement)instance);
				
				// Only the first entry of the returned array is consulted to decide whether the
				// port is already connected.
				if (isConnected[0]) {
					popPortAlreadyConnected();
					return false;
				}
			}
		}

		return true;
	}

    public void popNoPortInputOutput () {
        // In test mode the popup is skipped and the method returns silently.
        if ( (TestHelper.isTestMode()))
            return;
        RfGUIReferencesUtils.popUpUnsupportedOperation("Cannot connect an output port as input.");
    }

    public void popNoPortOrSignalElement () {
        // Test mode suppresses this popup as well.
        if ( (TestHelper.isTestMode()))
            return;
        RfGUIReferencesUtils.popUpUnsupportedOperation("The operation is not allowed on the current selection. Please select an instance/entity or a port.");
    }
    
	@Override
	protected void openRenameWizard(DVTRenameRefactorInfo refactorInfo) {
		RefactoringConnectView view = (RefactoringConnectView)ViewsUtils.getViewById("ro.evvono.dvt.ui.views.RefactoringConnectView", true);
		// If the connect view cannot be obtained, the method returns and nothing opens.
		if (view==null) {
			return;
		}
		IEditorPart activeEditor = Utils.getActivePage().getActiveEditor();
		// The active editor must be a DVTEditor, although the path below is computed from the
		// dvtEditor field.
		if (!(activeEditor instanceof DVTEditor)) {
			return;
		}
		
		// get elaborated name
		ElementPath pathFor = DesignPathManager.getInstance().
				getPathFor(dvtEditor, dvtEditor.getCursor(), refactorInfo.getElement(), refactorInfo.getScope(), false, false, false);
		if (pathFor==null) {
			return;
		}
		// get segments
		String[] segments = pathFor.getSegments();
		// A missing or empty segment array leaves the view untouched.
		if (segments == null || segments.length == 0) {
			return;
		}

		// Only a port selection supplies a source port; for any other element null is passed with
		// the destination path.
		IRfPortElement fSrcPort = refactorInfo.getElement() instanceof IRfPortElement ?
				(IRfPortElement) refactorInfo.getElement() : null;

		// The destination path is set only when the view accepts the project.
		if (view.setProject(refactorInfo.getProject())) {
			view.setDstPath(segments, fSrcPort);
		}
	}

}
