/*
 * Preference page where the user sets the VRST_HOME directory, kept in the SLN plugin's preference
 * store. init must run before createContents, because the text field is filled from that store.
 * Each edit checks that a non-empty path holds env.sh; if it does not, the page is marked invalid
 * and shows an error. An empty value passes. Browse opens a directory dialog and shares the last
 * used directory through EDTFileUtils. Restore Defaults reloads the store's default, and OK writes
 * the field and saves the plugin preferences.
 */
package ro.evvono.slndt.ui.launch.preferences;

import java.io.File;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

import ro.evvono.edt.base.utils.EDTFileUtils;
import ro.evvono.slndt.core.SLNDTPlugin;

public class SpecmanPreferencesPage extends PreferencePage implements IWorkbenchPreferencePage {
	private Text fVrstHomeText;
	private Button fVrstHomeButton;

	public void init(IWorkbench workbench) {
		setPreferenceStore(SLNDTPlugin.getInstance().getPreferenceStore());
	}

	@Override
	protected Control createContents(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout compositeLayout = new GridLayout(1, false);
		composite.setLayout(compositeLayout);

		Group vrstHomeGroup = new Group(composite, SWT.SHADOW_ETCHED_IN);
		GridData vrstHomeGroupGridData = new GridData(GridData.FILL_HORIZONTAL);
		vrstHomeGroup.setLayoutData(vrstHomeGroupGridData);
		vrstHomeGroup.setText("VRST_HOME");
		GridLayout groupLayout = new GridLayout(2, false);
		vrstHomeGroup.setLayout(groupLayout);

		fVrstHomeText = new Text(vrstHomeGroup, SWT.BORDER);
		GridData directoryTextGridData = new GridData(GridData.FILL_HORIZONTAL);
		fVrstHomeText.setLayoutData(directoryTextGridData);
		fVrstHomeText.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				// Clears any earlier error first, so a value that becomes valid again removes the
				// message.
				setValid(true);
				setErrorMessage(null);

				String vrstHome = fVrstHomeText.getText();
				if (vrstHome.length() > 0) {
					// For example, /opt/vrst is accepted only if /opt/vrst/env.sh exists.
					File env = new File(vrstHome + "/env.sh");
					if (!env.exists()) {
						setErrorMessage("env.sh not found in '" + vrstHome + "'.");
						setValid(false);
					}
				}
			}
		});
		// Set after the listener is attached, so the stored value is validated as soon as the page
		// opens.
		fVrstHomeText.setText(getPreferenceStore().getString("ro.evvono.slndt.VRST_HOME"));

		fVrstHomeButton = new Button(vrstHomeGroup, SWT.PUSH);
		fVrstHomeButton.setText("Browse...");
		GridData directoryButtonGridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		fVrstHomeButton.setLayoutData(directoryButtonGridData);
		fVrstHomeButton.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				File f = new File(fVrstHomeText.getText());
				String filterPath;
				// Starts the dialog in the typed directory if it exists, otherwise in the last
				// directory EDTFileUtils remembers.
				if (f.exists()) {
					filterPath = fVrstHomeText.getText();
				} else {
					filterPath = EDTFileUtils.getInstance().getLastDirectory();
				}
				DirectoryDialog directoryDialog = new DirectoryDialog(getShell());
				directoryDialog.setFilterPath(filterPath);
				String selectedDirectory = directoryDialog.open();
				// open returns null when the dialog is cancelled, which leaves the field and the
				// last directory unchanged.
				if (selectedDirectory != null) {
					fVrstHomeText.setText(selectedDirectory);
					EDTFileUtils.getInstance().setLastDirectory(selectedDirectory);
				}
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		Label vrstHomeInfoLabel = new Label(vrstHomeGroup, SWT.NONE);
		vrstHomeInfoLabel.setText("Default (empty) means use the shell system variable.");
		GridData directoryLabelGridData = new GridData(GridData.FILL_HORIZONTAL);
		// Spans both columns of the group, so the note sits beneath the text field and the button.
		directoryLabelGridData.horizontalSpan = 2;
		vrstHomeInfoLabel.setLayoutData(directoryLabelGridData);

		return composite;
	}

	@Override
	protected void performDefaults() {
		super.performDefaults();
		fVrstHomeText.setText(getPreferenceStore().getDefaultString("ro.evvono.slndt.VRST_HOME"));
	}

	@Override
	public boolean performOk() {
		// Stores the text as typed, including an empty string, then persists the plugin's
		// preferences; the method returns true in every case.
		getPreferenceStore().setValue("ro.evvono.slndt.VRST_HOME", fVrstHomeText.getText());
		SLNDTPlugin.getInstance().savePreferences();
		return true;
	}

	@Override
	public void dispose() {
		if (fVrstHomeText != null) {
			fVrstHomeText.dispose();
		}
		if (fVrstHomeButton != null) {
			fVrstHomeButton.dispose();
		}
		super.dispose();
	}
}
