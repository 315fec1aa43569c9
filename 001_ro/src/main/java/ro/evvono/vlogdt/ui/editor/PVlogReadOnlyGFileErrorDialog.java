/*
 * Modal error dialog shown when a generated file cannot be saved, or edited from a compare viewer,
 * while the read-only preference for generated files is on. createMessageArea renders the
 * message's anchor as a clickable Link that opens the editor preference page, and in the
 * compare-viewer case createDialogArea adds a checkbox that turns this dialog off. show builds and
 * opens it and reports whether Yes was pressed.
 */
package ro.evvono.vlogdt.ui.editor;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.dialogs.PreferencesUtil;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.vlogdt.core.VlogPlugin;

public class PVlogReadOnlyGFileErrorDialog extends MessageDialog {

	/**
	 * Selects the Edit wording in the message and whether the don't-show-again checkbox is added.
	 */
	private boolean fromCompareViewer;
	
	private static final String PREFERENCE_PAGE_ID = "ro.evvono.vlogdt.ui.preferences.EditorPage"; //$NON-NLS-1$
	private static final String DONT_SHOW_AGAIN_MESSAGE = "Don't show again"; //$NON-NLS-1$
	
	/**
	 * Private so that dialogs are built only through show; Yes sits at button index 0 and is the
	 * default button.
	 */
	private PVlogReadOnlyGFileErrorDialog(IFile file, boolean fromCompareViewer) {
		super(Utils.getActiveShell(),"Operation not supported", null, //$NON-NLS-1$
				(fromCompareViewer ? "Edit" : "Save") + " of the generated file '" + file.getName() + "' is not supported." + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				"\n\n" + "The <a href=\"link\">"+"Treat generated files as read-only"+"</a> preference is enabled. Do you want to disable it?", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				MessageDialog.ERROR, new String[] {IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL},
				0);
		this.fromCompareViewer = fromCompareViewer;
	}
	
	/**
	 * Replaces the plain message label with a Link so the anchor in the message is clickable; with
	 * no error image or no message, neither the image nor the text is created.
	 */
	@Override
	  protected Control createMessageArea(Composite composite) {
		// create image
		Image image = getErrorImage();
		if (image != null) {
			if (this.message != null) {
				imageLabel = new Label(composite, SWT.NULL);
				image.setBackground(imageLabel.getBackground());
				imageLabel.setImage(image);
				GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.BEGINNING).applyTo(imageLabel);
				Link messageLabel = new Link(composite, getMessageLabelStyle());
				messageLabel.setText(this.message);
				DVTUiUtils.setPlatformLinkColor(messageLabel);
				GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false)
				  .hint(convertHorizontalDLUsToPixels(300), SWT.DEFAULT).applyTo(messageLabel);
				messageLabel.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						// The code -1 matches neither button, so show returns false when the user
						// follows the link instead of answering.
						close();
						setReturnCode(-1);
						PreferencesUtil.createPreferenceDialogOn(getShell(), PREFERENCE_PAGE_ID, null, null).open();
					}
				});
			}
		}
		return composite;
	  } 
	
	@Override
	protected Control createDialogArea(Composite parent) {
		// Outside the compare viewer the standard dialog area is used, with no checkbox.
		if(!fromCompareViewer) {
			return super.createDialogArea(parent);
		}
		
		Composite composite = (Composite) super.createDialogArea(parent);
		Composite con = new Composite(composite, SWT.NONE);
		con.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout layout = new GridLayout(2, false);
		con.setLayout(layout);
				 
		Button checkboxButton = new Button(con, SWT.CHECK);
		checkboxButton.setText(DONT_SHOW_AGAIN_MESSAGE);
		checkboxButton.addSelectionListener(new SelectionAdapter() {
			
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				
				Button checkbox = (Button) e.getSource();
				
				if (checkbox == null)
					return;
				
				// The stored value is the inverse of the checkbox: checking it stores false for
				// the display-error preference, unchecking it stores true.
				VlogPlugin.getInstance().getPreferenceStore().setValue(
						"pvlog.compareviewer.display_err_when_edit_readonly_g_file", //$NON-NLS-1$
						!checkbox.getSelection());
			}
			
		});
		
		return composite;		
	}
	
	/**
	 * Shows a modal dialog with information regarding the read only status of the generated file.
	 * @return
	 * 		<code>true</code> if <em>Yes</em> was pressed
	 * 		<code>false</code> if <em>No</em> was pressed
	 */
	public static boolean show(IFile file, boolean fromCompareViewer) {
		
		// SWT widgets may only be created on the UI thread, where Display.getCurrent is non-null;
		// from any other thread the call is logged and treated as No.
		if(Display.getCurrent() == null) {
			DVTLogger.INSTANCE.logError("PVlogReadOnlyGFileErrorDialog.show() should never be called on a non-UI thread"); //$NON-NLS-1$
			return false;
		}
		
		// MessageDialog returns the index of the pressed button, so Yes at index 0 equals
		// Window.OK and gives true; No (1), closing the window or following the link give other
		// codes and return false.
		if (new PVlogReadOnlyGFileErrorDialog(file, fromCompareViewer).open() == Window.OK) {
			return true;
		}
		return false;
	}

}
