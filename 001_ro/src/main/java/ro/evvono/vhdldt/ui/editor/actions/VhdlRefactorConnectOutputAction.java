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

/**
 * VHDL Connect Outputs to an Entity action <br>
 * <br>
 */
public class VhdlRefactorConnectOutputAction extends RenameRefactorAction {

	private static final String THE_OPERATION_IS_NOT_ALLOWED_ON_THE_CURRENT_SELECTION_PLEASE_SELECT_AN_INSTANCE_ENTITY_OR_A_PORT = "The operation is not allowed on the current selection. Please select an instance/entity or a port."; //$NON-NLS-1$

	/**
	 * Basic constructor for VHDL Connect Outputs to Entity action
	 * 
	 * @param bundle
	 * @param prefix
	 * @param editor
	 */
	public VhdlRefactorConnectOutputAction(ResourceBundle bundle, String prefix,
			DVTEditor editor) {
		super(bundle, prefix, editor);
	}

	/**
	 * Returns the error message in case the element cannot be supported by this
	 * refactoring operation
	 * 
	 * @return the error message
	 */
	protected String getUnsupportedElementMessage() {
		return "The operation is unavailable on the current selection (the scope could not be determined). Please select another VHDL Language element name or the same element from another location."; //$NON-NLS-1$
	}

	/**
	 * Creates a {@link DVTRenameRefactorInfo} instance and returns it for the
	 * given arguments
	 * 
	 * @param textEditor
	 * @param document
	 * @param offset
	 * @return {@link DVTRenameRefactorInfo}
	 */
	protected DVTRenameRefactorInfo getRefactorinfo(ITextEditor textEditor,
			IDocument document, int offset) {
		// Any failure while resolving the element is logged and turned into null, so callers see
		// the same result as for an unsupported selection.
		try {
			IResource resouce = (IResource) textEditor
					.getAdapter(IResource.class);

			if (resouce == null) {
				return null;
			}

			IProject project = resouce.getProject();
			if (project == null) {
				return null;
			}

			RfWNamedElementAndScope rfElement = RfUtils.getRfElement(
					textEditor, document, offset);

			if (rfElement == null) {
				return null;
			}

			return new VhdlRenameRefactorInfo(project, rfElement, textEditor);
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
		return null;
	}

	/**
	 * Creates a {@link DVTRenameDelegate} which knows to rename the given
	 * element
	 * 
	 * @param refactorInfo
	 * @return the {@link DVTRenameDelegate}
	 */
	protected DVTRenameDelegate getRefactorDelegate(
			DVTRenameRefactorInfo refactorInfo) {
		return new VhdlRenameDelegate(refactorInfo, false);
	}

	/**
	 * Returns the error message in case the element is a predefined one
	 * 
	 * @return the error message
	 */
	protected String getPredefinedElementMessage() {
		return "The operation is not allowed on the current selection (the selected element is predefined). Please select another VHDL Language element.";
	}

	/**
	 * Override to check the selected element should be an instance, an entity
	 * or a port.
	 */
	public boolean isValidElementForRefactoringOperation(
			DVTRenameRefactorInfo refactorInfo) {

		// Checks run in order: a non-output port is rejected first, so an input port always gets
		// the input/output message and never the generic selection message below.
		IRfNamedElement element = refactorInfo.getElement();
		
		if (element instanceof IRfPortElement
				&& !((IRfPortElement) element).isOutput()) {
			popNoPortInputOutput();
			return false;
		} else if (DVTRefactorDesignElementUtils
				.shouldNotShowConnectInEditorActions(element,
						refactorInfo.getProject())) {
			popNoPortOrSignalElement();
			return false;
		}
		
		// try to find the design path

		ElementPath elementPath = DesignPathManager.getInstance().getPathFor(
				dvtEditor, dvtEditor.getCursor(), refactorInfo.getElement(),
				refactorInfo.getScope(), false, false, false);
		if (elementPath == null) {
			popUnelaboratedElementAtCursor();
			return false;
		} else {
			if (element instanceof IRfPortElement) {

				// check if port is already connected
				String[] segments = elementPath.getSegments();
				// The path segments are resolved back to an element; only when that element is an
				// instance is the port's connection state checked, otherwise the port passes.
				IRfNamedElement parentIns = DVTRefactorDesignElementUtils
						.getElementFromSegments(segments,
								refactorInfo.getProject());

				// Only the first entry of the array returned by isPortConnected is consulted here.
				if (parentIns instanceof IRfInstanceElement
						&& DVTRefactorDesignElementUtils
								.isPortConnected((IRfPortElement) element,
										(IRfInstanceElement) parentIns)[0]) {
					popPortAlreadyConnected();
					return false;
				}
			}
			return true;
		}

	}

	/**
	 * Pop-up the no port input as output dialog
	 */
	public void popNoPortInputOutput() {
		// In test mode the check still returns false, but no dialog is shown, so tests run without
		// a UI.
		if (TestHelper.isTestMode()) {
			return;
		}

		RfGUIReferencesUtils
				.popUpUnsupportedOperation("Cannot connect an input port as output.");
	}

	/**
	 * Pop-up the selection should be an instance, an entity or a port dialog
	 */
	public void popNoPortOrSignalElement() {
		if (TestHelper.isTestMode()) {
			return;
		}

		RfGUIReferencesUtils
				.popUpUnsupportedOperation(THE_OPERATION_IS_NOT_ALLOWED_ON_THE_CURRENT_SELECTION_PLEASE_SELECT_AN_INSTANCE_ENTITY_OR_A_PORT);
	}

	/**
	 * Activates, shows and refresh the connect view
	 */
	protected void openRenameWizard(DVTRenameRefactorInfo refactorInfo) {
		// The view is looked up by its id string; a mismatch with the registered view id makes the
		// action silently do nothing.
		RefactoringConnectView cView = (RefactoringConnectView) ViewsUtils
				.getViewById(
						"ro.evvono.dvt.ui.views.RefactoringConnectView", true); //$NON-NLS-1$
		if (cView == null) {
			return;
		}

		// The active editor must be a DVTEditor, yet the path below is computed from this action's
		// own editor and cursor, not from the active one.
		IEditorPart activeEditor = Utils.getActivePage().getActiveEditor();
		if (!(activeEditor instanceof DVTEditor)) {
			return;
		}

		// The path is recomputed here rather than reused from validation, so a cursor move in
		// between changes the source path sent to the view.
		ElementPath pathFor = DesignPathManager.getInstance().getPathFor(
				dvtEditor, dvtEditor.getCursor(), refactorInfo.getElement(),
				refactorInfo.getScope(), false, false, false);
		if (pathFor == null) {
			return;
		}

		String[] segments = pathFor.getSegments();
		if (segments == null || segments.length == 0) {
			return;
		}

		// Null is passed for instances and entities, so the view receives a port only when a port
		// was selected.
		IRfPortElement rfPort = (refactorInfo.getElement() instanceof IRfPortElement) ? (IRfPortElement) refactorInfo
				.getElement() : null;

		// The source path is set only when setProject reports success; otherwise the view keeps
		// its previous content.
		if (cView.setProject(refactorInfo.getProject())) {
			cView.setSrcPath(segments, rfPort);
		}
	}
}
