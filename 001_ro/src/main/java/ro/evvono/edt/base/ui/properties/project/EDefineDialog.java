/*
 * A dialog with Name and Value text fields whose text is copied into fields on every edit, so it
 * can still be read after the widgets are gone; getDefineVariable joins the two into one define
 * string.
 */
package ro.evvono.edt.base.ui.properties.project;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * This class provides a pop-up window used for the definition of compilation options
 * 
 */

public class EDefineDialog extends Dialog {

	protected EDefineDialog(Shell parentShell) {
		super(parentShell);
	}
	
	public void create() {
		super.create();
		// The shell exists only after super.create(), so the title can only be set from here.
		getShell().setText("Define");
	}
	
	/**
	 * Both stay null until the user types in the matching field.
	 */
	private String fDefineNameText;
	private String fDefineValueText;

	protected Control createContents(Composite parent) {
		Composite page = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		page.setLayout(gridLayout);
		page.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Label l = new Label(page, SWT.NONE);
		l.setText("Name:");
		final Text defineName = new Text(page, SWT.BORDER);
		defineName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		defineName.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent event) {
				fDefineNameText = defineName.getText();
			}
		});
		l = new Label(page, SWT.NONE);
		l.setText("Value:");
		final Text defineValue = new Text(page, SWT.BORDER);
		defineValue.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		defineValue.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent event) {
				fDefineValueText = defineValue.getText();
			}
		});

		// Set the dialog font as per the font settings in the UI
		Dialog.applyDialogFont(parent);
		// Passing page makes the inherited contents, buttons included, appear inside page below
		// the two fields.
		return super.createContents(page);
	}
	
	/**
	 * Returns null if the name was never edited, and the name alone if the value is blank: name "
	 * A" with value " 1 " gives "A=1", while with value "" it gives " A".
	 */
	protected String getDefineVariable() {
		if (fDefineNameText == null) return null;
		if (fDefineValueText == null || fDefineValueText.trim().length() == 0) {
			return fDefineNameText;
		}
		return fDefineNameText.trim() + "=" + fDefineValueText.trim();
	}
}
