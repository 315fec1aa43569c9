package ro.evvono.dvt.ui.refactor.rename;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ltk.ui.refactoring.UserInputWizardPage;
import org.eclipse.swt.widgets.Composite;

import ro.evvono.dvt.ui.editor.DVTEditor;

/**
 * The page of the rename wizard: holds the new name, checks it on every change and tells the
 * wizard whether it can go on. The headless program draws no page: createControl only lets the
 * subclasses add their options.
 */
public class DVTRenamePreferencesPage extends UserInputWizardPage {

	private static final String PLUGIN_ID = "ro.evvono.dvt"; //$NON-NLS-1$

	protected final DVTRenameRefactorInfo fRefactorInfo;
	protected final DVTEditor fEditor;
	protected String fNewName;

	public DVTRenamePreferencesPage(String name, DVTRenameRefactorInfo refactorInfo, DVTEditor editor) {
		super(name);
		fRefactorInfo = refactorInfo;
		fEditor = editor;
		// Starts from the current name, which checkNewName reports as a warning.
		fNewName = refactorInfo == null ? null : refactorInfo.getName();
	}

	public DVTRenameRefactorInfo getRefactorInfo() {
		return fRefactorInfo;
	}

	public DVTEditor getEditor() {
		return fEditor;
	}

	public String getNewName() {
		return fNewName;
	}

	public void setNewName(String newName) {
		fNewName = newName;
		// Every change of the name is checked at once.
		updateAndValidate();
	}

	@Override
	public void createControl(Composite parent) {
		// The options are added before the first check, so they are in place when onJobStart runs.
		fillInWithOtherButtons(parent);
		updateAndValidate();
	}

	/**
	 * Adds the options of a kind of rename below the name; the plain rename has none.
	 */
	public void fillInWithOtherButtons(Composite parentComposite) {
	}

	/**
	 * @return an error when the new name is empty, a warning when it is the old name, OK otherwise
	 */
	protected IStatus checkNewName() {
		// A name of only white space counts as empty; the name itself is kept untrimmed.
		if (fNewName == null || fNewName.trim().isEmpty()) {
			return new Status(IStatus.ERROR, PLUGIN_ID, "Enter a new name."); //$NON-NLS-1$
		}
		// The comparison is exact and case sensitive.
		if (fRefactorInfo != null && fNewName.equals(fRefactorInfo.getName())) {
			return new Status(IStatus.WARNING, PLUGIN_ID, "The new name is the current name."); //$NON-NLS-1$
		}
		return Status.OK_STATUS;
	}

	/**
	 * Checks the new name: a failed check is shown and stops the wizard; a passed one starts the
	 * longer checks of the kind of rename.
	 */
	protected void updateAndValidate() {
		IStatus status = checkNewName();
		// A warning is not OK either, so an unchanged name also keeps the page incomplete.
		if (!status.isOK()) {
			setErrorMessage(status.getMessage());
			setPageComplete(false);
			onQuickNameCheckFail();
			return;
		}
		// Clears the message of an earlier failed check.
		setErrorMessage(null);
		setPageComplete(true);
		onJobStart();
	}

	/**
	 * Called when the quick check of the new name failed.
	 */
	protected void onQuickNameCheckFail() {
	}

	/**
	 * Called when the quick check passed, to run the longer checks.
	 */
	protected void onJobStart() {
	}
}
