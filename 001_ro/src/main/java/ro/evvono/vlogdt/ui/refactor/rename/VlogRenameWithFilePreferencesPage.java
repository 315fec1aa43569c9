/*
 * Rename dialog page that adds a file-name section below the base controls. The section switches
 * between an "Update file name" checkbox and an info panel with an optional styled details box.
 * The constructor needs the shared rename-with-file info: the checkbox writes to it, and the name
 * checks read from it. fillInWithOtherButtons creates all three controls hidden and then hands
 * over to the base page. onQuickNameCheckFail and onJobStart later reveal one mode, and each
 * reveal repacks the shell and recenters it on its earlier position.
 */
package ro.evvono.vlogdt.ui.refactor.rename;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.ltk.internal.ui.refactoring.RefactoringPluginImages;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.refactor.rename.DVTRenamePreferencesPage;
import ro.evvono.dvt.ui.utils.DVTColorUtil;
import ro.evvono.vlogdt.ui.refactor.renamefile.VlogRenameFilePreferencesPage;
import ro.evvono.vlogdt.ui.refactor.renamefile.VlogRenameFileStyledStatus;

/**
 * @see DVTRenamePreferencesPage  
 */

public class VlogRenameWithFilePreferencesPage extends DVTRenamePreferencesPage
{
	private static final String RENAME_FILE_LABEL = "Update file name";
	private static final String INFO_TEXT_FORMAT = "Unable to update file name: %s";
	
	private Composite parentComposite;
	private Button renameFileCheckbox;
	private Composite infoComposite;
	private Label infoImage;
	private Label infoText;
	private StyledText extraInfoBox;
	private VlogRenameWithFileInfo infoWrapper;
	
	public VlogRenameWithFilePreferencesPage(String name, VlogRenameWithFileInfo infoWrapper, DVTEditor dvtEditor)
	{
		super(name, infoWrapper, dvtEditor);

		// Null is rejected because every toggle and check below reads this info.
		if (infoWrapper == null)
		{
			throw new IllegalArgumentException();
		}
		
		this.infoWrapper = infoWrapper;
	}
	
	@Override
    public void fillInWithOtherButtons(Composite parentComposite) {
		// Stored first because the create and resize helpers all use it.
		this.parentComposite = parentComposite; 
		
		// Creation order fixes their order among parentComposite's children, ahead of whatever the
		// base page adds in super.
		createExtraInfoBox();
		createCheckBox();
		createInfo();
		centerShell();
		
		// initial state
		manageControl(extraInfoBox, false);
		manageControl(infoComposite, false);
		manageControl(renameFileCheckbox, false);
		
		super.fillInWithOtherButtons(parentComposite);
    }

	private void createCheckBox() {
		// renameFileCheckbox
		
		renameFileCheckbox = new Button(parentComposite, SWT.CHECK);
		renameFileCheckbox.setText(RENAME_FILE_LABEL);
		renameFileCheckbox.addSelectionListener(new SelectionListener() { 
			public void widgetDefaultSelected(SelectionEvent e) { widgetSelected(e); }
			public void widgetSelected(SelectionEvent e) { 
				// The choice is written to the shared info before revalidating, so the new check
				// sees it.
				infoWrapper.setCheckboxSelected(renameFileCheckbox.getSelection());
				// check again
				updateAndValidate(); 
			}
		});
		renameFileCheckbox.setSelection(true);
		
		GridDataFactory.fillDefaults().applyTo(renameFileCheckbox);
	}

	private void createInfo() {
		// infoComposite
		
		infoComposite = new Composite(parentComposite, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(infoComposite);
		GridDataFactory.fillDefaults().applyTo(infoComposite);
		
		// infoImage
		
		infoImage = new Label(infoComposite, SWT.NONE);
		// this image has the right background
		infoImage.setImage(RefactoringPluginImages.get("org.eclipse.ltk.ui.refactoringinfo_obj.png"));
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).hint(infoImage.computeSize(SWT.DEFAULT, SWT.DEFAULT)).applyTo(infoImage);
		
		// infoText
		
		infoText = new Label(infoComposite, SWT.WRAP);
		// The height hint is measured while the label is still empty, and the width is left free
		// so SWT.WRAP can wrap.
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).hint(SWT.DEFAULT, infoText.computeSize(SWT.DEFAULT, SWT.DEFAULT).y).applyTo(infoText);
	}

	private void createExtraInfoBox() {
		extraInfoBox = new StyledText(parentComposite, SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
		DVTColorUtil.INSTANCE.setBackground(extraInfoBox, JFaceResources.getColorRegistry().get("ro.evvono.dvt.ui.filter.backgroundColor"), true);
		// hide scrollbar, looks awkward
		extraInfoBox.getVerticalBar().setVisible(false);
		// Spans both grid columns and grabs space in both directions, so it takes any extra room
		// in the shell.
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).span(2, 1).applyTo(extraInfoBox);
	}

	private void showCheckbox() {
		// The size is captured before any visibility change so that resizeShell can recenter
		// around it.
		Point oldSize = getShell().getSize();
		
		// hide other stuff
		manageControl(extraInfoBox, false);
		manageControl(infoComposite, false);
		// show checkbox
		manageControl(renameFileCheckbox, true);
		
		resizeShell(oldSize);
	}

	private void showInfo(VlogRenameFileStyledStatus status) {
		Point oldSize = getShell().getSize();
		
		// info text
		
		infoText.setText(String.format(INFO_TEXT_FORMAT, status.getMessage()));
		
		// show infoComposite
		manageControl(infoComposite, true);
		// hide checkbox
		manageControl(renameFileCheckbox, false);
		
		// extra info box

		String additionalInfo = status.getAdditionalInfo();
		// The details box is shown only when details exist; otherwise it is excluded, so text from
		// an earlier status does not stay visible.
		if (!additionalInfo.isEmpty()) {
			extraInfoBox.setText(additionalInfo);
			extraInfoBox.setStyleRanges(status.getStyledRanges());
			manageControl(extraInfoBox, true);
		} else {
			manageControl(extraInfoBox, false);
		}
		
		resizeShell(oldSize);
	}

	private void manageControl(Control control, boolean visible) {
		control.setVisible(visible);
		// hidden controls are excluded from the layout
		((GridData)control.getLayoutData()).exclude = !visible;
	}
	
	private void resizeShell(Point oldSize) {
		// resize
		
		// hide the sash form during pack() so it does not change the layout
		final SashForm sashForm = findSashForm(parentComposite.getParent());
		if (sashForm != null) {
			manageControl(sashForm, false);
		}
        getShell().pack(true);
        parentComposite.layout(true);
        if (sashForm != null) {
			manageControl(sashForm, true);
		}
        // pack() has shrunk the shell to its preferred size, and that size becomes the minimum so
        // the user cannot shrink it below the visible controls.
        Point newSize = getShell().getSize();
        // keep the packed size as minimum
		getShell().setMinimumSize(newSize);
        
		// position wise
		
        // center the shell around where it was
        final int xDisplacement = (oldSize.x - newSize.x) / 2;
        final int yDisplacement = (oldSize.y - newSize.y) / 2;

        // center around old
        Point currentLocation = getShell().getLocation();
		int x = currentLocation.x + xDisplacement;
        int y = currentLocation.y + yDisplacement;
        
		getShell().setLocation(x, y);
	}
	
	/** returns null if not found */
	private SashForm findSashForm(Composite currentComposite) {
		// Depth-first search that checks the composite itself, then recurses into child composites
		// and returns the first SashForm found.
		if (currentComposite == null) {
			return null;
		}
        if (currentComposite instanceof SashForm) {
			return (SashForm)currentComposite;
		}
        for (Control child : currentComposite.getChildren()) {
			if (child instanceof Composite) {
				SashForm possibleSash = findSashForm((Composite)child);
				if (possibleSash != null) {
					return possibleSash;
				}
			}
		}
		return null;
	}

	private void centerShell() {
		// Centers the shell on the primary monitor; for a monitor at x 0 with width 1920 and a
		// shell 600 wide, x = 0 + (1920 - 600) / 2 = 660.
		Rectangle bounds = getShell().getDisplay().getPrimaryMonitor().getBounds();
		Rectangle size = getShell().getBounds();
		int x = bounds.x + (bounds.width - size.width) / 2;
		int y = bounds.y + (bounds.height - size.height) / 2;
		getShell().setLocation(x, y);
	}
	
	/** overridden */
	@Override
	protected IStatus checkNewName() {
		IStatus status = super.checkNewName();
		
		// Once the base check passes and the info asks for validation, the file-rename warnings
		// replace the OK status; a failing base status is returned unchanged.
		if (status.isOK() && infoWrapper.shouldPerformValidations()) {
			return VlogRenameFilePreferencesPage.checkForWarnings(infoWrapper.getFileInfo(), null);
		}
		
		return status;
	}
	
	protected void onQuickNameCheckFail() {
		// checkbox situation
		if (infoWrapper.isCheckboxAvailable())	{
			showCheckbox();
			return;
		}
		
		// fail situation
		IStatus renameFileInitialStatus = infoWrapper.getFileInfo().getStatus();
		if (!renameFileInitialStatus.isOK()) {
			showInfo(new VlogRenameFileStyledStatus(renameFileInitialStatus.getSeverity(), renameFileInitialStatus.getMessage()));
		}
	}
	
	protected void onJobStart() {
		// A null result means there is nothing to show, so the current UI stays as it is.
		final VlogRenameFileStyledStatus status = infoWrapper.computeNameValidation();
		if (status == null) {
			return;
		}
		
		// put back in UI thread
		Display.getDefault().syncExec(()->{
			if (status.isOK()) {
				showCheckbox();
			} else {
				showInfo(status);
			}
		});
	}

}
