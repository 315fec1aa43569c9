package ro.evvono.vhdldt.ui.editor.actions;

import java.util.List;
import java.util.ResourceBundle;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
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
import ro.evvono.vhdldt.model.reflection.util.RfUtils;
import ro.evvono.vhdldt.model.reflection.util.RfWNamedElementAndScope;
import ro.evvono.vhdldt.ui.refactor.rename.VhdlRenameADHRefactorInfo;
import ro.evvono.vhdldt.ui.refactor.rename.VhdlRenameAcrossDesignHierarchyDelegate;

/**
 * RENAME Across the DESIGN HIERARCHY refactoring operation for VHDL<br>
 * <br>
 */
public class VhdlRenameAcrossDesignHierarchyRefactorAction extends
		VhdlRenameRefactorAction {

	/**
	 * Basic constructor for VHDL RENAME Across The DESIGN HIERARCHY operation
	 * 
	 * @param bundle
	 * @param prefix
	 * @param editor
	 */
	public VhdlRenameAcrossDesignHierarchyRefactorAction(ResourceBundle bundle,
			String prefix, DVTEditor editor) {
		super(bundle, prefix, editor);
		setText("Rename Port Across the Design Hierarchy");
	}

	/**
	 * Returns a {@link VhdlRenameAcrossDesignHierarchyDelegate}, which serves
	 * as a refactoring instance for RADH
	 * 
	 * @param refactorInfo
	 * @return the {@link VhdlRenameAcrossDesignHierarchyDelegate}
	 */
	protected DVTRenameDelegate getRefactorDelegate(
			DVTRenameRefactorInfo refactorInfo) {
		return new VhdlRenameAcrossDesignHierarchyDelegate(refactorInfo);
	}

	/**
	 * Returns a {@link DVTRenameAcrossDesignHierarchyPreferencesPage} to show
	 * in {@link DVTRenameWizard}
	 * 
	 * @param refactorInfo
	 *            the {@link DVTRenameRefactorInfo}
	 * @return the {@link DVTRenamePreferencesPage}
	 */
	public DVTRenamePreferencesPage getPage(DVTRenameRefactorInfo refactorInfo) {
		return new DVTRenameAcrossDesignHierarchyPreferencesPage(
				"Rename Refactoring Across Design Hierarchy Preferences Page", //$NON-NLS-1$
				refactorInfo);
	}

	/**
	 * Returns the {@link PortSignalEnum} which determines if the element that
	 * triggers this operation is a PORT or a SIGNAL
	 * 
	 * @param refactorInfo
	 * @return {@link PortSignalEnum}
	 */
	public PortSignalEnum getPortSignalEnum(DVTRenameRefactorInfo refactorInfo) {
		return RfSearchUtils.getPortOrSignalEnum(refactorInfo.getElement(),
				refactorInfo.getProject());
	}

	/**
	 * This method is invoked from
	 * {@link VhdlRenameAcrossDesignHierarchyRefactorAction #isValidElementForRefactoringOperation(DVTRenameRefactorInfo)}
	 * when a pop-up to inform a user that the element taken from editor is not
	 * a port neither a signal must appear<br>
	 * <br>
	 * In <b>test mode</b> no pop-up is shown.
	 */
	public void popNoPortOrSignalElement() {
		if (TestHelper.isTestMode()) {
			return;
		}

		RfGUIReferencesUtils
				.popUpUnsupportedOperation("The operation is not allowed on the current selection. Please select a port or a signal.");
	}

	/**
	 * Checks for connections of the given element (port or signal)
	 * 
	 * @param refactorInfo
	 *            the {@link DVTRenameRefactorInfo}
	 * 
	 * @return true if the given port or signal have connections, false
	 *         otherwise
	 */
	public boolean hasPortConnections(DVTRenameRefactorInfo refactorInfo) {
		return RfSearchUtils.hasPortConnections(refactorInfo.getElement(),
				refactorInfo.getProject());
	}

	/**
	 * This method is invoked from RADH Rename Action when the selected port is
	 * not connected to an instance in order to notify the user and to ask him
	 * whether to continue the action or to stop it. If the method is invoked in
	 * test mode, a dialog will not be shown and the value returned will be
	 * false
	 * 
	 * @param signalEnum
	 * @return true if the user chooses to continue with the rename
	 */
	public boolean popUnconnectedPortSignalWarning(PortSignalEnum signalEnum) {
		if (TestHelper.isTestMode()) {
			return false;
		}

		return RfGUIReferencesUtils
				.continueRenameAcrossHierarchyOperation(
						"Signal not connected",
						"The selected {0} is not connected outside this module.\nDo you want to proceed with a local rename?",
						signalEnum.toString());
	}

	/**
	 * Creates a {@link VhdlRenameADHRefactorInfo} instance and returns it
	 */
	protected DVTRenameRefactorInfo getRefactorinfo(ITextEditor textEditor,
			IDocument document, int offset) {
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

			return new VhdlRenameADHRefactorInfo(project, rfElement, textEditor);
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
		return null;
	}

	public boolean isValidElementForRefactoringOperation(
			DVTRenameRefactorInfo refactorInfo) {
		// A selection that is neither a port nor a signal is rejected before any connection search
		// runs.
		PortSignalEnum signalOrPort = getPortSignalEnum(refactorInfo);
		boolean matches = signalOrPort.matches();
		if (!matches) {
			popNoPortOrSignalElement();
			return false;
		}

		// Despite the variable name, true here means connections were found and the rename
		// proceeds across the hierarchy.
		boolean portOrSignalWithoutConnections = hasPortConnections(refactorInfo);
		if (!portOrSignalWithoutConnections) {
			// With no connections the result is the user's answer to a local-rename prompt; in
			// test mode this is always false, so tests never fall back to a local rename.
			return popUnconnectedPortSignalWarning(signalOrPort);
		}

		return true;
	}

	/**
	 * Invoked whenever a RADH operation is invoked or a node element is tried
	 * to selected and only one RADH can be executed at a time. The default
	 * implementation asks {@link RfGUIReferencesUtils} to check if another
	 * RADH operation is running and if so, to notify the user by advertising
	 * him the current rename operation. Implementations can ignore the check
	 * and, if a refactoring session is already running, continue with the user
	 * selection. This check is specific for the running instance and does not
	 * represent a global VETO for the entire DVT <br>
	 * <br>
	 * 
	 * @param wizard
	 *            the {@link DVTRenameWizard} that will process the action
	 */
	public boolean alreadyAnExistingRefactoringSessionInProgress(
			DVTRenameWizard wizard) {
		// The title is set before the session check so the wizard shows the right title whichever
		// way the check goes.
		wizard.setWindowTitle("Rename Port Across the Design Hierarchy");
		// Returns true when an active session exists and was not cancelled; true stops this action
		// from starting another session.
		return !RfGUIReferencesUtils.checkAndCancelActiveRADHSession();
	}

	/**
	 * WARNING: this method should not be used in production!! It is extracted
	 * from
	 * {@link VhdlRenameAcrossDesignHierarchyRefactorAction#setInfoForRenameOperation}
	 * It is used only for testing !<br>
	 * <br>
	 * It sets the refactoring info for the current running Rename Across
	 * Hierarchy Refactoring Wizard
	 * 
	 * @param info
	 *            a {@link DVTRenameRefactorInfo} instance
	 */
	public void testSetInfoForRenameOperation(DVTRenameRefactorInfo info,
			DVTEditor editor) {

		// Instances come from the stored refactoring info, not from the info argument, while the
		// new name and element below come from the argument.
		List<IRfNamedElement> ds = RfGUIReferencesUtils.testGetDesignInstances(
				editor, getRefactoringInfo());
		// A null instance list leaves the info unchanged, so no rename-across-hierarchy data is
		// attached.
		if (ds == null) {
			return;
		}

		/* Send the refactoring info to the user interface */
		info.setRenameADHInfo(new RenameAcrossHierarchyInfo(ds, info
				.getSearchText(), info.getElement()));
	}

	/**
	 * This method is used to set the refactoring info for the RADH action
	 */
	public void setInfoForRenameOperation(DVTRenameRefactorInfo info,
			DVTEditor editor) {

		/* First get all the instances for the element selected */
		List<IRfNamedElement> ds = RfGUIReferencesUtils.getDesignInstances(
				editor, info.getScope(), info.getElement());

		/* Send the refactoring info to the user interface */
		info.setRenameADHInfo(new RenameAcrossHierarchyInfo(ds, info
				.getSearchText(), info.getElement()));
	}
}
