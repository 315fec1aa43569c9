package ro.evvono.vlogdt.ui.editor.actions;

import java.util.List;
import java.util.ResourceBundle;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.util.RfGUIReferencesUtils;
import ro.evvono.dvt.model.reflection.util.RfSearchUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.refactor.rename.DVTRenameAcrossDesignHierarchyPreferencesPage;
import ro.evvono.dvt.ui.refactor.rename.DVTRenameDelegate;
import ro.evvono.dvt.ui.refactor.rename.DVTRenamePreferencesPage;
import ro.evvono.dvt.ui.refactor.rename.DVTRenameRefactorInfo;
import ro.evvono.dvt.ui.refactor.rename.DVTRenameWizard;
import ro.evvono.dvt.ui.refactor.rename.RenameAcrossHierarchyInfo;
import ro.evvono.dvt.ui.search.PortSignalEnum;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.util.RfBatchUtils;
import ro.evvono.vlogdt.model.reflection.util.RfUtils;
import ro.evvono.vlogdt.model.reflection.util.RfWNamedElementAndScope;
import ro.evvono.vlogdt.ui.refactor.rename.VlogRenameADHRefactorInfo;
import ro.evvono.vlogdt.ui.refactor.rename.VlogRenameAcrossDesignHierarchyDelegate;

/**
 * Vlog implementation of a DVTEditor refactor RenameAcrossDesignHierarchy action 
 */
public class VlogRenameAcrossDesignHierarchyRefactorAction extends VlogRenameRefactorAction{

	/**
	 * Constructor
	 * @param bundle  the resource bundle
	 * @param prefix  the prefix for getting messages from the bundle
	 * @param editor  the DVTEditor
	 */
	public VlogRenameAcrossDesignHierarchyRefactorAction(final ResourceBundle bundle, final String prefix,
			final DVTEditor editor) {
		super(bundle, prefix, editor);
		
		setText("Rename Port Across the Design Hierarchy");
	}
	
	@Override
	protected DVTRenameDelegate getRefactorDelegate(final DVTRenameRefactorInfo refactorInfo){
		return new VlogRenameAcrossDesignHierarchyDelegate(refactorInfo);
	}
	
	@Override
	public DVTRenamePreferencesPage getPage(DVTRenameRefactorInfo refactorInfo) {
		return new DVTRenameAcrossDesignHierarchyPreferencesPage("Rename Refactoring Across Design Hierarchy Preferences Page", refactorInfo);
	}
	
	/**
	 * Get the PortOrSignalEnum for the element 
	 * @param refactorInfo
	 * @return
	 */
	public PortSignalEnum getPortSignalEnum(final DVTRenameRefactorInfo refactorInfo){
		return RfSearchUtils.getPortOrSignalEnum(refactorInfo.getElement(), refactorInfo.getProject());
	}

	/**
	 * Warn user that the selected element is neither a port nor a signal
	 */
	public void popNoPortOrSignalElement() {
		// No dialog is shown in test mode.
		if (TestHelper.isTestMode()) {
			return;
		}
		//warn user
		RfGUIReferencesUtils.popUpUnsupportedOperation("The operation is not allowed on the current selection. Please select a port or a signal.");
	}

	/**
	 * @param refactorInfo
	 * @return  does the element has any port connections?
	 */
	public boolean hasPortConnections(final DVTRenameRefactorInfo refactorInfo) {
		return RfSearchUtils.hasPortConnections(refactorInfo.getElement(), refactorInfo.getProject());
	}

	/**
	 * Pop up warning unconnected port signal and let user decide whether to continue
	 * @param portSignalEnum
	 * 
	 * @return  true if the operation should continue
	 */
	public boolean popUnconnectedPortSignalWarning(final PortSignalEnum portSignalEnum) {
		// In test mode the warning is skipped and false is returned, so an unconnected port or
		// signal is never renamed locally in tests.
		if (TestHelper.isTestMode()) {
			return false;
		}
		return RfGUIReferencesUtils.continueRenameAcrossHierarchyOperation("Signal not connected",
				"The selected {0} is not connected outside this module.\nDo you want to proceed with a local rename?",
				portSignalEnum.toString());
		
	}
	
	@Override
	protected DVTRenameRefactorInfo getRefactorinfo(final ITextEditor textEditor, final IDocument document, final int offset ) {
			
		try {
			
			//get the file resource in order to find the project and thus project manger
			final IResource resouce = (IResource) textEditor.getAdapter(IResource.class);
			if (resouce == null) {
				return null;
			}
			final IProject project = resouce.getProject();
			if (project == null) {
				return null;
			}
			final RfProject rfProject = RfManager.getInstance().getRfProject(project);
			if (rfProject == null) {
				return null;
			}	
			
			final RfWNamedElementAndScope namedElementAndScope = RfUtils.getNamedElementAndScope(rfProject, textEditor, document, offset);
			if (namedElementAndScope == null) {
				return null;
			}
			//check if it is a binding
			IRfNamedElement namedElement = namedElementAndScope.getIRfNamedElement();
			
			//check if it's a macro, could have been missed because an incomplete resolution because of scopes
			if (namedElement == null) {
				final ParserPath parserPath = DVTFileUtils.getInstance().toParserPath(resouce);
				if (parserPath == null) {
					return null;
				}
				// If the element at the cursor did not resolve, it is retried as a macro, because
				// scope resolution can be incomplete. A resource with no parser path ends the
				// lookup with null.
				namedElement = RfBatchUtils.getMacroAt(rfProject, parserPath, document, offset);
				
			}
			if (namedElement == null) {
				return null;
			}
			
			namedElementAndScope.setNamedElement(namedElement);
			
			// Unlike the plain rename, the result is always the across-hierarchy info type, and
			// enum range elements are not redirected to their parent declaration.
			return new VlogRenameADHRefactorInfo(project, namedElementAndScope, textEditor);
			
		} catch (Exception e) {//catch all exceptions that might occur for any reason so the action won't break
			DVTLogger.INSTANCE.logError(e);			
		}
		
		return null;
	}
	
	public boolean isValidElementForRefactoringOperation(final DVTRenameRefactorInfo refactorInfo) {
		
		//check if it is a port or a signal
		final PortSignalEnum portOrSignalEnum = getPortSignalEnum(refactorInfo);
		// Anything that is not a port or signal is rejected with a warning before connections are
		// checked.
		final boolean isPortOrSignal = portOrSignalEnum.matches();
		
		if(!isPortOrSignal){
			//show pop up warning that no port/signal is selected
			popNoPortOrSignalElement();
			return false;
		}
		
		boolean shouldContinue = true;
		
		//see if it has connections to something outside the design. if not pop up a warning
		if(!hasPortConnections(refactorInfo)){
			
			shouldContinue = popUnconnectedPortSignalWarning(portOrSignalEnum);
	
		}

		return shouldContinue;
	
	}
		

	/**
	 * Stores the design instances of the selected element together with the new name, for use by
	 * the across-hierarchy rename.
	 */
	public void setInfoForRenameOperation(final DVTRenameRefactorInfo refactorInfo, final DVTEditor dvtEditor) {
		
		
		refactorInfo.setRenameADHInfo(
				new RenameAcrossHierarchyInfo(
				    RfGUIReferencesUtils.getDesignInstances(dvtEditor, refactorInfo.getScope(), refactorInfo.getElement()),
				    refactorInfo.getSearchText(), refactorInfo.getElement()));
	}
	
	public void testSetInfoForRenameOperation(final DVTRenameRefactorInfo refactorInfo, final DVTEditor dvtEditor) {

		// Design instances come from getRefactoringInfo(), not the refactorInfo argument. If the
		// helper returns null, no across-hierarchy info is set.
		final List<IRfNamedElement> testGetDesignInstances = RfGUIReferencesUtils.testGetDesignInstances(dvtEditor, getRefactoringInfo());
		if(testGetDesignInstances == null){
			return;
		}
		refactorInfo.setRenameADHInfo(
				new RenameAcrossHierarchyInfo(
				    testGetDesignInstances,
				    refactorInfo.getSearchText(), refactorInfo.getElement()));
	}

	public boolean alreadyAnExistingRefactoringSessionInProgress(final DVTRenameWizard wizard) {
		
		wizard.setWindowTitle("Rename Port Across the Design Hierarchy");
		
		//check if there is an already started refactoring
		if(RfGUIReferencesUtils.checkAndCancelActiveRADHSession()){
			return false;
		}
		
		return true;
	}

}
