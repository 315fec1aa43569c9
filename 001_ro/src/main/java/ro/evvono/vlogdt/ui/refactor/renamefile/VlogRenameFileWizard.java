/*
 * Opens and finishes a dialog-based rename refactoring for a single workspace file. open checks
 * that the project's files are in sync and builds a VlogRenameFileInfo whose status decides
 * whether the dialog appears, then runs the wizard. The wizard's processor and its single input
 * page are both built around that same info object. After a successful finish, checkFullBuild may
 * register the renamed file with the incremental notification tracker. The static test methods let
 * JUnit code create the info and wizard, open the dialog and drive the page widgets.
 */
package ro.evvono.vlogdt.ui.refactor.renamefile;

import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ltk.ui.refactoring.RefactoringWizardOpenOperation;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.model.floatingwidgets.FIncrementalNotificationTracker;
import ro.evvono.dvt.model.floatingwidgets.FIncrementalRenamedDirtyFile;
import ro.evvono.dvt.model.floatingwidgets.FNotificationDirtyReason;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.actions.RenameRefactorAction;
import ro.evvono.dvt.ui.refactor.utils.DVTRefactoringWizard;
import ro.evvono.vlogdt.model.floatingwidgets.VlogFNotificationProvider;

public class VlogRenameFileWizard extends DVTRefactoringWizard {

	private static final String DIALOG_TITLE = "Rename File Wizard";

	private VlogRenameFileInfo info;
	// wizard page
	private VlogRenameFilePreferencesPage page;

	public VlogRenameFileWizard(VlogRenameFileInfo info) {
		// The processor behind the refactoring and the page made below are built from the same
		// info instance, so both work from one shared object.
		super(new VlogRenameFileRefactoring(new VlogRenameFileProcessor(info)), DIALOG_BASED_USER_INTERFACE | PREVIEW_EXPAND_FIRST_NODE);

		this.info = info;
		this.page = new VlogRenameFilePreferencesPage(info);
	}

	/* non java-doc
	 * @see org.eclipse.ltk.ui.refactoring.RefactoringWizard#addUserInputPages()
	 */
	@Override
	protected void addUserInputPages() {
		addPage(page);
	}

	/* non java-doc
	 * @see org.eclipse.ltk.ui.refactoring.RefactoringWizard#performFinish()
	 */
	@Override
	public boolean performFinish() {
		// A false result from the base finish returns at once, so checkFullBuild runs only after
		// the base class reports success.
		if (!super.performFinish(false))
			return false;

		checkFullBuild(info);

		return true;
	}

	/**
	 * Registers a dirty resource only when the match count is between 1 and 49 inclusive. For
	 * example, 0 matches or 50 matches add nothing, while 3 matches add an entry pairing
	 * getNewFile() with getFile3(), tagged RENAME_FILE.
	 */
	public static void checkFullBuild(VlogRenameFileInfo info) {
		int matches = info.getMatchResult().getMatchCount();
		if (matches > 0 && matches < 50)
			FIncrementalNotificationTracker.INSTANCE
			.addDirtyResource(info.getProject(),
					new FIncrementalRenamedDirtyFile(info.getNewFile(), info
							.getFile3(),
							FNotificationDirtyReason.RENAME_FILE,
							VlogFNotificationProvider.getInstance()));
	}

	public static void open(IFile file) {
		try {

			// A null file returns without showing a dialog or a message.
			if (file == null)
				return;

			// check that all files are in sync
			Map<IFile, IDocument> outOfSyncFilesMap = RenameRefactorAction
					.computeOutOfSyncFilesMap(file.getProject());
			// When this returns false, open stops before any info object is built, so no rename is
			// computed.
			if (!RenameRefactorAction.ensureFilesInSync(outOfSyncFilesMap))
				return;

			// initialize wizard/refactoring error
			VlogRenameFileInfo info = new VlogRenameFileInfo(file);
			IStatus status = info.getStatus();
			// Only ERROR severity blocks the dialog, and its message is shown through the
			// workspace action's error popup. A WARNING or INFO status still opens the wizard.
			if (status.getSeverity() == IStatus.ERROR) {

				VlogRenameFileWorkspaceAction.popError(status.getMessage());
				return;
			}

			// open wizard dialog
			RefactoringWizardOpenOperation op = new RefactoringWizardOpenOperation(new VlogRenameFileWizard(info));
			// The return code of run is ignored. An InterruptedException is logged below rather
			// than passed on to the caller.
			op.run(getWorkbenchShell(), DIALOG_TITLE);

		} catch (InterruptedException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	private static Shell getWorkbenchShell() {
		// Requires an active workbench window, because the result of getActiveWorkbenchWindow() is
		// dereferenced directly.
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
	}

	/**
	 * Members from the following 'TestSection' are used by test code (JUnit)
	 * to access the wizard widgets.
	 */

	/* TestSection */

	public static VlogRenameFileInfo testCreateInfo(IFile file) {
		return new VlogRenameFileInfo(file);
	}

	public static VlogRenameFileWizard testCreateWizard(VlogRenameFileInfo info) {
		return new VlogRenameFileWizard(info);
	}

	/**
	 * Unlike open, this skips the sync check and the status check and opens whatever wizard it is
	 * given.
	 */
	public static void testOpenWizard(VlogRenameFileWizard wizard) throws InterruptedException
	{
		RefactoringWizardOpenOperation op = new RefactoringWizardOpenOperation(wizard);
		op.run(getWorkbenchShell(), DIALOG_TITLE);
	}

	/**
	 * These three delegate to the page created in the constructor.
	 */
	public boolean testSetText(String text) {
		return page.testSetText(text);
	}

	public String testGetError() {
		return page.testGetError();
	}

	public boolean testPressButton(String buttonName) {
		return page.testPressButton(buttonName);
	}
}
