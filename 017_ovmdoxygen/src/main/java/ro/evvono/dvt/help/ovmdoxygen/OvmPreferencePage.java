/*
 * Preference page for the OVM Doxygen manual, with an "Enable this manual" check box and a radio
 * group that picks the OVM version. addContents builds the check box, a composite for the radio
 * group and a wrapping note, and createFieldEditors places the radio group inside that composite,
 * so it expects addContents to have run first. The enabled flag is kept as the string "true" or
 * "false", and any other value, including an unset one, counts as enabled. performOk saves both
 * settings and, when either one changed, flags the help index for rebuilding and shows a popup.
 */
package ro.evvono.dvt.help.ovmdoxygen;

import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import ro.evvono.dvt.DVTHelp;
import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.help.HelpPopupMessage;
import ro.evvono.dvt.help.HelpPreferencePage;

public class OvmPreferencePage extends HelpPreferencePage {

	private Composite fFieldComposite;

	private RadioGroupFieldEditor fRadioGroupFieldEditor;

	private Button fEnabledButton;

	public OvmPreferencePage() {
		super("OVM Doxygen", "ro.evvono.dvt.help.ovmdoxygen", "", "");
	}

	protected void createFieldEditors() {
		// Without a loaded license no editor is created, and performOk then has nothing to save.
		if (!DVTHelp.getHelpTest())
			return;

		// The "OVM 2.0.1" entry stores an empty value, which OvmTocProvider reads as version 201.
		fRadioGroupFieldEditor =
				new RadioGroupFieldEditor("ro.evvono.dvt.help.ovmdoxygen.version", "\n\nSelect the OVM Version:\n", 1,
						new String[][] { { "OVM 1.1", "11" }, { "OVM 2.0", "20" }, { "OVM 2.0.1", "" } },
						fFieldComposite);
		addField(fRadioGroupFieldEditor);

		// Starts the radio group greyed out when the stored flag is "false", matching the check
		// box state set in addContents.
		fRadioGroupFieldEditor.setEnabled(
				!(getPreferenceStore().getString("ro.evvono.dvt.help.ovmdoxygen.enabled").equals("false")),
				fFieldComposite);
	}

	/**
	 * Keeps the radio group's enabled state in step with the check box each time the mouse is
	 * released over it.
	 */
	public class EnableHandler extends MouseAdapter {

		public void mouseUp(@SuppressWarnings("unused") MouseEvent e) {
			fRadioGroupFieldEditor.setEnabled(fEnabledButton.getSelection(), fFieldComposite);
		}
	}

	protected void addContents(Composite parent) {
		parent.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		fEnabledButton = new Button(parent, SWT.CHECK);
		fEnabledButton.setFont(parent.getFont());
		fEnabledButton.setText("Enable this manual");
		fEnabledButton.addMouseListener(new EnableHandler());
		fEnabledButton.setSelection(
				!(getPreferenceStore().getString("ro.evvono.dvt.help.ovmdoxygen.enabled").equals("false")));

		fFieldComposite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, true);
		fFieldComposite.setLayout(layout);
		GridData layoutData = new GridData(SWT.FILL, SWT.TOP, true, false);
		fFieldComposite.setLayoutData(layoutData);
		fFieldComposite.setFont(parent.getFont());

		GridData labelData = new GridData(SWT.FILL, SWT.FILL, true, true);

		Rectangle rect = parent.getMonitor().getClientArea();
		// A quarter of the monitor's usable width, for example 480 pixels on a 1920-pixel screen,
		// so the note wraps instead of widening the page.
		labelData.widthHint = rect.width / 4;

		Label label = new Label(parent, SWT.WRAP);
		label.setText("\n\n\n"
				+ "Note: Changes will be reflected in the table of contents only after you reopen the Help Contents window.");
		label.setFont(parent.getFont());
		label.setLayoutData(labelData);
	}

	public boolean performOk() {
		boolean ret = true;

		// Null when no license was loaded; the check box was not built either, so there is nothing
		// to save.
		if (fRadioGroupFieldEditor == null) {
			return ret;
		}

		// Reads the version before and after store() so that a change of selection can be
		// detected.
		String oldVersion = DVTPlugin.getInstance().getPreferenceStore().getString("ro.evvono.dvt.help.ovmdoxygen.version");
		fRadioGroupFieldEditor.store();
		String newVersion = DVTPlugin.getInstance().getPreferenceStore().getString("ro.evvono.dvt.help.ovmdoxygen.version");

		// read the stored state before it gets overwritten below
		boolean oldEnabled = !(getPreferenceStore().getString("ro.evvono.dvt.help.ovmdoxygen.enabled").equals("false"));

		// Writes the selection as the string "true" or "false".
		getPreferenceStore().setValue("ro.evvono.dvt.help.ovmdoxygen.enabled", "" + fEnabledButton.getSelection());

		boolean newEnabled = fEnabledButton.getSelection();

		// Neither setting changed, so no reindex and no popup.
		if ((oldVersion.equals(newVersion)) && (oldEnabled == newEnabled)) {
			return ret;
		}

		// if the help configuration directory isn't set, it's not worth issuing
		// warning
		if (DVTHelp.getHelpConfigurationDirectory() == null) {
			return ret;
		}

		// The reindex flag is set before the popup opens.
		DVTPlugin.getInstance().getPreferenceStore().setValue("ro.evvono.dvt.help.reindex", true);
		new HelpPopupMessage().open();

		return ret;
	}
}
