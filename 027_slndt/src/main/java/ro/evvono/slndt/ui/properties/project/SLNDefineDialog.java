package ro.evvono.slndt.ui.properties.project;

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
 * This class represents a dialog used to introduce/edit define variables.<br>
 * The define variable is returned as a key/value pair separated by "=". If no value exists, only the key is returned
 */

public class SLNDefineDialog extends Dialog {
	/**
	 * The "name" part of the define variable
	 */
	private String fDefineNameText;

	/**
	 * The "value" part of the define variable
	 */
	private String fDefineValueText;

	/**
	 * Creates a new define dialog
	 * 
	 * @param shell
	 *          - the shell to be used
	 */
	protected SLNDefineDialog(Shell shell) {
		super(shell);
	}

	@Override
	public void create() {
		super.create();
		// The title is set after super.create(), because the shell does not exist before it.
		getShell().setText("Define");
	}

	/**
	 * This method is overriden in order to create the contents(the controls) of the dialog
	 * 
	 * The define variable dialog contains two text boxes: <br>
	 * - "Name:" for the "Name" part of the variable and <br>
	 * - "Value:" for the "Value" part of the variable
	 */
	@Override
	protected Control createContents(Composite parent) {
		// The fields are filled only by modify listeners, so they keep their last values after the
		// widgets are disposed. getDefineVariable can therefore be called after the dialog closes.
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Label title = new Label(composite, SWT.NONE);
		title.setText("Name:");
		final Text defineName = new Text(composite, SWT.BORDER);
		defineName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		defineName.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				fDefineNameText = defineName.getText();
			}
		});
		title = new Label(composite, SWT.NONE);
		title.setText("Value:");
		final Text defineValue = new Text(composite, SWT.BORDER);
		defineValue.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		defineValue.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				fDefineValueText = defineValue.getText();
			}
		});
		Dialog.applyDialogFont(parent);
		// The button bar is added inside the same composite, below the two rows, after the font is
		// applied to the name and value controls.
		return super.createContents(composite);
	}

	/**
	 * 
	 * @return the Define Variable introduced by the user or <code>null</code> if no name was set for the variable
	 */
	protected String getDefineVariable() {
		// Returns null until the name field has been modified at least once, because the field
		// stays null until then. A name cleared back to empty yields "" rather than null.
		String defineAddedVariable = null;
		if (fDefineNameText == null)
			return null;
		// An empty or blank value drops the "=" and returns the name as stored. Only a non-blank
		// value trims both parts, so "A " with value " 1" gives "A=1".
		if (fDefineValueText == null || fDefineValueText.trim().length() == 0)
			defineAddedVariable = fDefineNameText;
		else
			defineAddedVariable = (fDefineNameText.trim() + "=" + fDefineValueText.trim());
		return defineAddedVariable;
	}
}
