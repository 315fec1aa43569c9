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
 * 
 * The Action for Connect Output functionality available on Vlog elements.
 * 
 * 
 */
public class VlogRefactorConnectOutputAction extends RenameRefactorAction {

	/**
	 * The constant's name lists instance, module, port in one order while the text differs; go by
	 * the text, which is what the user sees.
	 */
	private static final String THE_OPERATION_IS_NOT_ALLOWED_ON_THE_CURRENT_SELECTION_PLEASE_SELECT_AN_INSTANCE_MODULE_OR_A_PORT = "The operation is not allowed on the current selection. Please select a module, instance or port.";

	/**
	 * Constructor
	 */
	public VlogRefactorConnectOutputAction(ResourceBundle bundle, String prefix,
			DVTEditor editor) {
		super(bundle, prefix, editor);
	}

	/**
	 * Get the message that will be shown in case the element is not accepted
	 */
	@Override
	protected String getUnsupportedElementMessage() {
		return "The operation is unavailable on the current selection (the scope could not be determined). "
				+ "Please select another Verilog Language element name or the same element from another location.";
	}

	/**
	 * Get the message that will be shown in case the element is predefined
	 */
	@Override
	protected String getPredefinedElementMessage() {
		return "The operation is not allowed on the current selection (the selected element is predefined). "
				+ "Please select another Verilog Language element.";
	}

	/**
	 * Will return the refactor mechanism for the given element
	 */
	@Override
	protected DVTRenameRefactorInfo getRefactorinfo(ITextEditor textEditor,
			IDocument document, int documentOffset) {

		// Any failure while resolving the element is logged and turned into a null result, so
		// callers only ever see null or a usable refactor info.
		try {
			// get the resource
			IResource resouce = (IResource) textEditor
					.getAdapter(IResource.class);
			// Without a workspace resource there is no project, so nothing can be resolved for
			// this editor.
			if (resouce == null) {
				return null;
			}

			// get the project
			IProject project = resouce.getProject();
			if (project == null) {
				return null;
			}
		
			// get the reflection project
			RfProject rfProject = RfManager.getInstance().getRfProject(project);
			if (rfProject == null) {
				return null;
			}

			// get the reflection element
			RfWNamedElementAndScope namedElementAndScope = RfUtils.getNamedElementAndScope(rfProject, textEditor,
							document, documentOffset);

			if (namedElementAndScope == null) {
				return null;
			}

			// if the elements is null it could also be a macro use (not
			// recognized as a scope)
			// -> try to get parse the macro
			IRfNamedElement namedElement = namedElementAndScope.getIRfNamedElement();
			// A null element with a non-null wrapper means the cursor sits on something not
			// recognised as a scope, such as a macro use, so a macro lookup at the same offset is
			// tried next.
			if (namedElement == null) {
				// if the element could not be exactly identified get the macro at the offset
				ParserPath parserPath = DVTFileUtils.getInstance().toParserPath(resouce);
				if (parserPath == null) {
					return null;
				}

				namedElement = RfBatchUtils.getMacroAt(rfProject, parserPath, document,
						documentOffset);
			}

			if (namedElement == null) {
				return null;
			}
			// The wrapper is updated in place so the refactor info carries the macro when one was
			// found instead of the unresolved element.
			namedElementAndScope.setNamedElement(namedElement);

			return new VlogRenameRefactorInfo(project, namedElementAndScope,
					textEditor);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return null;
	}

	@Override
	protected DVTRenameDelegate getRefactorDelegate(
			DVTRenameRefactorInfo refactorInfo) {
		return new VlogRenameDelegate(refactorInfo, false);
	}
	
	/**
	 * Shown when the selected port is not an output; skipped under tests so no dialog blocks an
	 * automated run.
	 */
	@Override
	public void popNoPortInputOutput() {
		// don't start the wizard, if in test mode
		if (TestHelper.isTestMode()) {
			return;
		}
		RfGUIReferencesUtils.popUpUnsupportedOperation("Cannot connect an input port as output.");	
	}
	
	/**
	 * Checks that the selected element can be connected as output
	 */
	@Override
	public boolean isValidElementForRefactoringOperation(DVTRenameRefactorInfo refactorInfo) {
		final IRfNamedElement element = refactorInfo.getElement();
	
		// only output ports can be connected as output
		if ((element instanceof IRfPortElement)) {
			IRfPortElement port = (IRfPortElement) element;
			if (!port.isOutput()) {
				popNoPortInputOutput();
				return false;
			}
		}

		// the selected element could be a port or a signal
		if (DVTRefactorDesignElementUtils.shouldNotShowConnectInEditorActions(element, refactorInfo.getProject())) {
			popNoPortOrSignalElement();
			return false;
		}
		
		// the selected element does not have an instance into the parents path
		ElementPath parentPath = DesignPathManager.getInstance().findElementPathAt(dvtEditor, dvtEditor.getCursor(),
				refactorInfo.getElement(), refactorInfo.getScope(), false, false, true);
		// A null path means the element has no elaborated instance above it, so there is nothing
		// to connect through.
		if (parentPath == null) {
			popUnelaboratedElementAtCursor();
			return false;
		}
	
		// a port that is already connected on its instance cannot be connected again
		if (element instanceof IRfPortElement) {
			// The path segments are resolved back to an element; only when that is an instance can
			// the port's connection state be checked.
			IRfNamedElement instanceElem = DVTRefactorDesignElementUtils.getElementFromSegments(parentPath.getSegments(), refactorInfo.getProject());
			if (instanceElem instanceof IRfInstanceElement) {
				IRfInstanceElement instance = (IRfInstanceElement)instanceElem;
				// Only the first entry of the returned array decides whether the port counts as
				// already connected.
				boolean res = DVTRefactorDesignElementUtils.isPortConnected((IRfPortElement) element, instance)[0];
				if (res) {
					popPortAlreadyConnected();
					return false;
				}
			}
		}
		
		return true;
	}
	
	/**
	 * Display an error message prompting that the operations is not available 
	 * for the elements on which the user clicked
 	 */
	public void popNoPortOrSignalElement() {
		// don't start the wizard, if in test mode
		if (TestHelper.isTestMode()) {
			return;
		}
		RfGUIReferencesUtils.popUpUnsupportedOperation(THE_OPERATION_IS_NOT_ALLOWED_ON_THE_CURRENT_SELECTION_PLEASE_SELECT_AN_INSTANCE_MODULE_OR_A_PORT);
	}
	
	/**
	 * Opens the Refactor Wizard with the information received from the text
	 * editor
	 */
	@Override
	protected void openRenameWizard(DVTRenameRefactorInfo refactorInfo) {

		// get the view
		RefactoringConnectView view = (RefactoringConnectView) ViewsUtils.getViewById(
						"ro.evvono.dvt.ui.views.RefactoringConnectView", true);
		if (view == null) {
			return;
		}

		// Without a DVT editor active the cursor-based path lookup below has no meaning, so the
		// wizard is not opened.
		IEditorPart activeEditor = Utils.getActivePage().getActiveEditor();
		if (!(activeEditor instanceof DVTEditor)) {
			return;
		}

		// get the element's path
		ElementPath parentPath = DesignPathManager.getInstance().findElementPathAt(dvtEditor,
				dvtEditor.getCursor(), refactorInfo.getElement(), refactorInfo.getScope(), false,
				false, true);
		if (parentPath == null) {
			return;
		}
		// get the path
		String[] path = parentPath.getSegments();

		// An empty segment list gives the view no source path to start from.
		if (path == null || path.length == 0) {
			return;
		}

		// Stays null for signals, so the view receives a path without a source port.
		IRfPortElement srcPort = null;
		if(refactorInfo.getElement() instanceof IRfPortElement) {
			srcPort = (IRfPortElement) refactorInfo.getElement();
		} 

		// The source path is only set when the view accepts the project; otherwise the view is
		// left as it was.
		if (view.setProject(refactorInfo.getProject())) {
			// set to the view the path to be refactored
			view.setSrcPath(path, srcPort);
		}
	}
}
