/*
 * Builds a two-column grid holding a label and a text field prefilled from the shared input's
 * newName. Every edit is copied back into that object, so the processor reads the latest value
 * when it builds the change.
 */
package ro.evvono.vlogdt.ui.refactor.renamehierarchy;

import org.eclipse.ltk.ui.refactoring.UserInputWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class RefactorRenameHierachyWizardPage extends UserInputWizardPage {

	Text fNewName;
	RefactorRenameHierachyUserInput userInput;

	public RefactorRenameHierachyWizardPage(String name, RefactorRenameHierachyUserInput userInput) {
		super(name);
		this.userInput = userInput;
	}

	@Override
	public void createControl(Composite parent) {

		Composite result= new Composite(parent, SWT.NONE);
		setControl(result);
		GridLayout layout= new GridLayout(2, false);
		result.setLayout(layout);

		Label label= new Label(result, SWT.NONE);
		label.setText("New Port Name in Hierarchy:");
		label.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));

		fNewName= new Text(result, SWT.BORDER);
		fNewName.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		fNewName.setText(userInput.newName);
		fNewName.addModifyListener(new ModifyListener(){
			@Override
			public void modifyText(ModifyEvent e) {
				updateAndValidate();
			}});
	}

	private void updateAndValidate() {
		// Trimming keeps leading and trailing spaces out of the processor. For example, typing "
		// clk_n " stores "clk_n", and a blank field stores an empty string.
		userInput.newName=fNewName.getText().trim();
	}

}
