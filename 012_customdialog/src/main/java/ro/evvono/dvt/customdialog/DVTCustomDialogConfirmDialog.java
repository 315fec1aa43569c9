/*
 * Shows a warning with OK and Cancel whose message is drawn as an SWT Link rather than a plain
 * label, so link markup in the message can be clicked. When a snapshot file is given and exists,
 * selecting a link opens that file in an editor and closes the dialog as if Cancel had been
 * pressed.
 */
package ro.evvono.dvt.customdialog;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.Utils;

public class DVTCustomDialogConfirmDialog extends MessageDialog {

	/**
	 * Workspace file to open when a link in the message is selected; when null or missing, links
	 * do nothing.
	 */
	private IFile fSnapshotFile;
	private static final String CANNOT_LOAD_TITLE = "Cannot Load Custom Dialog Snapshots";
	
	public DVTCustomDialogConfirmDialog(Shell parentShell, String dialogMessage, IFile snapshotFile) {
		// Button index 0, "OK", is the default button.
		super(parentShell, 
			CANNOT_LOAD_TITLE, 
			null,
			dialogMessage,
			MessageDialog.WARNING,
			new String[] {"OK", "Cancel"},
			0);
		fSnapshotFile  = snapshotFile;
	}
	
	@Override
	protected Control createMessageArea(Composite composite) {
		Image image = getImage();
		// With no image or no message the message area stays empty; the WARNING kind normally
		// supplies an image.
		if (image == null || message == null) return composite;
		imageLabel = new Label(composite, SWT.NULL);
		image.setBackground(imageLabel.getBackground());
		imageLabel.setImage(image);
		GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.BEGINNING).applyTo(imageLabel);
		// A Link renders <a> tags in the message as clickable text, so the message can mark which
		// words open the snapshot file.
		Link link = new Link(composite, getMessageLabelStyle());
		link.setText(message);
		DVTUiUtils.setPlatformLinkColor(link);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false).hint(
				convertHorizontalDLUsToPixels(
					IDialogConstants.MINIMUM_MESSAGE_AREA_WIDTH
				), SWT.DEFAULT
			).applyTo(link);
		// Existence is checked once, when the message area is built, not at click time.
		if (fSnapshotFile != null && fSnapshotFile.exists()) {
			link.addSelectionListener(new SelectionAdapter(){

				@Override
				public void widgetSelected(SelectionEvent e) {
					// Opening is deferred with asyncExec so it runs after this handler returns and
					// the dialog has closed; a failure to open is only logged.
					PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
						
						@Override
						public void run() {
							try {
								IDE.openEditor(Utils.getActiveWindow().getActivePage(), fSnapshotFile);
							} catch (PartInitException e) {
								DVTLogger.INSTANCE.logError(e);
							}
						}
					});
					// cancelPressed sets the return code to Cancel, so callers see a link click
					// the same as Cancel.
					cancelPressed();
					close();
				}});
		}
		return composite;
	}
}
