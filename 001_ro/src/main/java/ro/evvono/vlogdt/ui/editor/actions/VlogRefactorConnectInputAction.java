/*
 * Turns the element under the editor cursor into a connect-input request shown in the refactoring
 * connect view instead of a rename wizard. getRefactorinfo resolves resource, project and
 * reflection project, then the named element at the offset, falling back to a macro there, and
 * wraps it in rename info; any exception is logged and yields null.
 * isValidElementForRefactoringOperation rejects non-input ports, elements excluded from connect
 * actions, elements with no path at the cursor and ports already connected on the found instance.
 * openRenameWizard recomputes that path and hands its segments, plus the port when one is
 * selected, to the view.
 */
package ro.evvono.vlogdt.ui.editor.actions;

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
import ro.evvono.dvt.model.reflection.ParserPath;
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
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.util.RfBatchUtils;
import ro.evvono.vlogdt.model.reflection.util.RfUtils;
import ro.evvono.vlogdt.model.reflection.util.RfWNamedElementAndScope;
import ro.evvono.vlogdt.ui.refactor.rename.VlogRenameDelegate;
import ro.evvono.vlogdt.ui.refactor.rename.VlogRenameRefactorInfo;

/**
 * Action to conect an input of a module.
 */
public class VlogRefactorConnectInputAction extends RenameRefactorAction {

	/**
	 * Shown by popNoPortOrSignalElement when the element is excluded from connect actions; never
	 * shown in test mode.
	 */
	private static final String THE_OPERATION_IS_NOT_ALLOWED_ON_THE_CURRENT_SELECTION_PLEASE_SELECT_AN_INSTANCE_MODULE_OR_A_PORT = "The operation is not allowed on the current selection. Please select a module, instance or port."; //$NON-NLS-1$

	/**
	 * Refactor Connect Input action class constructor.
	 * 
	 * @param bundle the resource bundle {@link ResourceBundle}
	 * @param prefix the constructor prefix {@link String}
	 * @param editor the editor {@link DVTEditor} 
	 */
	public VlogRefactorConnectInputAction(ResourceBundle bundle, String prefix, DVTEditor editor) {
		super(bundle, prefix, editor);
	}

	@Override
	protected String getUnsupportedElementMessage() {
		return "The operation is unavailable on the current selection (the scope could not be determined). Please select another Verilog Language element name or the same element from another location."; //$NON-NLS-1$
	}

	@Override
	protected String getPredefinedElementMessage() {
		return "The operation is not allowed on the current selection (the selected element is predefined). Please select another Verilog Language element."; //$NON-NLS-1$
	}

	@Override
	protected DVTRenameRefactorInfo getRefactorinfo(ITextEditor textEditor, IDocument document, int offset) {
		// Any exception from the lookups below is logged and turned into null, the same result as
		// a failed lookup.
		try {
			IResource resouce = (IResource) textEditor.getAdapter(IResource.class);
			if (resouce == null) {
				return null;
			}
			IProject project = resouce.getProject();
			if (project == null) {
				return null;
			}
			RfProject rfProject = RfManager.getInstance().getRfProject(project);
			if (rfProject == null) {
				return null;
			}

			RfWNamedElementAndScope namedElementAndScope = RfUtils.getNamedElementAndScope(rfProject, textEditor, document, offset);
			if (namedElementAndScope == null) {
				return null;
			}
			IRfNamedElement namedElement = namedElementAndScope.getIRfNamedElement();
			// When no named element was found at the offset, a macro at that position is tried
			// instead, which needs the file as a parser path.
			if (namedElement == null) {
				ParserPath parserPath = DVTFileUtils.getInstance().toParserPath(resouce);
				if (parserPath == null) {
					return null;
				}
				namedElement = RfBatchUtils.getMacroAt(rfProject, parserPath, document, offset);
			}
			if (namedElement == null) {
				return null;
			}
			// The element found, possibly the macro, replaces the one held in the scope pair
			// before it is wrapped.
			namedElementAndScope.setNamedElement(namedElement);

			return new VlogRenameRefactorInfo(project, namedElementAndScope, textEditor);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}

	@Override
	protected DVTRenameDelegate getRefactorDelegate(DVTRenameRefactorInfo refactorInfo) {
		// The delegate is built with false, unlike the true passed by the change-signature action.
		return new VlogRenameDelegate(refactorInfo, false);
	}

	@Override
	public boolean isValidElementForRefactoringOperation(DVTRenameRefactorInfo refactorInfo) {
		IRfNamedElement element = refactorInfo.getElement();
		// for ports, must be input
		if (element instanceof IRfPortElement) {
			IRfPortElement port = (IRfPortElement) element;
			if (!port.isInput()) {
				popNoPortInputOutput();
				return false;
			}
		}
		// elements on which connect is not offered are rejected
		if (DVTRefactorDesignElementUtils.shouldNotShowConnectInEditorActions(element, refactorInfo.getProject())) {
			popNoPortOrSignalElement();
			return false;
		}

		// test whether it can be elaborated, if not, pop it
		ElementPath path = DesignPathManager.getInstance().findElementPathAt(dvtEditor, dvtEditor.getCursor(), refactorInfo.getElement(),
				refactorInfo.getScope(), false, false, true);
		if (path == null) {
			popUnelaboratedElementAtCursor();
			return false;
		}

		// also it shall not allow refactoring if the port of element pointed by cursor is already connected
		if (element instanceof IRfPortElement) {
			// The instance comes from the path segments; if it is not an instance element, the
			// connected check is skipped and the port is accepted.
			IRfNamedElement instance = DVTRefactorDesignElementUtils.getElementFromSegments(path.getSegments(), refactorInfo.getProject());
			if (instance instanceof IRfInstanceElement) {
				// Only the first entry of the returned boolean array decides the rejection.
				if (DVTRefactorDesignElementUtils.isPortConnected((IRfPortElement) element, (IRfInstanceElement) instance)[0]) {
					popPortAlreadyConnected();
					return false;
				}
			}
		}
		return true;
	}

	@Override
	public void popNoPortOrSignalElement() {
		// In test mode no dialog appears, but the caller still returns false.
		if (TestHelper.isTestMode()) {
			return;
		}
		RfGUIReferencesUtils.popUpUnsupportedOperation(THE_OPERATION_IS_NOT_ALLOWED_ON_THE_CURRENT_SELECTION_PLEASE_SELECT_AN_INSTANCE_MODULE_OR_A_PORT);
	}

	/**
	 * Pops a message when the selected port is not an input.
	 */
	public void popNoPortInputOutput() {
		if (TestHelper.isTestMode()) {
			return;
		}
		RfGUIReferencesUtils.popUpUnsupportedOperation("Cannot connect an output port as input."); //$NON-NLS-1$
	}
	
	@Override
	protected void openRenameWizard(DVTRenameRefactorInfo refactorInfo) {
		// If the view cannot be obtained by its id, nothing is opened.
		RefactoringConnectView view = (RefactoringConnectView) ViewsUtils.getViewById("ro.evvono.dvt.ui.views.RefactoringConnectView", true); //$NON-NLS-1$
		if (view == null) {
			return;
		}
		
		// The active editor is only checked to be a DVTEditor; the path lookup below uses the
		// action's dvtEditor field.
		IEditorPart editorPart = Utils.getActivePage().getActiveEditor();
		if (!(editorPart instanceof DVTEditor)) {
			return;
		}
				
		// the path of the FIRST INSTANCE (instance pointed in path by cursor)
		ElementPath path = DesignPathManager.getInstance().findElementPathAt(dvtEditor, dvtEditor.getCursor(), 
				refactorInfo.getElement(), refactorInfo.getScope(), false, false, true);
		if (path == null) {
			return;
		}
		String[] segments = path.getSegments();
		// A null or empty path leaves the view untouched, since the destination is handed over as
		// these segments.
		if (segments == null || segments.length == 0) {
			return;
		}
					
		// Stays null for modules and instances, so the view then gets only the path; for a port it
		// is the destination port.
		IRfPortElement fDstPort = null;
		
		if (refactorInfo.getElement() instanceof IRfPortElement) {
			// pointed by cursor is the dst port 
			fDstPort = (IRfPortElement)refactorInfo.getElement();
		}
		
		// The destination path is set only when the view accepts the project.
		if (view.setProject(refactorInfo.getProject())) {
			view.setDstPath(segments, fDstPort);
		}
	}

}
