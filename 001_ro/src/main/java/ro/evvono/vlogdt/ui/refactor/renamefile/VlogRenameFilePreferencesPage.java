package ro.evvono.vlogdt.ui.refactor.renamefile;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.ltk.ui.refactoring.RefactoringWizard;
import org.eclipse.ltk.ui.refactoring.UserInputWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.progress.UIJob;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.Invocation;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.utils.DVTColorUtil;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.DVTUtilsCommon;

/**
 * A representation of a rename file preferences wizard page.
 *
 */
public class VlogRenameFilePreferencesPage extends UserInputWizardPage {

	/**
	 * Page title
	 */
	private static final String TITLE = "Rename File Preferences Page";

	/**
	 * The caption used to mark the beginning of the refactoring.
	 */
	private static final String STARTING_POINT_LABEL_FORMAT = "Rename File %s";

	/**
	 * Error message used when a file with the same name is found inside an incdir.
	 */
	public static final String CONFLICTING_INCDIR_FILE_NAME_ERROR = "A file with this name is already included in an incdir.";

	/**
	 * Warning message used when the project has multiple build configurations.
	 */
	public static final String MULTIPLE_BUILD_CONFIGS_WARNING = "Multiple build configurations found. Only the active configuration will be modified.";

	/**
	 * Error message used when we try to rename a file to a name of an already
	 * exiting file - from the same folder
	 */
	public static final String EXISTING_FILE_ERROR = "A resource with that name already exists.";

	/**
	 * Error message used when the new name is not a valid file name
	 */
	public static final String INVALID_NAME_ERROR = "Invalid file name.";

	/**
	 * Regular expression to check the validity of a file name
	 */
	private static final Pattern INVALID_FILE_NAME_PATTERN = Pattern
			.compile(".*[ :/'\"\\\\].*", Pattern.DOTALL);

	/**
	 * the number of pixels to use as a horizontal width hint for the extra info
	 * box.
	 */
	private static final int EXTRA_INFO_BOX_HINT_X = 1000;

	/**
	 * The number of lines to display when activating the extra info box.
	 */
	private static final int EXTRA_INFO_BOX_HINT_Y_LINES = 4;

	/**
	 * To do a refactor operation like rename you need to change something so we need a {@link VlogRenameFileInfo}
	 * data structure. This is populated by the user before starting the page.
	 */
	private VlogRenameFileInfo info;

	/**
	 * The box with the new name.
	 */
	private Text textBox;

	/**
	 * This box is shown only when additional information is needed.
	 */
	private StyledText extraInfoBox;

	/**
	 * The job used to check the validity of the name
	 */
	private RenameCheckJob renameCheckJob = new RenameCheckJob();

	/**
	 * The family used to identify the rename jobs
	 */
	private Object FAMILY_RENAME = new Object();

	/**
	 * Simple constructor
	 * 
	 * @param info
	 *            See {@link #info}
	 */
	public VlogRenameFilePreferencesPage(VlogRenameFileInfo info) {
		super(TITLE);

		this.info = info;
	}

	@Override
	public void createControl(Composite parent) {
		/*
		 * First we need the top-level composite that accepts everything we
		 * shove into the wizard page.
		 */
		Composite composite = new Composite(parent, SWT.NONE);
		{
			composite.setLayout(new GridLayout());

			Composite mainComposite = new Composite(composite, SWT.NONE);
			mainComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

			mainComposite.setLayout(new GridLayout(2, false));
			fillInRenameStartingPointLabel(mainComposite);

			Label replaceLabel = new Label(mainComposite, SWT.NONE);
			replaceLabel.setText("New name: ");
			GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).grab(false, false).applyTo(replaceLabel);

			textBox = new Text(mainComposite, SWT.BORDER);
			textBox.setText(info.getFileName());
			GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(textBox);
			textBox.selectAll();
			textBox.setFocus();
			// Every keystroke cancels the pending check job and restarts validation, so only the
			// last edit's job runs to completion.
			textBox.addModifyListener(e -> updateAndValidate());

			/*
			 * And now the extra information box at the bottom. This is
			 * initially hidden and only shown when the checks indicate it's
			 * necessary.
			 */
			extraInfoBox = new StyledText(mainComposite,
					SWT.READ_ONLY | SWT.WRAP | SWT.BORDER | SWT.V_SCROLL);

			DVTColorUtil.INSTANCE.setBackground(extraInfoBox,
					JFaceResources.getColorRegistry().get("ro.evvono.dvt.ui.filter.backgroundColor"), true);

			GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).span(2, 1).applyTo(extraInfoBox);
			// The box starts hidden and without a resize, since the shell is not yet laid out at
			// creation time.
			showExtraInfoBox(false, false, false, false);

			/*
			 * Do last minute adjustments and prepare the page for displaying.
			 */
			centerShell();
			// The control must be set before updateAndValidate, which may resize the shell and
			// read the layout data.
			setControl(composite);
			updateAndValidate();
		}
	}

	/**
	 * Prints the label that indicates the starting point of the refactoring
	 * operation (the old name of the file).
	 * 
	 * @param mainComposite
	 *            the composite for the main contents of the page.
	 */
	private void fillInRenameStartingPointLabel(Composite mainComposite) {
		Label oldNameLabel = new Label(mainComposite, SWT.NONE);
		GridData oldNameLabelGD = new GridData(SWT.FILL, SWT.TOP, true, true);
		oldNameLabelGD.horizontalSpan = 2;
		oldNameLabel.setLayoutData(oldNameLabelGD);
		oldNameLabel.setText(String.format(STARTING_POINT_LABEL_FORMAT, info.getFileName()));
	}

	/**
	 * This method updates the variables inside the {@link #info} object to
	 * match the current state in the wizard page. It also validates the name
	 * and acts according to the result. Should be called any time the new name
	 * is modified.
	 */
	private void updateAndValidate() {
		/*
		 * Stop the previous check job (if it is running).
		 */
		renameCheckJob.cancel();
		/*
		 * Set up the next name.
		 */
		String currentText = textBox.getText();
		// The info object is updated before any check runs, so the processor sees the typed name
		// even when validation then fails.
		info.setNewName(currentText);
		/*
		 * Reset everything. If there is a styled additional error message
		 * waiting to be shown it will be called from the check job.
		 */
		resetMessages();
		/*
		 * So we have basic errors here - the ones that don't require any
		 * searches through the current project. If the conditions are not met
		 * we terminate the validation by setting the error and marking the page
		 * as non-complete.
		 */
		IStatus status = checkForErrors(info, currentText);
		// Empty or unchanged names stop here: the delayed job is never scheduled and the page
		// stays incomplete.
		if (!status.isOK()) {
			setError(status.getMessage());
			return;
		}
		/*
		 * There are no errors and let's offload the more complex testing to a
		 * separate job.
		 */
		renameCheckJob.schedule(300);
		/*
		 * This job also marks as complete the page when doing the checking but
		 * we can already mark it as a warning.
		 */
		AtomicBoolean forcePreview = new AtomicBoolean();
		status = checkForWarnings(info, forcePreview);

		if (!status.isOK()) {
			// The page is not marked complete here; only the check job's OK result does that, so a
			// warning alone never enables Finish.
			setWarning(status.getMessage(), forcePreview.get());
		}
	}

	/**
	 * Checks for user errors like the name not being specified or the name
	 * being the same as the old name.
	 * 
	 * @param renameFileInfo
	 *            See {@link #info}
	 * @param currentText
	 *            See {@link Text#getText()}
	 * @return a non OK {@link IStatus} if error checks have failed.
	 */
	public static IStatus checkForErrors(VlogRenameFileInfo renameFileInfo, String currentText) {
		/*
		 * Check to see that the name was specified.
		 */
		if (currentText.isEmpty()) {
			return new Status(IStatus.ERROR, "ro.evvono.dvt", "You must provide a new name.");
		}

		/*
		 * And now to see if it's the same as the previous name.
		 */
		if (currentText.equals(renameFileInfo.getFileName())) {
			return new Status(IStatus.ERROR, "ro.evvono.dvt", "New name is the same as old name.");
		}

		return Status.OK_STATUS;
	}

	/**
	 * This checks for warning conditions such as matches inside macro calls
	 * or a multiple build configuration project
	 * 
	 * @param renameFileInfo
	 *            see {@link #info}
	 * @param forcePreview
	 *            set to true if matches were found inside macro calls and the
	 *            refactoring preview needs to be forced; may be null.
	 * @return Non-OK status if a warning condition is met.
	 */
	public static IStatus checkForWarnings(VlogRenameFileInfo renameFileInfo, AtomicBoolean forcePreview) {
		/*
		 * And now we carefully collect the warnings.
		 */
		StringBuilder message = new StringBuilder();

		if (renameFileInfo.getMatchResult().hasMacroMatches()) {
			message.append("Found matches inside macro calls. It is mandatory to preview the changes.");
			if (forcePreview != null) {
				forcePreview.set(true);
			}
		}

		if (renameFileInfo.getMatchResult().hasBCMatches()) {
			if (BuildConfigManager.listBuildConfigNames(renameFileInfo.getProject()).size() > 1) {
				if (message.length() > 0) {
					message.append(System.lineSeparator());
				}

				message.append(MULTIPLE_BUILD_CONFIGS_WARNING);
			}
		}
		/*
		 * If warnings were found we return them.
		 */
		if (message.length() > 0) {
			return new Status(IStatus.WARNING, "ro.evvono.dvt", message.toString());
		}

		return Status.OK_STATUS;
	}

	/**
	 * Marks the page as having a warning but not having an error.
	 * 
	 * @param message
	 *            the warning message.
	 * @param forcePreview
	 *            if the preview of the refactoring needs to be forced.
	 */
	private void setWarning(String message, boolean forcePreview) {
		/*
		 * Force the preview of the changes if required.
		 */
		if (forcePreview) {
			((RefactoringWizard) getWizard()).setForcePreviewReview(true);
			message += " It is mandatory to preview the changes.";
		}
		/*
		 * Actually display the message.
		 */
		setMessage(message, WizardPage.WARNING);
	}

	/**
	 * Resets all messages both normal and error
	 */
	private void resetMessages() {
		setMessage(null);
		setError(null);
	}

	/**
	 * Marks this page as having an error. Explicitly hides the extra styled
	 * info box which is expected to be activated explicitly using the
	 * {@link #setStyledError(VlogRenameFileStyledStatus)} method.
	 * 
	 * @param error
	 *            the error text
	 */
	private void setError(String error) {
		setErrorMessage(error);
		setPageComplete(false);
		/*
		 * Normal errors don't need additional information.
		 */
		showExtraInfoBox(false, true, true, false);
	}

	/**
	 * This sets up a styled status for the page. Adds the additional
	 * information parsed and activated the self-growing extra status info box.
	 * To be used for complex errors that need additional information showed.
	 * 
	 * @param status
	 *            the status to set.
	 */
	private void setStyledError(VlogRenameFileStyledStatus status) {
		setError(status.getMessage());
		String additionalInfo = status.getAdditionalInfo();
		// With no additional info the box stays hidden, as setError has just hidden it.
		if (additionalInfo.isEmpty()) {
			return;
		}
		// Four or more line breaks mean the text overflows the four-line height hint, so the
		// scroll bar is shown only then.
		boolean showScrollBar = DVTStringUtil.newlinePattern.matcher(additionalInfo).results().count() >= EXTRA_INFO_BOX_HINT_Y_LINES;
		extraInfoBox.setText(additionalInfo);
		extraInfoBox.setStyleRanges(status.getStyledRanges());
		showExtraInfoBox(true, true, true, showScrollBar);
	}

	/**
	 * Activates or hides the additional info box. If activated the horizontal
	 * and vertical size modifier values are activated to try and cover the size
	 * of the text.
	 * 
	 * @param show
	 *            shows the box if true hides it otherwise.
	 * @param resize
	 *            if true the shell will be forced to resize. This is disabled
	 *            for initializing at startup.
	 * @param showScrollBar
	 *            if the scroll bar will be shown
	 * @param reposition
	 *            if the window needs to be repositioned - showing the right
	 *            margin
	 */
	private void showExtraInfoBox(boolean show, boolean resize, boolean reposition, boolean showScrollBar) {
		// The size is read before the hints change so the shell can be recentered relative to it
		// after packing.
		Point oldSize = getShell().getSize();

		((GridData) extraInfoBox.getLayoutData()).widthHint = (show ? EXTRA_INFO_BOX_HINT_X : 0);
		((GridData) extraInfoBox.getLayoutData()).heightHint = (show ? EXTRA_INFO_BOX_HINT_Y_LINES * extraInfoBox.getLineHeight()
				: 0);

		extraInfoBox.getVerticalBar().setVisible(showScrollBar);

		extraInfoBox.setVisible(show);

		if (resize) {
			extraInfoBox.getParent().layout(true);
			getShell().pack(true);
			getShell().layout(true);
			/*
			 * The shell grows only to the right and bottom. So we move it by
			 * half of the size difference to keep it centered on its previous
			 * position.
			 */
			if (reposition) {
				Point newSize = getShell().getSize();
				// Halving the size difference moves the shell back by half its growth, e.g.
				// growing from 400 to 1000 wide gives -300, which keeps the same center.
				int xDisplacement = ((oldSize.x - newSize.x) / 2);
				int yDisplacement = ((oldSize.y - newSize.y) / 2);

				Point currentLocation = getShell().getLocation();
				int xLocation = currentLocation.x + xDisplacement;
				int yLocation = currentLocation.y + yDisplacement;

				getShell().setLocation(xLocation, yLocation);
			}
		}
	}

	/**
	 * Centers the shell - based on primary monitor bounds and current size
	 */
	private void centerShell() {
		Rectangle bounds = getShell().getDisplay().getPrimaryMonitor().getBounds();
		Rectangle size = getShell().getBounds();
		// Centers on the primary monitor, e.g. 1920 wide with a 600 wide shell gives x = bounds.x
		// + 660.
		int x = bounds.x + (bounds.width - size.width) / 2;
		int y = bounds.y + (bounds.height - size.height) / 2;
		getShell().setLocation(x, y);
	}

	/**
	 * Used for unit testing to set the text of the replace by. NOT TO BE USED
	 * IN UI OR WIZARD MENU.
	 * 
	 * @param text
	 *            the text to set for the replace by
	 * @return true if successful, false otherwise.
	 */
	public boolean testSetText(String text) {
		if (textBox == null) {
			return false;
		}

		textBox.setText(text);

		return true;
	}

	/**
	 * Gets the page error, is any, used for unit testing to test the
	 * exceptional cases. NOT TO BE USED IN UI OR WIZARD MENU.
	 * 
	 * @return a string representing the error or null if no error or no error
	 *         present due to a locked state.
	 */
	public String testGetError() {
		/*
		 * Even though fetching error using {@link #getErrorMessage()} should
		 * give us the error, when the page is in a lock state the message is
		 * null. So we take the message and forward it.
		 */
		String error = getErrorMessage();
		// When the page is locked the error is null, so the plain message is returned instead;
		// this can also be a warning.
		return error != null ? error : getMessage();
	}

	/**
	 * Simulates pressing a named button found in the page. NOT TO BE USED IN
	 * UI OR WIZARD MENU.
	 * 
	 * @param buttonName
	 *            text of the button to press.
	 * @return true if successful, false otherwise (e.g. no button found with
	 *         that name).
	 */
	public boolean testPressButton(String buttonName) {
		Shell shell = getShell();
		if (shell == null) {
			return false;
		}
		// Breadth-first walk over the whole widget tree, because the wizard buttons are nested
		// inside composites.
		Queue<Object> childrenQueue = new LinkedList<>();
		childrenQueue.addAll(Arrays.asList(shell.getChildren()));
		while (!childrenQueue.isEmpty()) {
			Object child = childrenQueue.poll();
			if (child instanceof Composite) {
				Composite compositeChild = (Composite) child;
				childrenQueue.addAll(Arrays.asList(compositeChild.getChildren()));
			} else if (child instanceof Button) {
				Button button = (Button) child;
				if (button.getText().equals(buttonName)) {
					// The press is posted asynchronously so the caller is not blocked by dialogs
					// the listeners may open.
					Display.getDefault().asyncExec(() -> {
						button.notifyListeners(SWT.Selection, new Event());
					});
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The job that runs checks. This is executed whenever the new name is
	 * changed, after a short delay.
	 *
	 */
	private class RenameCheckJob extends UIJob {

		public RenameCheckJob() {
			super("RenameCheckJob");
			setSystem(true);
		}

		@Override
		public boolean belongsTo(Object family) {
			// Identity comparison: only the private FAMILY_RENAME object of this page matches, so
			// jobs of other pages are not included.
			if (family == FAMILY_RENAME) {
				return true;
			}
			return false;
		}

		@Override
		public IStatus runInUIThread(IProgressMonitor monitor) {
			try {
				/*
				 * Continue only if no other error is found.
				 */
				if (getErrorMessage() != null) {
					return Status.OK_STATUS;
				}
				/*
				 * Now the complex validation step is initiated.
				 */
				VlogRenameFileStyledStatus newNameStatus = checkNewName(monitor, info);
				/*
				 * If the styled check has failed we deal with it.
				 */
				if (!newNameStatus.isOK()) {
					setStyledError(newNameStatus);
				} else {
					// This is the only place the page becomes complete, after all conflict checks
					// have passed.
					setPageComplete(true);
				}
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			}

			return Status.OK_STATUS;
		}

	}

	/**
	 * Checks the new name for correctness and possible conflicts.
	 * 
	 * @param pm
	 *            the progress monitor used to provide cancellations.
	 * @param info
	 *            See {@link #info}
	 * @return the status of the name. This needs to be OK for the new name to
	 *         be accepted.
	 */
	public static VlogRenameFileStyledStatus checkNewName(IProgressMonitor pm, VlogRenameFileInfo info) {
		/*
		 * Check to see that there is no other file with the same name.
		 */
		if (info.getNewFile().exists()) {
			return new VlogRenameFileStyledStatus(IStatus.ERROR, EXISTING_FILE_ERROR);
		}
		/*
		 * Check the name for normal validity.
		 */
		if (INVALID_FILE_NAME_PATTERN.matcher(info.getNewName()).matches()) {
			return new VlogRenameFileStyledStatus(IStatus.ERROR, INVALID_NAME_ERROR);
		}

		IProject project = info.getProject();

		/*
		 * The set of interesting invocations for the file.
		 */
		List<Invocation> invocations = BuildConfigManager.getInvocations(project);
		/*
		 * Now to check the flattened name.
		 */
		String projectRelativeNewName = info.computeIncludePath(pm);
		for (Invocation invocation : invocations) {
			// Cancellation is polled per invocation and per incdir, since the nested loops can be
			// long when there are many include directories.
			if (pm != null && pm.isCanceled()) {
				return new VlogRenameFileStyledStatus(IStatus.CANCEL);
			}
			for (String incdir : BuildConfigManager.getIncdirPaths(project, invocation)) {
				if (pm != null && pm.isCanceled()) {
					return new VlogRenameFileStyledStatus(IStatus.CANCEL);
				}
				// The incdir is concatenated directly with the relative name, so whether there is
				// a separator depends on the incdir string itself.
				String properFileName = getProperFileName(incdir + projectRelativeNewName, info.getProject());
				File otherFile = new File(properFileName);
				// The first existing file stops the search, so only one conflict is ever reported.
				if (otherFile.exists()) {
					/*
					 * An other file with the same name was found in an incdir.
					 */
					return getConflictingIncdirFileError(projectRelativeNewName, incdir);
				}
			}
		}
		return new VlogRenameFileStyledStatus();
	}

	/**
	 * Builds a styled error whose bold captions introduce the conflicting path and the incdir
	 * where it was found.
	 */
	private static VlogRenameFileStyledStatus getConflictingIncdirFileError(String conflictingFile, String incdir) {
		return new VlogRenameFileStyledStatus(IStatus.ERROR, CONFLICTING_INCDIR_FILE_NAME_ERROR)
				.append("Conflicting file:\n\t", getBoldStyleRange()).append(conflictingFile)
				.append(System.lineSeparator()).append("Found inside incdir:\n\t", getBoldStyleRange()).append(incdir);
	}

	/**
	 * Returns a {@link StyleRange} object with bold font
	 * 
	 * @return bold style range
	 */
	private static StyleRange getBoldStyleRange() {
		StyleRange styleRange = new StyleRange();
		styleRange.fontStyle = SWT.BOLD;
		return styleRange;
	}

	/**
	 * Parses a path and returns a file path using the appropriate substitutes
	 * for that path using
	 * {@link DVTUtilsCommon#getFileSubstitute(IProject, String)}. The path is
	 * first converted to its cross platform form.
	 * 
	 * @param fileName
	 *            the file path
	 * @param project
	 *            the project to use for substitutes
	 * @return the resulting substitutable path
	 */
	private static String getProperFileName(String fileName, IProject project) {
		String crossPlatformPath = DVTUtilsCommon.INSTANCE.getCrossPlatformPath(fileName);
		return DVTUtilsCommon.INSTANCE.getFileSubstitute(project, crossPlatformPath);
	}

}
