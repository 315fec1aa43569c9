/*
 * Builds the main settings tab of a lint launch configuration in the Eclipse launch dialog, using
 * SWT widgets. createControl lays out seven groups of controls. initializeFrom copies stored
 * attributes into those controls, performApply writes them back, and isValid checks the current
 * widget values before a launch is allowed. Shared listeners mark the tab dirty, enable or disable
 * dependent controls, and swap placeholder "default" text in and out of the optional path fields.
 * initializeFrom sets fInitializing while it fills the widgets, so the listeners do not treat
 * loading as a user edit. performApply strips the placeholder text so it never reaches the stored
 * configuration.
 */
package ro.evvono.vlogdt.linter.launch;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.variables.IStringVariableManager;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.debug.ui.StringVariableSelectionDialog;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.model.WorkbenchLabelProvider;

import ro.evvono.dvt.externaltools.ui.ExternalToolsMessages;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.ResourceSelectionDialog;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.vlogdt.linter.ruleset.RulesetKind;

/**
 * Main tab of the lint launch configuration.
 */
public class MainLintConfigurationTab extends
		AbstractLaunchConfigurationTab {

	/**
	 * Placeholder prefixes shown in an otherwise empty path field. The code recognises a
	 * placeholder only by startsWith on these prefixes. Changing one therefore changes what
	 * focus-gain clears, what performApply strips and what validateBaselineReport skips. A typed
	 * path that happened to begin with the same words would also be treated as a placeholder.
	 */
	private static final String WAIVER_DEFAULT_TEXT = "Default waiver file: ";
	private static final String MANUAL_CHECKS_STATUS_DEFAULT_TEXT = "Default manual checks status file: ";
	private static final String HTML_REPORT_DEFAULT_LOCATION = "Default HTML report location: ";
	private static final String BASELINE_REPORT_DEFAULT_LOCATION = "Default baseline report location: ";

	/**
	 * These widgets are created once in createControl and then read and written by the load, store
	 * and validate methods below. None of them exists before createControl has run, so every other
	 * method assumes it was called first.
	 */
	protected Combo fLintingModeCombo;
	protected Text fProjectField;
	protected Button fProjectButton;
	protected Button fEnableOVMButton;
	protected Text fRulesetFileField;
	protected Combo fRulesetKindCombo;
	protected Button fRulesetSystemLocationButton;
	protected Button fRulesetWorkspaceLocationButton;
	protected Button fRulesetVariablesButton;
	protected Label fRulesetFileText;
	protected Text fWaiversFileField;
	protected Button fWaiversSystemLocationButton;
	protected Button fWaiversWorkspaceLocationButton;
	protected Button fWaiversVariablesButton;
	protected Text fManualChecksStatusFileField;
	protected Button fManualChecksStatusSystemLocationButton;
	protected Button fManualChecksStatusWorkspaceLocationButton;
	protected Button fManualChecksStatusVariablesButton;
	protected Text fHTMLReportField;
	protected Button fHTMLReportSystemLocationButton;
	protected Button fHTMLReportWorkspaceLocationButton;
	protected Button fHTMLReportVariablesButton;
	protected Button fEnableIncludeCodeHTMLReportButton;
	protected Button fEnableAutoExportHTMLReportButton;
	protected Button fEnableAutoExportHTMLReportOpenButton;
	protected Text fBaselineReportFileField;
	protected Button fEnablePrewaiveUnchangedFilesButton;
	protected Button fBaselineReportSystemLocationButton;
	protected Button fBaselineReportWorkspaceLocationButton;
	protected Button fBaselineReportVariablesButton;
	protected Text fProcessTimeoutField;
	protected Text fSessionTimeoutField;
	protected Text fCheckTimeoutField;

	protected SelectionAdapter fSelectionAdapter;

	/** A flag indicating if the controls are initializing, prevents sending of updates */
	protected boolean fInitializing = false;

	/**
	 * Set to true by the modify and checkbox listeners on the first change made outside
	 * initialization. performApply reads it to remove the first-edit marker, so isValid switches
	 * from guidance messages to error messages once the user has touched the tab.
	 */
	private boolean fUserEdited = false;

	/**
	 * Listener to text modification events for the text fields
	 *
	 */
	private final ModifyListener fModifyListener = new ModifyListener() {
		// Attached to every text field and both combos. Outside initialization it marks the tab
		// dirty, records a user edit and asks the dialog to re-validate. Events fired while
		// initializeFrom fills the widgets are skipped because fInitializing is true, so loading a
		// configuration never looks like an edit.
		public void modifyText(ModifyEvent e) {
			if (fInitializing == false) {
				setDirty(true);
				fUserEdited = true;

				// refresh the default file texts when the ruleset kind changes
				if (e.getSource() == fRulesetKindCombo) {
						// A new kind changes whether the ruleset file row and the OVM checkbox are
						// enabled. It also changes the default waiver and manual-check file names,
						// so each placeholder is refreshed with code 3. The setText calls made by
						// these updates fire this listener again, but with a path field as the
						// source, so the refresh does not loop back here.
						updateRulesetComponent();
						updateWaiversComponent(3);
						updateManualChecksStatusComponent(3);
						updateHTMLReportComponent(3);
						updateBaselineReportComponent(3);
				}
				
				// The linting mode decides whether the project field and its browse button are
				// enabled; see isProjectSpecificLintingMode.
				if(e.getSource() == fLintingModeCombo)
					updateProjectComponent();

				// Runs last so that validation sees the values after the placeholders and
				// enablement above have been refreshed.
				updateLaunchConfigurationDialog();
			}
		}
	};

	/**
	 * Listener to checkbox events for the checkboxes
	 *
	 */
	private final SelectionAdapter fCheckboxSelection = new SelectionAdapter() {
		// Shared by every checkbox on the tab. Like the modify listener, it ignores events during
		// initialization; otherwise it marks the tab dirty, records an edit and refreshes the
		// dialog.
		public void widgetSelected(SelectionEvent e) {
			if (fInitializing == false) {
				setDirty(true);
				fUserEdited = true;
				updateLaunchConfigurationDialog();
				
				// opening the report is only possible when auto-export is enabled
				if (e.getSource() == fEnableAutoExportHTMLReportButton) {
					// Unchecking auto-export also unchecks and disables the open-after-export box,
					// so the saved open flag is false whenever auto-export is off. Checking
					// auto-export only re-enables the box and leaves it unchecked.
					if(fEnableAutoExportHTMLReportButton.getSelection() == false) {
						fEnableAutoExportHTMLReportOpenButton.setSelection(false);
						fEnableAutoExportHTMLReportOpenButton.setEnabled(false);
					}
					else
						fEnableAutoExportHTMLReportOpenButton.setEnabled(true);
				}
			}
		}

	};

	/**
	 * Listener to button click events for buttons
	 *
	 */
	private final SelectionAdapter fSelectionListener = new SelectionAdapter() {
		@Override
		public void widgetSelected(SelectionEvent e) {
			// Every press marks the tab dirty, even when the dialog it opens is cancelled. This
			// listener is also attached to the two combos, whose events match none of the branches
			// and so only set the dirty flag. The dialog refresh is left to the modify listener,
			// which fires when a handler writes a new value into a field. The second handler
			// argument picks a file (1) for the ruleset, waivers and manual-checks fields, and a
			// folder (2) for the two report locations.
			setDirty(true);
			Object source = e.getSource();

			// handle project location
			if (source == fProjectButton) {
				handleProjectButtonSelected();
			}

			// handle ruleset file
			else if (source == fRulesetWorkspaceLocationButton)
				handleWorkspaceLocationButtonSelected(fRulesetFileField,1);
			else if (source == fRulesetSystemLocationButton)
				handleSystemLocationButtonSelected(fRulesetFileField,1);
			else if (source == fRulesetVariablesButton)
				handleVariablesButtonSelected(fRulesetFileField);

			// handle waivers file
			else if (source == fWaiversWorkspaceLocationButton)
				handleWorkspaceLocationButtonSelected(fWaiversFileField,1);
			else if (source == fWaiversSystemLocationButton)
				handleSystemLocationButtonSelected(fWaiversFileField,1);
			else if (source == fWaiversVariablesButton)
				handleVariablesButtonSelected(fWaiversFileField);
			
			// handle manual checks status file
			else if (source == fManualChecksStatusWorkspaceLocationButton)
				handleWorkspaceLocationButtonSelected(fManualChecksStatusFileField,1);
			else if (source == fManualChecksStatusSystemLocationButton)
				handleSystemLocationButtonSelected(fManualChecksStatusFileField,1);
			else if (source == fManualChecksStatusVariablesButton)
				handleVariablesButtonSelected(fManualChecksStatusFileField);
			
			// handle HTML report location
			else if (source == fHTMLReportWorkspaceLocationButton)
				handleWorkspaceLocationButtonSelected(fHTMLReportField,2);
			else if (source == fHTMLReportSystemLocationButton)
				handleSystemLocationButtonSelected(fHTMLReportField,2);
			else if (source == fHTMLReportVariablesButton)
				handleVariablesButtonSelected(fHTMLReportField);

			// handle baseline report location
			else if (source == fBaselineReportWorkspaceLocationButton)
				handleWorkspaceLocationButtonSelected(fBaselineReportFileField,2);
			else if (source == fBaselineReportSystemLocationButton)
				handleSystemLocationButtonSelected(fBaselineReportFileField,2);
			else if (source == fBaselineReportVariablesButton)
				handleVariablesButtonSelected(fBaselineReportFileField);
		}
	};

	/**
	 * Listener to focus in/out events for the file and folder text fields
	 *
	 */
	private final FocusListener fFocusListener = new FocusListener() {

		@Override
		public void focusGained(FocusEvent e) {
			// Focus entering a path field calls its update method with code 1. That empties the
			// field only if it holds a placeholder, so the user starts typing into a blank field;
			// a real path is left intact.
			if (e.getSource() == fWaiversFileField) {
				updateWaiversComponent(1);
			}
			else if (e.getSource() == fManualChecksStatusFileField) {
				updateManualChecksStatusComponent(1);
			}
			else if (e.getSource() == fHTMLReportField) {
				updateHTMLReportComponent(1);
			}
			else if (e.getSource() == fBaselineReportFileField) {
				updateBaselineReportComponent(1);
			}
		}

		@Override
		public void focusLost(FocusEvent e) {
			// Focus leaving a path field calls code 2. That puts the placeholder back when the
			// field was left blank or still shows a placeholder.
			if (e.getSource() == fWaiversFileField)
				updateWaiversComponent(2);
			else if (e.getSource() == fManualChecksStatusFileField)
					updateManualChecksStatusComponent(2);
			else if (e.getSource() == fHTMLReportField)
				updateHTMLReportComponent(2);
			else if (e.getSource() == fBaselineReportFileField)
				updateBaselineReportComponent(2);
			
		}
	};

	/** Listener and modifier to the text field accepting unsigned integers */
	private final VerifyListener fVerifyListener = (event) -> {
		// Computes the text as it would read after the edit: the range start..end of the current
		// text is replaced by the inserted text. Example: old "12" with "a" typed at the end
		// (start = end = 2) gives "12a". parseUnsignedInt then fails, and doit = false cancels the
		// keystroke. Typing "5" instead gives "125", which parses, so the edit goes through.
		Text text = (Text)event.getSource();
		final String oldValue = text.getText();
		final String newValue = oldValue.substring(0, event.start) + event.text + oldValue.substring(event.end);
		// An empty result is allowed so the user can delete every digit. performApply saves an
		// empty timeout field as 0.
		if(newValue.isEmpty()) {
			return;
		}
		try {
		  // parseUnsignedInt refuses a leading minus sign and values above 4294967295, so "-1" or
		  // "4294967296" cannot be entered. A leading "+" such as "+7" still parses and is
		  // accepted.
		  Integer.parseUnsignedInt(newValue);
		} catch(NumberFormatException e) {
		  event.doit = false;
		}
    };

	@Override
	public void createControl(Composite parent) {
		// Uses a single-column grid, and each create* call adds one full-width group. The call
		// order below is therefore the top-to-bottom order of the sections in the tab.
		Composite mainComposite = new Composite(parent, SWT.NONE);
		setControl(mainComposite);
		mainComposite.setFont(parent.getFont());
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		mainComposite.setLayout(layout);
		mainComposite.setLayoutData(gridData);
		createGeneralComponent(mainComposite);
		createRulesetComponent(mainComposite);
		createWaiversFileComponent(mainComposite);
		createManualChecksStatusFileComponent(mainComposite);
		createHTMLReportLocationComponent(mainComposite);
		createBaselineReportFileComponent(mainComposite);
		createTimeoutComponent(mainComposite);
		createVerticalSpacer(mainComposite, 1);
		// Runs after all child controls exist so the dialog font reaches every control created
		// above.
		Dialog.applyDialogFont(parent);
	}

	/**
	 * Creates the general component.
	 * Linting mode, project name.
	 * @param parent The parent.
	 */
	protected void createGeneralComponent(Composite parent) {
		// Two-column grid: labels go in the first column and inputs in the second. This group is
		// the only one that is not given a title.
		Group group = new Group(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		group.setLayout(layout);
		group.setLayoutData(gridData);

		Label lintingModeText = new Label(group, SWT.LEFT);
		lintingModeText.setText("Linting mode:");
		gridData = new GridData(SWT.FILL, SWT.CENTER, false, false);
		lintingModeText.setLayoutData(gridData);
		fLintingModeCombo = new Combo(group, SWT.DROP_DOWN | SWT.READ_ONLY);
		// The combo entries are the mode names. updateGeneralComponent selects an entry by name,
		// and isProjectSpecificLintingMode maps the text back with LintingMode.from. The names
		// added here must match what both lookups expect.
		LintingMode[] lintingModes = LintingMode.getAllModes();
		for (LintingMode mode : lintingModes) {
			fLintingModeCombo.add(mode.getName());
		}
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.widthHint = 200;
		fLintingModeCombo.setLayoutData(gridData);
		fLintingModeCombo.addModifyListener(fModifyListener);
		fLintingModeCombo.addSelectionListener(fSelectionListener);
		addControlAccessibleListener(fLintingModeCombo, group.getText());
		
		Label projectText = new Label(group, SWT.LEFT);
		projectText.setText("Project:");
		gridData = new GridData(SWT.FILL, SWT.CENTER, false, false);
		projectText.setLayoutData(gridData);
		fProjectField = new Text(group, SWT.BORDER);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = 200;
		fProjectField.setLayoutData(data);
		fProjectField.addModifyListener(fModifyListener);
		addControlAccessibleListener(fProjectField, group.getText());

		// The browse button sits in its own composite spanning both columns and aligned to the
		// end. This puts it on a separate row at the right edge, below the project field.
		Composite buttonComposite = new Composite(group, SWT.NONE);
		layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.numColumns = 1;
		gridData = new GridData(SWT.END, SWT.CENTER, false, false, 2, 1);
		buttonComposite.setLayout(layout);
		buttonComposite.setLayoutData(gridData);
		buttonComposite.setFont(parent.getFont());

		fProjectButton = createPushButton(buttonComposite, ExternalToolsMessages.ExternalToolsMainTab__Browse_Workspace____3, null);
		fProjectButton.addSelectionListener(fSelectionListener);
		addControlAccessibleListener(fProjectButton, group.getText() + " " + fProjectButton.getText()); // Workspace...
	}
	
	/**
	 * Creates the ruleset component.
	 * Ruleset kind, file.
	 * @param parent The parent.
	 */
	protected void createRulesetComponent(Composite parent) {
		Group group = new Group(parent, SWT.NONE);
		group.setText("Ruleset");
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		group.setLayout(layout);
		group.setLayoutData(gridData);

		Composite rulesetComposite = new Composite(group, SWT.NONE);
		rulesetComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 2, 1));
		layout = new GridLayout(2, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.numColumns = 2;
		rulesetComposite.setLayout(layout);
		// The OVM checkbox gets a composite spanning both columns, so it takes a full row above
		// the Kind row. setEnabledRulesetComponent controls whether it is enabled and selected,
		// according to the chosen kind.
		fEnableOVMButton = new Button(rulesetComposite, SWT.CHECK);
		fEnableOVMButton.setText("Run XVM rules as OVM");
		fEnableOVMButton.addSelectionListener(fCheckboxSelection);
		
		Label rulesetKindText = new Label(group, SWT.LEFT);
		rulesetKindText.setText("Kind:");
		gridData = new GridData(SWT.FILL, SWT.CENTER, false, false);
		rulesetKindText.setLayoutData(gridData);
		fRulesetKindCombo = new Combo(group, SWT.DROP_DOWN | SWT.READ_ONLY);
		// Only kinds returned by getForLintConfig are listed here.
		// updateRulesetComponent(ILaunchConfiguration) may append one more entry for a stored
		// import-from-HTML kind.
		RulesetKind[] rulesetKinds = RulesetKind.getForLintConfig();
		for (RulesetKind kind : rulesetKinds) {
			fRulesetKindCombo.add(kind.toString());
		}
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.widthHint = 200;
		fRulesetKindCombo.setLayoutData(gridData);
		fRulesetKindCombo.addModifyListener(fModifyListener);
		fRulesetKindCombo.addSelectionListener(fSelectionListener);
		addControlAccessibleListener(fRulesetKindCombo, group.getText());
		
		// Kept as a field, unlike the other labels, because setEnabledRulesetComponent greys it
		// out together with the file field and its three buttons.
		fRulesetFileText = new Label(group, SWT.LEFT);
		fRulesetFileText.setText("File:");
		gridData = new GridData(SWT.FILL, SWT.CENTER, false, false);
		fRulesetFileText.setLayoutData(gridData);
		fRulesetFileField = new Text(group, SWT.BORDER);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.widthHint = 200;
		fRulesetFileField.setLayoutData(gridData);
		fRulesetFileField.addModifyListener(fModifyListener);
		addControlAccessibleListener(fRulesetFileField, group.getText());

		// Three-column composite spanning both grid columns, holding the Workspace, File System
		// and Variables buttons side by side under the text field.
		Composite buttonComposite = new Composite(group, SWT.NONE);
		layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.numColumns = 3;
		gridData = new GridData(SWT.END, SWT.CENTER, false, false, 2, 1);
		buttonComposite.setLayout(layout);
		buttonComposite.setLayoutData(gridData);
		buttonComposite.setFont(parent.getFont());

		fRulesetWorkspaceLocationButton = createPushButton(buttonComposite,
				ExternalToolsMessages.ExternalToolsMainTab__Browse_Workspace____3, null);
		fRulesetWorkspaceLocationButton.addSelectionListener(fSelectionListener);
		addControlAccessibleListener(fRulesetWorkspaceLocationButton, group.getText() + " " + fRulesetWorkspaceLocationButton.getText()); // Workspace...
		
		fRulesetSystemLocationButton = createPushButton(buttonComposite,
				ExternalToolsMessages.ExternalToolsMainTab_Brows_e_File_System____4, null);
		fRulesetSystemLocationButton.addSelectionListener(fSelectionListener);
		addControlAccessibleListener(fRulesetSystemLocationButton, group.getText() + " " + fRulesetSystemLocationButton.getText()); // File System...

		fRulesetVariablesButton = createPushButton(buttonComposite, ExternalToolsMessages.ExternalToolsMainTab_32, null);
		fRulesetVariablesButton.addSelectionListener(fSelectionListener);
		addControlAccessibleListener(fRulesetVariablesButton, group.getText() + " " + fRulesetVariablesButton.getText()); // Variables...
	}
	
	/**
	 * Creates the waivers file component.
	 * Waivers file name.
	 * @param parent The parent.
	 */
	protected void createWaiversFileComponent(Composite parent) {
		Group group = new Group(parent, SWT.NONE);
		group.setText("Waivers");
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		group.setLayout(layout);
		group.setLayoutData(gridData);

		Label waiversFileText = new Label(group, SWT.LEFT);
		waiversFileText.setText("File:");
		gridData = new GridData(SWT.FILL, SWT.CENTER, false, false);
		waiversFileText.setLayoutData(gridData);
		// Besides the modify listener, this field gets the focus listener that clears the
		// placeholder text on entry and restores it on exit.
		fWaiversFileField = new Text(group, SWT.BORDER);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = 200;
		fWaiversFileField.setLayoutData(data);
		fWaiversFileField.addModifyListener(fModifyListener);
		fWaiversFileField.addFocusListener(fFocusListener);
		addControlAccessibleListener(fWaiversFileField, group.getText());

		Composite buttonComposite = new Composite(group, SWT.NONE);
		layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.numColumns = 3;
		gridData = new GridData(SWT.END, SWT.CENTER, false, false, 2, 1);
		buttonComposite.setLayout(layout);
		buttonComposite.setLayoutData(gridData);
		buttonComposite.setFont(parent.getFont());

		fWaiversWorkspaceLocationButton = createPushButton(buttonComposite,
				ExternalToolsMessages.ExternalToolsMainTab_Browse_Wor_kspace____6, null);
		fWaiversWorkspaceLocationButton.addSelectionListener(fSelectionListener);
		addControlAccessibleListener(fWaiversWorkspaceLocationButton, group.getText() + " " + fWaiversWorkspaceLocationButton.getText()); // Workspace...
		
		fWaiversSystemLocationButton = createPushButton(buttonComposite,
				ExternalToolsMessages.ExternalToolsMainTab_Browse_F_ile_System____7, null);
		fWaiversSystemLocationButton.addSelectionListener(fSelectionListener);
		addControlAccessibleListener(fWaiversSystemLocationButton, group.getText() + " " + fWaiversSystemLocationButton.getText()); // File System...

		fWaiversVariablesButton = createPushButton(buttonComposite, ExternalToolsMessages.ExternalToolsMainTab_32, null);
		fWaiversVariablesButton.addSelectionListener(fSelectionListener);
		addControlAccessibleListener(fWaiversVariablesButton, group.getText() + " " + fWaiversVariablesButton.getText()); // Variables...
	}
	
	/**
	 * Creates the manual checks status file component.
	 * Manual checks status file name.
	 * @param parent The parent.
	 */
	protected void createManualChecksStatusFileComponent(Composite parent) {
		Group group = new Group(parent, SWT.NONE);
		group.setText("Manual Checks Status");
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		group.setLayout(layout);
		group.setLayoutData(gridData);

		Label manualChecksStatusFileText = new Label(group, SWT.LEFT);
		manualChecksStatusFileText.setText("File:");
		gridData = new GridData(SWT.FILL, SWT.CENTER, false, false);
		manualChecksStatusFileText.setLayoutData(gridData);
		// Wired the same way as the waivers field. Its placeholder is built by
		// updateManualChecksStatusComponent(int) from the ruleset kind's prefix.
		fManualChecksStatusFileField = new Text(group, SWT.BORDER);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = 200;
		fManualChecksStatusFileField.setLayoutData(data);
		fManualChecksStatusFileField.addModifyListener(fModifyListener);
		fManualChecksStatusFileField.addFocusListener(fFocusListener);
		addControlAccessibleListener(fManualChecksStatusFileField, group.getText());

		Composite buttonComposite = new Composite(group, SWT.NONE);
		layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.numColumns = 3;
		gridData = new GridData(SWT.END, SWT.CENTER, false, false, 2, 1);
		buttonComposite.setLayout(layout);
		buttonComposite.setLayoutData(gridData);
		buttonComposite.setFont(parent.getFont());

		fManualChecksStatusWorkspaceLocationButton = createPushButton(buttonComposite,
				ExternalToolsMessages.ExternalToolsMainTab_Browse_Wor_kspace____6, null);
		fManualChecksStatusWorkspaceLocationButton.addSelectionListener(fSelectionListener);
		addControlAccessibleListener(fManualChecksStatusWorkspaceLocationButton, group.getText() + " " + fManualChecksStatusWorkspaceLocationButton.getText()); // Workspace...
		
		fManualChecksStatusSystemLocationButton = createPushButton(buttonComposite,
				ExternalToolsMessages.ExternalToolsMainTab_Browse_F_ile_System____7, null);
		fManualChecksStatusSystemLocationButton.addSelectionListener(fSelectionListener);
		addControlAccessibleListener(fManualChecksStatusSystemLocationButton, group.getText() + " " + fManualChecksStatusSystemLocationButton.getText()); // File System...

		fManualChecksStatusVariablesButton = createPushButton(buttonComposite, ExternalToolsMessages.ExternalToolsMainTab_32, null);
		fManualChecksStatusVariablesButton.addSelectionListener(fSelectionListener);
		addControlAccessibleListener(fManualChecksStatusVariablesButton, group.getText() + " " + fManualChecksStatusVariablesButton.getText()); // Variables...
	}
	
	/**
	 * Creates the HTML report location component.
	 * HTML report file name.
	 * @param parent The parent.
	 */
	protected void createHTMLReportLocationComponent(Composite parent) {
		Group group = new Group(parent, SWT.NONE);
		group.setText("HTML Report");
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		group.setLayout(layout);
		group.setLayoutData(gridData);

		Composite includeCodeComposite = new Composite(group, SWT.NONE);
		includeCodeComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 2, 1));
		layout = new GridLayout(2, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.numColumns = 2;
		includeCodeComposite.setLayout(layout);
		// Each checkbox goes into a composite spanning both columns, so it occupies its own row
		// above the folder field.
		fEnableIncludeCodeHTMLReportButton = new Button(includeCodeComposite, SWT.CHECK);
		fEnableIncludeCodeHTMLReportButton.setText("Include the source files in the HTML Report");
		fEnableIncludeCodeHTMLReportButton.addSelectionListener(fCheckboxSelection);
		
		Composite openReportComposite = new Composite(group, SWT.NONE);
		openReportComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 2, 1));
		layout = new GridLayout(2, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.numColumns = 2;
		openReportComposite.setLayout(layout);
		fEnableAutoExportHTMLReportButton = new Button(openReportComposite, SWT.CHECK);
		fEnableAutoExportHTMLReportButton.setText("Auto-export HTML Report");
		fEnableAutoExportHTMLReportButton.addSelectionListener(fCheckboxSelection);
		fEnableAutoExportHTMLReportOpenButton = new Button(openReportComposite, SWT.CHECK);
		fEnableAutoExportHTMLReportOpenButton.setText("Open the HTML report after export");
		fEnableAutoExportHTMLReportOpenButton.addSelectionListener(fCheckboxSelection);
		// Disabled at creation. updateHTMLReportComponent(ILaunchConfiguration) and the checkbox
		// listener enable it only while auto-export is checked.
		fEnableAutoExportHTMLReportOpenButton.setEnabled(false);

		Label htmlReportLocationText = new Label(group, SWT.LEFT);
		htmlReportLocationText.setText("Folder:");
		gridData = new GridData(SWT.FILL, SWT.CENTER, false, false);
		htmlReportLocationText.setLayoutData(gridData);
		// Holds a folder, not a file, which is why its Workspace and File System buttons open
		// folder choosers (resource type 2).
		fHTMLReportField = new Text(group, SWT.BORDER);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = 200;
		fHTMLReportField.setLayoutData(data);
		fHTMLReportField.addModifyListener(fModifyListener);
		fHTMLReportField.addFocusListener(fFocusListener);
		addControlAccessibleListener(fHTMLReportField, group.getText());

		Composite buttonComposite = new Composite(group, SWT.NONE);
		layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.numColumns = 3;
		gridData = new GridData(SWT.END, SWT.CENTER, false, false, 2, 1);
		buttonComposite.setLayout(layout);
		buttonComposite.setLayoutData(gridData);
		buttonComposite.setFont(parent.getFont());

		fHTMLReportWorkspaceLocationButton = createPushButton(buttonComposite,
				ExternalToolsMessages.ExternalToolsMainTab_Browse_Wor_kspace____6, null);
		fHTMLReportWorkspaceLocationButton.addSelectionListener(fSelectionListener);
		addControlAccessibleListener(fHTMLReportWorkspaceLocationButton, group.getText() + " " + fHTMLReportWorkspaceLocationButton.getText()); // Workspace...
		
		fHTMLReportSystemLocationButton = createPushButton(buttonComposite,
				ExternalToolsMessages.ExternalToolsMainTab_Browse_F_ile_System____7, null);
		fHTMLReportSystemLocationButton.addSelectionListener(fSelectionListener);
		addControlAccessibleListener(fHTMLReportSystemLocationButton, group.getText() + " " + fHTMLReportSystemLocationButton.getText()); // File System...

		fHTMLReportVariablesButton = createPushButton(buttonComposite, ExternalToolsMessages.ExternalToolsMainTab_32, null);
		fHTMLReportVariablesButton.addSelectionListener(fSelectionListener);
		addControlAccessibleListener(fHTMLReportVariablesButton, group.getText() + " " + fHTMLReportVariablesButton.getText()); // Variables...
	}
	
	/**
	 * Creates the baseline report file component.
	 * Baseline file name.
	 * @param parent The parent.
	 */
	protected void createBaselineReportFileComponent(Composite parent) {
		Group group = new Group(parent, SWT.NONE);
		group.setText("Baseline report");
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		group.setLayout(layout);
		group.setLayoutData(gridData);

		Composite baselineReportComposite = new Composite(group, SWT.NONE);
		baselineReportComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 2, 1));
		layout = new GridLayout(2, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.numColumns = 2;
		baselineReportComposite.setLayout(layout);
		// The prewaive flag is read and saved on its own, independently of whether a baseline path
		// is given below.
		fEnablePrewaiveUnchangedFilesButton = new Button(baselineReportComposite, SWT.CHECK);
		fEnablePrewaiveUnchangedFilesButton.setText("Prewaive unchanged files");
		fEnablePrewaiveUnchangedFilesButton.addSelectionListener(fCheckboxSelection);

		Label baselineReportFileText = new Label(group, SWT.LEFT);
		baselineReportFileText.setText("Report:");
		gridData = new GridData(SWT.FILL, SWT.CENTER, false, false);
		baselineReportFileText.setLayoutData(gridData);
		// Takes a folder. validateBaselineReport expects an index.html inside it and warns when
		// there is no code subfolder.
		fBaselineReportFileField = new Text(group, SWT.BORDER);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = 200;
		fBaselineReportFileField.setLayoutData(data);
		fBaselineReportFileField.addModifyListener(fModifyListener);
		fBaselineReportFileField.addFocusListener(fFocusListener);
		addControlAccessibleListener(fBaselineReportFileField, group.getText());

		Composite buttonComposite = new Composite(group, SWT.NONE);
		layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.numColumns = 3;
		gridData = new GridData(SWT.END, SWT.CENTER, false, false, 2, 1);
		buttonComposite.setLayout(layout);
		buttonComposite.setLayoutData(gridData);
		buttonComposite.setFont(parent.getFont());

		fBaselineReportWorkspaceLocationButton = createPushButton(buttonComposite,
				ExternalToolsMessages.ExternalToolsMainTab_Browse_Wor_kspace____6, null);
		fBaselineReportWorkspaceLocationButton.addSelectionListener(fSelectionListener);
		addControlAccessibleListener(fBaselineReportWorkspaceLocationButton, group.getText() + " " + fBaselineReportWorkspaceLocationButton.getText()); // Workspace...
		
		fBaselineReportSystemLocationButton = createPushButton(buttonComposite,
				ExternalToolsMessages.ExternalToolsMainTab_Browse_F_ile_System____7, null);
		fBaselineReportSystemLocationButton.addSelectionListener(fSelectionListener);
		addControlAccessibleListener(fBaselineReportSystemLocationButton, group.getText() + " " + fBaselineReportSystemLocationButton.getText()); // File System...

		fBaselineReportVariablesButton = createPushButton(buttonComposite, ExternalToolsMessages.ExternalToolsMainTab_32, null);
		fBaselineReportVariablesButton.addSelectionListener(fSelectionListener);
		addControlAccessibleListener(fBaselineReportVariablesButton, group.getText() + " " + fBaselineReportVariablesButton.getText()); // Variables...
	}
	
	protected void createTimeoutComponent(Composite parent) {
		Group group = new Group(parent, SWT.NONE);
		group.setText("Timeout:");
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		group.setLayout(layout);
		group.setLayoutData(gridData);

		Label processTimeoutText = new Label(group, SWT.LEFT);
		processTimeoutText.setText("Process timeout(in seconds):");
		gridData = new GridData(SWT.FILL, SWT.CENTER, false, false);
		processTimeoutText.setLayoutData(gridData);
		// Each timeout field gets the verify listener, so only text that parses as an unsigned
		// int, or an empty field, can be typed or pasted. When loading and saving, 0 and an empty
		// field mean the same thing.
		fProcessTimeoutField = new Text(group, SWT.BORDER);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = 200;
		fProcessTimeoutField.setLayoutData(data);
		fProcessTimeoutField.addModifyListener(fModifyListener);
		fProcessTimeoutField.addVerifyListener(fVerifyListener);
		addControlAccessibleListener(fProcessTimeoutField, group.getText());
		
		Label sessionTimeoutText = new Label(group, SWT.LEFT);
		sessionTimeoutText.setText("Session timeout(in seconds):");
		gridData = new GridData(SWT.FILL, SWT.CENTER, false, false);
		sessionTimeoutText.setLayoutData(gridData);
		fSessionTimeoutField = new Text(group, SWT.BORDER);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = 200;
		fSessionTimeoutField.setLayoutData(data);
		fSessionTimeoutField.addModifyListener(fModifyListener);
		fSessionTimeoutField.addVerifyListener(fVerifyListener);
		addControlAccessibleListener(fSessionTimeoutField, group.getText());
		
		Label checkTimeoutText = new Label(group, SWT.LEFT);
		checkTimeoutText.setText("Check timeout(in seconds):");
		gridData = new GridData(SWT.FILL, SWT.CENTER, false, false);
		checkTimeoutText.setLayoutData(gridData);
		fCheckTimeoutField = new Text(group, SWT.BORDER);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = 200;
		fCheckTimeoutField.setLayoutData(data);
		fCheckTimeoutField.addModifyListener(fModifyListener);
		fCheckTimeoutField.addVerifyListener(fVerifyListener);
		addControlAccessibleListener(fCheckTimeoutField, group.getText());

		Composite buttonComposite = new Composite(group, SWT.NONE);
		layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.numColumns = 1;
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_END);
		buttonComposite.setLayout(layout);
		buttonComposite.setLayoutData(gridData);
		buttonComposite.setFont(parent.getFont());
	}
	
	/**
	 * Enable or disable components from the ruleset section
	 */
	private void updateRulesetComponent() {
		// set the property for the external file components
		setEnabledRulesetComponent(! isPredefinedRulesetKind());
	}

	/**
	 * Update the waivers file based on the ruleset kind
	 * if the text field is empty or holds the default text.
	 * @param whoUpdates 1 = field gains focus, 2 = field loses focus,
	 *                   3 = ruleset kind changed or configuration loaded
	 */
	private void updateWaiversComponent(int whoUpdates) {
		// get the value currently in the text field
		String waiversText = fWaiversFileField.getText();
		// Stays null when nothing should change. The final setText then runs only for a real
		// change, which avoids firing the modify listener for no reason.
		String newWaiversText = null;

		// on focus gained, clear the default text so the user can type
		if (whoUpdates == 1 && waiversText.startsWith(WAIVER_DEFAULT_TEXT)) {
			newWaiversText = "";
		}
		// on ruleset kind edit or on focus lost set the default waiver file iff it was empty and focus is not active
		else if (whoUpdates == 2 || (whoUpdates == 3 && (! fWaiversFileField.isFocusControl()))) {
			// A path the user entered is never replaced; only a blank field or an older
			// placeholder is. The placeholder is rebuilt every time because its file name depends
			// on the currently selected kind.
			if (waiversText.equals("") || waiversText.startsWith(WAIVER_DEFAULT_TEXT)) {
				// get ruleset kind from the UI
				RulesetKind rulesetKind = RulesetKind.from(fRulesetKindCombo.getText().trim());
				// if not set in the UI fall back to the preferred kind
				if (rulesetKind == null) {
					// Covers combo text that RulesetKind.from does not recognise, for example an
					// empty combo before any kind is chosen.
					rulesetKind = RulesetKind.getPrefered();
				}
				// Example: for a kind whose prefix is "k", on a system where File.separator is
				// "/", the field shows "Default waiver file: .dvt/k_waivers.xml". Only the kind
				// prefix varies between kinds.
				newWaiversText = WAIVER_DEFAULT_TEXT+".dvt"+File.separator+rulesetKind.getPrefix()+"_"+"waivers.xml";
			}
		}

		if (newWaiversText != null)
			fWaiversFileField.setText(newWaiversText);
	}
	
	/**
	 * Update the manual checks status file based on the ruleset kind
	 * if the text field is empty or holds the default text.
	 * @param whoUpdates 1 = field gains focus, 2 = field loses focus,
	 *                   3 = ruleset kind changed or configuration loaded
	 */
	private void updateManualChecksStatusComponent(int whoUpdates) {
		// get the value currently in the text field
		String manualChecksStatusText = fManualChecksStatusFileField.getText();
		// Same null-means-unchanged convention as the waivers update, so setText only runs when
		// the text really changes.
		String newManualChecksStatusText = null;
		
		// on focus gained, clear the default text so the user can type
		if (whoUpdates == 1 && manualChecksStatusText.startsWith(MANUAL_CHECKS_STATUS_DEFAULT_TEXT)) {
			// Clearing happens only on focus gain, and only when the field holds this section's
			// placeholder prefix.
			newManualChecksStatusText = "";
		}
		// on ruleset kind edit or on focus lost set the default manual checks status file iff it was empty and focus is not active
		else if (whoUpdates == 2 || (whoUpdates == 3 && (! fManualChecksStatusFileField.isFocusControl()))) {
			// A blank field or an existing placeholder is rebuilt from the current kind; text the
			// user typed is kept as is.
			if (manualChecksStatusText.equals("") || manualChecksStatusText.startsWith(MANUAL_CHECKS_STATUS_DEFAULT_TEXT)) {
				// get ruleset kind from the UI
				RulesetKind rulesetKind = RulesetKind.from(fRulesetKindCombo.getText().trim());
				// if not set in the UI fall back to the preferred kind
				if (rulesetKind == null) {
					rulesetKind = RulesetKind.getPrefered();
				}
				// Example: with kind prefix "k" and "/" as separator, the field shows "Default
				// manual checks status file: .dvt/k_manual_checks_status.xml".
				newManualChecksStatusText = MANUAL_CHECKS_STATUS_DEFAULT_TEXT+".dvt"+File.separator+rulesetKind.getPrefix()+"_"+"manual_checks_status.xml";
			}
		}

		if (newManualChecksStatusText != null)
			fManualChecksStatusFileField.setText(newManualChecksStatusText);
	}
	
	/**
	 * Show the default HTML report folder text
	 * if the text field is empty or holds the default text.
	 * @param whoUpdates 1 = field gains focus, 2 = field loses focus,
	 *                   3 = ruleset kind changed or configuration loaded
	 */
	private void updateHTMLReportComponent(int whoUpdates) {
		// get the value currently in the text field
		String HTMLReportLocationText = fHTMLReportField.getText();
		// Unlike the waiver and manual-check placeholders, this one does not depend on the ruleset
		// kind. The code-3 call still shows it after a load or a kind change if the field is
		// blank.
		String newHTMLReportLocationText = null;

		// on focus gained, clear the default text so the user can type
		if (whoUpdates == 1 && HTMLReportLocationText.startsWith(HTML_REPORT_DEFAULT_LOCATION)) {
			newHTMLReportLocationText = "";
		}
		// on ruleset kind edit or on focus lost set the default HTML report location iff it was empty and focus is not active
		else if (whoUpdates == 2 || (whoUpdates == 3 && (! fHTMLReportField.isFocusControl()))) {
			if (HTMLReportLocationText.equals("") || HTMLReportLocationText.startsWith(HTML_REPORT_DEFAULT_LOCATION)) {
				// Always yields "Default HTML report location: Project Directory". performApply
				// turns this back into an absent attribute.
				newHTMLReportLocationText = HTML_REPORT_DEFAULT_LOCATION+"Project Directory";
			}
		}

		if (newHTMLReportLocationText != null)
			fHTMLReportField.setText(newHTMLReportLocationText);
	}

	/**
	 * Show the default baseline report folder text
	 * if the text field is empty or holds the default text.
	 * @param whoUpdates 1 = field gains focus, 2 = field loses focus,
	 *                   3 = ruleset kind changed or configuration loaded
	 */
	private void updateBaselineReportComponent(int whoUpdates) {
		// get the value currently in the text field
		String baselineReportLocationText = fBaselineReportFileField.getText();
		// Follows the same null-means-unchanged pattern as the other placeholder updates.
		String newBaselineReportLocationText = null;

		// on focus gained, clear the default text so the user can type
		if (whoUpdates == 1 && baselineReportLocationText.startsWith(BASELINE_REPORT_DEFAULT_LOCATION)) {
			newBaselineReportLocationText = "";
		}
		// on ruleset kind edit or on focus lost set the default baseline report location iff it was empty and focus is not active
		else if (whoUpdates == 2 || (whoUpdates == 3 && (! fHTMLReportField.isFocusControl()))) {
			if (baselineReportLocationText.equals("") || baselineReportLocationText.startsWith(HTML_REPORT_DEFAULT_LOCATION)) {
				// Yields "Default baseline report location: Project Directory". performApply and
				// validateBaselineReport both treat text with this prefix as no baseline path.
				newBaselineReportLocationText = BASELINE_REPORT_DEFAULT_LOCATION+"Project Directory";
			}
		}

		if (newBaselineReportLocationText != null)
			fBaselineReportFileField.setText(newBaselineReportLocationText);
	}
	
	/**
	 * Enable or disable components from the project section
	 */
	private void updateProjectComponent() {
		// Only enablement changes here. A disabled project field keeps its text, and performApply
		// still saves it.
		setEnabledProjectComponent(isProjectSpecificLintingMode());
	}
	
	/**
	 * Returns <code>true</code> if ruleset is set and is predefined.
	 * @return
	 */
	private boolean isPredefinedRulesetKind() {
		// get ruleset kind from the UI
		String rulesetKind = fRulesetKindCombo.getText() == null ? "" : fRulesetKindCombo.getText();
		// Drives two things: whether the ruleset file row is enabled, and the check in
		// validateRuleset, where a predefined kind needs no file.
		return RulesetKind.isPredefined(rulesetKind);
	}
	
	/**
	 * Returns <code>true</code> if ruleset is Custom.
	 * @return
	 */
	private boolean isCustomRulesetKind() {
		// get ruleset kind from the UI
		RulesetKind kind = RulesetKind.from(fRulesetKindCombo.getText());
		// from returns null for text that matches no kind, and that case counts as not custom.
		if (kind != null && kind.equals(RulesetKind.CUSTOM)) 
			return true;
		return false;
	}
	
	/**
	 * Returns <code>true</code> if ruleset is possibly OVM.
	 * @return
	 */
	private boolean isPossibleOVMRulesetKind() {
		// get ruleset kind from the UI
		RulesetKind kind = RulesetKind.from(fRulesetKindCombo.getText());
		// Custom and these three kinds are the only ones for which the OVM checkbox is enabled and
		// its stored value restored.
		if (kind != null && (kind.equals(RulesetKind.SV_UVM_COMPLIANCE)
				|| kind.equals(RulesetKind.VERISSIMO_ALL_UVM)
				|| kind.equals(RulesetKind.VERISSIMO_BASIC_UVM))) 
			return true;
		return false;
	}
	
	/**
	 * Returns <code>true</code> if the linting mode is Linter on Project specific settings.
	 * @return
	 */
	private boolean isProjectSpecificLintingMode() {
		// get linting mode from the UI
		String lintingMode = fLintingModeCombo.getText() == null ? "" : fLintingModeCombo.getText();
		// set return value
		LintingMode mode = LintingMode.from(lintingMode);
		// Empty or unrecognised mode text gives null, which is treated like a project-specific
		// mode, so the project controls stay enabled. Example: LINT_PROJECT or ALWAYS_ASK returns
		// true; any other known mode returns false and disables the project field.
		if (mode == null || mode == LintingMode.LINT_PROJECT || mode == LintingMode.ALWAYS_ASK) 
			return true;
		return false;
	}

	/**
	 * Enable or disable components from the external file section
	 * @param setEnabled
	 */
	private void setEnabledRulesetComponent(boolean setEnabled) {
		// The file row is enabled only for non-predefined kinds. The OVM checkbox below follows
		// its own rule and ignores setEnabled.
		fRulesetFileField.setEnabled(setEnabled);
		fRulesetFileText.setEnabled(setEnabled);
		fRulesetSystemLocationButton.setEnabled(setEnabled);
		fRulesetWorkspaceLocationButton.setEnabled(setEnabled);
		fRulesetVariablesButton.setEnabled(setEnabled);
		if (isCustomRulesetKind() || isPossibleOVMRulesetKind())
			fEnableOVMButton.setEnabled(true);
		else {
			// The selection is cleared as well as disabled, so performApply saves false for the
			// OVM flag whenever the kind does not allow it.
			fEnableOVMButton.setEnabled(false);
			fEnableOVMButton.setSelection(false);
		}
	}
	
	/**
	 * Enable or disable components from the project section
	 * @param setEnabled
	 */
	private void setEnabledProjectComponent(boolean setEnabled) {
		fProjectField.setEnabled(setEnabled);
		fProjectButton.setEnabled(setEnabled);
	}
	
	@Override
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
		// Marks a new configuration. isValid reads this flag to show guidance messages instead of
		// errors until performApply removes it after a user edit.
		configuration.setAttribute("ro.evvono.dvt.linter.launch.first-edit", true);
	}

	/**
	 * Order matters: the ruleset kind is loaded before the waiver and manual-check fields, because
	 * their code-3 placeholders are built from the combo's kind. Each path field is first set from
	 * the configuration and then given a placeholder if the stored value is empty. fInitializing
	 * stops all of these setText calls from marking the tab dirty, and setDirty(false) at the end
	 * leaves the freshly loaded tab clean.
	 */
	@Override
	public void initializeFrom(ILaunchConfiguration configuration) {

		// suppress listener updates while the controls are loaded
		fInitializing = true;

		// initialize General
		updateGeneralComponent(configuration);
		
		// initialize Ruleset
		updateRulesetComponent(configuration);

		// initialize Waivers file
		updateWaiversComponent(configuration);
		// update the default text if necessary
		updateWaiversComponent(3);

		// initialize Manual checks status Report file
		updateManualChecksStatusComponent(configuration);
		
		// update the default text if necessary
		updateManualChecksStatusComponent(3);
		
		// initialize HTML Report file
		updateHTMLReportComponent(configuration);
		// update the default text if necessary
		updateHTMLReportComponent(3);

		// initialize Baseline Report file
		updateBaselineReportComponent(configuration);
		// update the default text if necessary
		updateBaselineReportComponent(3);
		
		//initialize Timeout component
		updateTimeoutComponent(configuration);

		// restore the state changes notification
		fInitializing = false;
		setDirty(false);
	}

	/**
	 * Update the general component based on the previously saved configuration.
	 */
	protected void updateGeneralComponent(ILaunchConfiguration configuration) {

		String project = null;
		try {
			// A configuration without this attribute yields "", so the project field simply shows
			// empty.
			project = configuration.getAttribute("ro.evvono.dvt.linter.launch.project", "");
		}
		catch (CoreException ce) {
			DVTLogger.INSTANCE.logError(ExternalToolsMessages.ExternalToolsMainTab_Error_reading_configuration_10, ce);
		}
		fProjectField.setText(project);
		
		String lintingMode = null;
		try {
			// Without a stored mode, the combo falls back to the name of LINT_PROJECT.
			lintingMode = configuration.getAttribute("ro.evvono.dvt.linter.launch.linting-mode", LintingMode.LINT_PROJECT.getName());
		}
		catch (CoreException ce) {
			DVTLogger.INSTANCE.logError(ExternalToolsMessages.ExternalToolsMainTab_Error_reading_configuration_10, ce);
		}
		fLintingModeCombo.setText(lintingMode);
		// Called after the combo text is set, because enablement is computed from that text.
		updateProjectComponent();
		
		
	}
	
	/**
	 * Update the Ruleset component based on the previously saved configuration.
	 */
	protected void updateRulesetComponent(ILaunchConfiguration configuration) {
		String rulesetKind = null;
		try {
			// Without a stored kind, the preferred kind's string is selected.
			rulesetKind = configuration.getAttribute("ro.evvono.dvt.linter.launch.ruleset-kind", RulesetKind.getPrefered().toString());
		} catch (CoreException ce) {
			DVTLogger.INSTANCE.logError(ExternalToolsMessages.ExternalToolsMainTab_Error_reading_configuration_10, ce);
		}
		// A stored import-from-HTML kind is appended to the combo when it is not already listed. A
		// read-only SWT Combo's setText only selects an existing item, so without this step the
		// stored value would not appear.
		if (RulesetKind.from(rulesetKind) == RulesetKind.IMPORT_FROM_HTML) {
			List<String> items = new ArrayList<String>(Arrays.asList(fRulesetKindCombo.getItems()));
			if (!items.contains(rulesetKind))
				fRulesetKindCombo.add(rulesetKind);
		}
		
		//initialize component state
		fRulesetKindCombo.setText(rulesetKind);
		
		String rulesetFile = null;
		try {
			// Read after the kind is set; enablement of this field is applied at the end of the
			// method.
			rulesetFile = configuration.getAttribute("ro.evvono.dvt.linter.launch.ruleset-file", "");
		} catch (CoreException ce) {
			DVTLogger.INSTANCE.logError(ExternalToolsMessages.ExternalToolsMainTab_Error_reading_configuration_10, ce);
		}

		fRulesetFileField.setText(rulesetFile);
		
		boolean enableOVM = false;
		try {
			enableOVM = configuration.getAttribute("ro.evvono.dvt.linter.launch.library-ovm", false);
		} catch (CoreException ce) {
			DVTLogger.INSTANCE.logError(ExternalToolsMessages.ExternalToolsMainTab_Error_reading_configuration_10, ce);
		}
		// The stored OVM flag is applied only when the loaded kind allows it. For any other kind,
		// the updateRulesetComponent call that follows disables and clears the checkbox.
		if (isCustomRulesetKind() || isPossibleOVMRulesetKind())
			fEnableOVMButton.setSelection(enableOVM);
		
		// Reapplies enablement for the loaded kind now that the combo and the file field hold
		// their stored values.
		updateRulesetComponent();
	}

	/**
	 * Update the waivers component based on the previously saved configuration.
	 */
	protected void updateWaiversComponent(ILaunchConfiguration configuration) {

		String waiversFile = null;
		try {
			waiversFile = configuration.getAttribute("ro.evvono.dvt.linter.launch.waivers-file", "");
		} catch (CoreException ce) {
			DVTLogger.INSTANCE.logError(ExternalToolsMessages.ExternalToolsMainTab_Error_reading_configuration_10, ce);
		}

		// Puts only the stored path, or "". initializeFrom then calls updateWaiversComponent(3) to
		// add a placeholder when this is empty.
		fWaiversFileField.setText(waiversFile);
	}
	
	/**
	 * Update the manual checks status component based on the previously saved configuration.
	 */
	protected void updateManualChecksStatusComponent(ILaunchConfiguration configuration) {

		String manualChecksStatusFile = null;
		try {
			manualChecksStatusFile = configuration.getAttribute("ro.evvono.dvt.linter.launch.manual-checks-status-file", "");
		} catch (CoreException ce) {
			DVTLogger.INSTANCE.logError(ExternalToolsMessages.ExternalToolsMainTab_Error_reading_configuration_10, ce);
		}

		// As with waivers, the placeholder is added afterwards by the code-3 call in
		// initializeFrom.
		fManualChecksStatusFileField.setText(manualChecksStatusFile);
	}
	
	/**
	 * Update the HTML report component based on the previously saved configuration.
	 */
	protected void updateHTMLReportComponent(ILaunchConfiguration configuration) {

		// initialize content directory
		String htmlReportLocation = null;
		try {
			htmlReportLocation = configuration.getAttribute("ro.evvono.dvt.linter.launch.html-report-location", "");
		}
		catch (CoreException ce) {
			DVTLogger.INSTANCE.logError(ExternalToolsMessages.ExternalToolsMainTab_Error_reading_configuration_10, ce);
		}

		// A blank stored location is later shown as the HTML placeholder by
		// updateHTMLReportComponent(3).
		fHTMLReportField.setText(htmlReportLocation);
		
		// initialize include code in HTML Report
		boolean includeHTMLCode = false;
		try {
			includeHTMLCode = configuration.getAttribute("ro.evvono.dvt.linter.launch.include-code-html-report", false);
		}
		catch (CoreException ce) {
			DVTLogger.INSTANCE.logError(ExternalToolsMessages.ExternalToolsMainTab_Error_reading_configuration_10, ce);
		}

		fEnableIncludeCodeHTMLReportButton.setSelection(includeHTMLCode);

		
		// initialize auto export HTML Report
		boolean enableAutoExport = false;
		try {
			enableAutoExport = configuration.getAttribute("ro.evvono.dvt.linter.launch.auto-export-html-report", false);
		}
		catch (CoreException ce) {
			DVTLogger.INSTANCE.logError(ExternalToolsMessages.ExternalToolsMainTab_Error_reading_configuration_10, ce);
		}

		// Each boolean defaults to false when absent, so a new configuration starts with every
		// HTML option unchecked.
		fEnableAutoExportHTMLReportButton.setSelection(enableAutoExport);
		
		// Enables the open-after-export box only when auto-export is stored as on, matching the
		// rule in the checkbox listener. The stored open flag is still applied below, even when
		// the box ends up disabled.
		fEnableAutoExportHTMLReportOpenButton.setEnabled(enableAutoExport);
		boolean enableOpenReport = false;
		try {
			enableOpenReport = configuration.getAttribute("ro.evvono.dvt.linter.launch.auto-export-html-open-report", false);
		}
		catch (CoreException ce) {
			DVTLogger.INSTANCE.logError(ExternalToolsMessages.ExternalToolsMainTab_Error_reading_configuration_10, ce);
		}

		fEnableAutoExportHTMLReportOpenButton.setSelection(enableOpenReport);

	}

	/**
	 * Update the Baseline report component based on the previously saved configuration.
	 */
	protected void updateBaselineReportComponent(ILaunchConfiguration configuration) {

		// initialize prewaive unchanged files
		boolean prewaiveUnchanged = false;
		try {
			prewaiveUnchanged = configuration.getAttribute("ro.evvono.dvt.linter.launch.prewaive-unchanged-files", false);
		}
		catch (CoreException ce) {
			DVTLogger.INSTANCE.logError(ExternalToolsMessages.ExternalToolsMainTab_Error_reading_configuration_10, ce);
		}

		// Read separately from the path, so the prewaive box is restored even when no baseline
		// report is set.
		fEnablePrewaiveUnchangedFilesButton.setSelection(prewaiveUnchanged);
		
		// initialize baseline report
		String baselineReportFile = null;
		try {
			baselineReportFile = configuration.getAttribute("ro.evvono.dvt.linter.launch.baseline-report-location", "");
		}
		catch (CoreException ce) {
			DVTLogger.INSTANCE.logError(ExternalToolsMessages.ExternalToolsMainTab_Error_reading_configuration_10, ce);
		}

		// The stored folder, or "". updateBaselineReportComponent(3) in initializeFrom shows the
		// placeholder for "".
		fBaselineReportFileField.setText(baselineReportFile);
		
	}
	
	protected void updateTimeoutComponent(ILaunchConfiguration configuration) {
		
		int processTimeoutValue = 0;
		int sessionTimeoutValue = 0;
		int checkTimeoutValue = 0;
		
		// All three reads share one try block. If an earlier read throws, the later values keep
		// their default of 0.
		try {
			processTimeoutValue = configuration.getAttribute("ro.evvono.dvt.linter.launch.process_timeout_value", 0);
			sessionTimeoutValue = configuration.getAttribute("ro.evvono.dvt.linter.launch.session_timeout_value", 0);
			checkTimeoutValue = configuration.getAttribute("ro.evvono.dvt.linter.launch.check_timeout_value", 0);
		}
		catch (CoreException ce) {
			DVTLogger.INSTANCE.logError(ExternalToolsMessages.ExternalToolsMainTab_Error_reading_configuration_10, ce);
		}

		// 0 is shown as an empty field, and performApply saves an empty field as 0, so "no timeout
		// set" round-trips unchanged. Example: a stored 30 is shown as "30"; a stored 0 is shown
		// as "".
		fProcessTimeoutField.setText(processTimeoutValue == 0 ? "" : processTimeoutValue+"");
		fSessionTimeoutField.setText(sessionTimeoutValue == 0 ? "" : sessionTimeoutValue+"");
		fCheckTimeoutField.setText(checkTimeoutValue == 0 ? "" : checkTimeoutValue+"");
	}

	/**
	 * Writes each widget back to the working copy. Empty trimmed text is stored as null, which
	 * removes the attribute, so the defaults in the update methods apply on the next load.
	 * Booleans are always written. After any user edit, the first-edit marker is removed the same
	 * way, ending isValid's guidance mode.
	 */
	@Override
	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
		// Project
		String project = fProjectField.getText().trim();
		if (project.length() == 0) {
			// Removing the attribute, rather than storing "", means updateGeneralComponent later
			// reads its own default.
			configuration.setAttribute("ro.evvono.dvt.linter.launch.project", (String)null);

		} else {
			configuration.setAttribute("ro.evvono.dvt.linter.launch.project", project);
		}
		
		// Ruleset kind
		String rulesetKind = fRulesetKindCombo.getText().trim();
		if (rulesetKind.length() == 0) {
			configuration.setAttribute("ro.evvono.dvt.linter.launch.ruleset-kind", (String)null);

		} else {
			configuration.setAttribute("ro.evvono.dvt.linter.launch.ruleset-kind", rulesetKind);
		}
		
		// Ruleset file
		String rulesetFile = fRulesetFileField.getText().trim();
		if (rulesetFile.length() == 0) {
			configuration.setAttribute("ro.evvono.dvt.linter.launch.ruleset-file", (String)null);

		} else {
			configuration.setAttribute("ro.evvono.dvt.linter.launch.ruleset-file", rulesetFile);
		}
		
		// Run XVM rules as OVM
		boolean enableOVM = fEnableOVMButton.getSelection();
		// Saved even when the checkbox is disabled; setEnabledRulesetComponent has already cleared
		// it in that case.
		configuration.setAttribute("ro.evvono.dvt.linter.launch.library-ovm", enableOVM);
		
		// Linting Mode
		String lintingMode = fLintingModeCombo.getText().trim();
		if(lintingMode.length() == 0)
			configuration.setAttribute("ro.evvono.dvt.linter.launch.linting-mode", (String)null);
		else
			configuration.setAttribute("ro.evvono.dvt.linter.launch.linting-mode", lintingMode);
		
		// Waivers file
		String waiversFile = fWaiversFileField.getText().trim();
		// The placeholder must never be saved as a path. Example: "Default waiver file:
		// .dvt/k_waivers.xml" becomes "", and the attribute is removed.
		if (waiversFile.startsWith(WAIVER_DEFAULT_TEXT))
			waiversFile = "";
		if (waiversFile.length() == 0) {
			configuration.setAttribute("ro.evvono.dvt.linter.launch.waivers-file", (String)null);

		} else {
			configuration.setAttribute("ro.evvono.dvt.linter.launch.waivers-file", waiversFile);
		}
		

		// Manual checks status file
		String manualChecksStatusFile = fManualChecksStatusFileField.getText().trim();
		// Strips the manual-check placeholder the same way, leaving an absent attribute.
		if (manualChecksStatusFile.startsWith(MANUAL_CHECKS_STATUS_DEFAULT_TEXT))
			manualChecksStatusFile = "";
		if (manualChecksStatusFile.length() == 0) {
			configuration.setAttribute("ro.evvono.dvt.linter.launch.manual-checks-status-file", (String)null);

		} else {
			configuration.setAttribute("ro.evvono.dvt.linter.launch.manual-checks-status-file", manualChecksStatusFile);
		}
		
		// HTML Report location
		String htmlReportLocation = fHTMLReportField.getText().trim();
		// Strips "Default HTML report location: Project Directory" to "", so only a folder the
		// user chose is stored.
		if (htmlReportLocation.startsWith(HTML_REPORT_DEFAULT_LOCATION))
			htmlReportLocation = "";
		if (htmlReportLocation.length() == 0) {
			configuration.setAttribute("ro.evvono.dvt.linter.launch.html-report-location", (String)null);

		} else {
			configuration.setAttribute("ro.evvono.dvt.linter.launch.html-report-location", htmlReportLocation);
		}
		
		// Baseline report files prewaive
		boolean enablePrewaiveUnchangedFiles = fEnablePrewaiveUnchangedFilesButton.getSelection();
		configuration.setAttribute("ro.evvono.dvt.linter.launch.prewaive-unchanged-files", enablePrewaiveUnchangedFiles);
		
		// Baseline report location
		String baselineReportLocation = fBaselineReportFileField.getText().trim();
		// Strips the baseline placeholder, so no attribute means no baseline report.
		if (baselineReportLocation.startsWith(BASELINE_REPORT_DEFAULT_LOCATION))
			baselineReportLocation = "";
		if (baselineReportLocation.length() == 0) {
			configuration.setAttribute("ro.evvono.dvt.linter.launch.baseline-report-location", (String)null);

		} else {
			configuration.setAttribute("ro.evvono.dvt.linter.launch.baseline-report-location", baselineReportLocation);
		}
		
		// Include code in the HTML report
		boolean enableIncludeCodeHTMLReport = fEnableIncludeCodeHTMLReportButton.getSelection();
		configuration.setAttribute("ro.evvono.dvt.linter.launch.include-code-html-report", enableIncludeCodeHTMLReport);
		
		// Auto-export HTML report
		boolean enableAutoExportHTMLReport = fEnableAutoExportHTMLReportButton.getSelection();
		configuration.setAttribute("ro.evvono.dvt.linter.launch.auto-export-html-report", enableAutoExportHTMLReport);
		
		// Auto-export HTML open report
		boolean enableAutoExportHTMLOpenReport = fEnableAutoExportHTMLReportOpenButton.getSelection();
		configuration.setAttribute("ro.evvono.dvt.linter.launch.auto-export-html-open-report", enableAutoExportHTMLOpenReport);
		
		// reset flag for first edit
		if (fUserEdited)
			configuration.setAttribute("ro.evvono.dvt.linter.launch.first-edit", (String)null);

		/* Process timeout */
		String processTimeoutValue = fProcessTimeoutField.getText().trim();
		// Text that fails parseUnsignedInt is treated like an empty field and saved as 0. Valid
		// text is parsed a second time to get the stored number. Example: "45" saves 45; "" saves
		// 0.
		try {
			Integer.parseUnsignedInt(processTimeoutValue);
		} catch(NumberFormatException e) {
			processTimeoutValue = "";
		}
		if (processTimeoutValue.length() == 0) {
			configuration.setAttribute("ro.evvono.dvt.linter.launch.process_timeout_value", 0);
		}
		else {
			configuration.setAttribute("ro.evvono.dvt.linter.launch.process_timeout_value", Integer.parseUnsignedInt(processTimeoutValue));
		}

		/* Session timeout */
		String sessionTimeoutValue = fSessionTimeoutField.getText().trim();
		// Same rule as the process timeout: unparsable or empty text is saved as 0.
		try {
			Integer.parseUnsignedInt(sessionTimeoutValue);
		} catch(NumberFormatException e) {
			sessionTimeoutValue = "";
		}
		if (sessionTimeoutValue.length() == 0) {
			configuration.setAttribute("ro.evvono.dvt.linter.launch.session_timeout_value", 0);
		}
		else {
			configuration.setAttribute("ro.evvono.dvt.linter.launch.session_timeout_value", Integer.parseUnsignedInt(sessionTimeoutValue));
		}

		/* Check timeout */
		String checkTimeoutValue = fCheckTimeoutField.getText().trim();
		// Same rule again for the check timeout.
		try {
			Integer.parseUnsignedInt(checkTimeoutValue);
		} catch(NumberFormatException e) {
			checkTimeoutValue = "";
		}
		if (checkTimeoutValue.length() == 0) {
			configuration.setAttribute("ro.evvono.dvt.linter.launch.check_timeout_value", 0);
		}
		else {
			configuration.setAttribute("ro.evvono.dvt.linter.launch.check_timeout_value", Integer.parseUnsignedInt(checkTimeoutValue));
		}

	}
	
	@Override
	public String getName() {
		// The tab's label comes from the shared message bundle, not from a string in this class.
		return ExternalToolsMessages.ExternalToolsMainTab__Main_17;
	}

	@Override
	public boolean isValid(ILaunchConfiguration launchConfig) {
		// All three message kinds are cleared first, so a message from an earlier check does not
		// stay visible once its cause is fixed.
		setErrorMessage(null);
		setWarningMessage(null);
		setMessage(null);

		boolean newConfig = false;
		try {
			// True only while the first-edit marker written by setDefaults is still present in the
			// configuration.
			newConfig = launchConfig.getAttribute("ro.evvono.dvt.linter.launch.first-edit", false);
		}
		catch (CoreException e) {
			DVTLogger.INSTANCE.logError(e);
		}

		// The validators run in this order and stop at the first failure, so only the first
		// problem's message is shown. The HTML report folder field is not checked here.
		if (validateProject(newConfig) && validateRuleset(newConfig)
				&& validateFileVariable(fWaiversFileField)
				&& validateFileVariable(fManualChecksStatusFileField)
				&& validateBaselineReport())
			return true;

		return false;
	}
	
	/**
	 * Verify that the project name is giving a valid value.
	 * @return
	 */
	protected boolean validateProject(boolean newConfig) {
		String projectName = fProjectField.getText().trim();
		if (!projectName.isEmpty()) {
			// isValidSegment rejects names containing a path separator, for example "a/b", before
			// any workspace lookup is made.
			IPath projectPath = new Path(null, projectName);
			if (!(projectPath.isValidSegment(projectName))) {
				setErrorMessage("Project name '" + projectName + "' not valid.");
				return false;
			}
			// getProject returns a handle even for a project that does not exist, so exists()
			// makes the real decision. An empty name passes because the project field is optional.
			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
			if (project == null || !project.exists()) {
				setErrorMessage("Project '" + projectName + "' does not exist.");
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Verify the ruleset fields.
	 * @return
	 */
	protected boolean validateRuleset(boolean newConfig) {
		String rulesetKind = fRulesetKindCombo.getText().trim();
		String rulesetFile = fRulesetFileField.getText().trim();
		// An empty kind always fails validation. For a new configuration, it shows an info prompt.
		// For an edited configuration with an empty file, it shows an error. For an edited
		// configuration with a file given, it fails with no message.
		if (rulesetKind.isEmpty()) { // if ruleset kind is empty
			if (newConfig) { // if this is a new configuration, inform the user what he needs to do
				setErrorMessage(null);
				setMessage("Please specify the ruleset kind you would like to use.");
			}
			else { // if the configuration was modified, inform that the ruleset kind can not be empty
				if (rulesetFile.isEmpty()) {	
					setErrorMessage("Ruleset kind name can not be empty");
					setMessage(null);
				}
			}
			return false;
		}
		else {
			// A predefined kind is valid without a file. Any other kind needs a file whose
			// variables resolve.
			if (! isPredefinedRulesetKind()) {
				if (rulesetFile.isEmpty()) { // if ruleset kind is not predefined and ruleset file is empty
					if (newConfig) { // if this is a new configuration, inform the user what he needs to do
						setErrorMessage(null);
						setMessage("Please specify the ruleset file you would like to use or choose a predefined ruleset kind.");
					}
					else { // if the configuration was modified, inform that the ruleset file can not be empty
						setErrorMessage("Ruleset file name can not be empty");
						setMessage(null);
					}
					return false;
				}
				else { // if ruleset kind is not predefined and ruleset file is not empty, validate its variables
					try {
						// validateVaribles throws when the path names an unknown variable, and the
						// exception's status message becomes the tab's error.
						validateVaribles(rulesetFile);
					} catch (CoreException e) {
						setErrorMessage(e.getStatus().getMessage());
						return false;
					}
				}
			}
		}
		
		return true;
	}

	/**
	 * Verify that variables contained in the <code>field</code> are valid.
	 * @param field
	 * @return
	 */
	protected boolean validateFileVariable(Text field) {
		String file;
		// an empty file name is accepted
		file = field.getText().trim();
		// An empty field is accepted. Only the variable references are checked here, not whether
		// the file exists.
		if (file.length() > 0) {
			try {
				validateVaribles(file);
			} catch (CoreException e) {
				setErrorMessage(e.getStatus().getMessage());
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Verify that the path field for the baseline report is valid
	 * @return <code>true</code> if it is valid and <code>false</code> otherwise.
	 */
	protected boolean validateBaselineReport() {
		String baselinceReportPath = fBaselineReportFileField.getText().trim();
		// An empty field or the placeholder means no baseline is used, which is valid.
		if (baselinceReportPath.isEmpty() || baselinceReportPath.startsWith(BASELINE_REPORT_DEFAULT_LOCATION))
			return true;
		
		try {
			// Variables such as ${workspace_loc:/p/r} are resolved to a filesystem path before the
			// checks below. A path that cannot be resolved is reported as invalid.
			baselinceReportPath = VariablesPlugin.getDefault().getStringVariableManager().performStringSubstitution(baselinceReportPath);
		} catch (CoreException e) {
			setErrorMessage("Baseline report path is not valid!");
			return false;
		}
		
		// The folder must contain index.html to count as a report. A missing code subfolder only
		// sets a warning, and the method still returns true.
		File htmlFile = new File(baselinceReportPath, "index.html");
		if (!htmlFile.exists()) {
			setErrorMessage("Could not find a report at the baseline report path specified!");
			return false;
		}
		File codeFolder = new File(baselinceReportPath, "code");
		if (! codeFolder.exists() || ! codeFolder.isDirectory()) {
			setWarningMessage("The baseline report does not have source code!");
		}
		
		return true;
	}

	/**
	 * Checks if the value contains valid variable names.
	 * 
	 * @param expression
	 *            the path potentially containing variables
	 * @exception CoreException
	 *                if an unresolved variable is detected
	 */
	private void validateVaribles(String expression) throws CoreException {
		IStringVariableManager manager = VariablesPlugin.getDefault().getStringVariableManager();
		// validateStringVariables checks that every referenced variable is known, without
		// resolving its value.
		manager.validateStringVariables(expression);
	}
	
	/**
	 * Show a project selection dialog consisting of the workspace projects having a DVT nature.
	 */
	protected void handleProjectButtonSelected() {
		WorkbenchLabelProvider labelProvider = new WorkbenchLabelProvider();
		ElementListSelectionDialog dialog = new ElementListSelectionDialog(getShell(), labelProvider);
		dialog.setTitle("Project");
		dialog.setMessage("Select the project");
		// Offers only projects that Utils.getNatureMatchingProjects returns for these nature IDs.
		// A null result gives an empty list instead of failing.
		ArrayList<IProject> dvtProjects = Utils.getNatureMatchingProjects(new String[] { "ro.evvono.vhdldt.VhdlNature", "ro.evvono.vlogdt.VlogNature", "ro.evvono.edt.enature", "ro.evvono.slndt.slnnature", "ro.evvono.dvt.dvtnature" });
		if (dvtProjects == null){
			dialog.setElements(new IProject[0]);
		}
		else{
			dialog.setElements(dvtProjects.toArray());
		}

		if (dialog.open() == Window.OK) {
			// Only the first selected project's name is written. Cancelling leaves the field as it
			// was.
			fProjectField.setText(((IProject) dialog.getFirstResult()).getName());
		}
	}

	/**
	 * Show a file system dialog for a file (<code>resourceType</code> 1) or a folder (<code>resourceType</code> 2)
	 * @param field
	 */
	protected void handleSystemLocationButtonSelected(Text field, int resourceType) {
		String path = null;
	    // Type 1 opens a file dialog prefilled with the current field text; type 2 opens a
	    // directory dialog. Any other value opens nothing and leaves path null. A cancelled dialog
	    // also returns null, so the field stays unchanged.
	    if(resourceType == 1) {
			FileDialog fileDialog = new FileDialog(this.getShell(), SWT.NONE);
		    fileDialog.setFileName(field.getText());
			path = fileDialog.open();
	    } else if(resourceType == 2) {
	    	DirectoryDialog dirDialog = new DirectoryDialog(this.getShell(), SWT.NONE);
	    	dirDialog.setText(field.getText());
			path = dirDialog.open();
	    }
	    if (path != null) {
			field.setText(path);
		}
	}

	/**
	 * Show a dialog that lets the user select a workspace file (<code>resourceType</code> 1)
	 * or folder (<code>resourceType</code> 2).
	 * The selected resource is then converted to a variable expression.
	 * 
	 */
	protected void handleWorkspaceLocationButtonSelected(Text field, int resourceType) {
		//use the dialog to choose the file
		String message = null;
	    if(resourceType == 1) {
	    	message = "&Select a file:";
	    } else if(resourceType == 2) {
	    	message = "&Select a folder:";
	    }
		// resourceType is passed on to the dialog as given, and the prompt text is chosen from it.
		ResourceSelectionDialog dialog= new ResourceSelectionDialog(this.getShell(), ResourcesPlugin.getWorkspace().getRoot(), message, resourceType);
	    dialog.open();

	    IStructuredSelection result = dialog.getResult();
	    // A null result leaves the field unchanged.
	    if (result == null)
	        return;

	    Object resource = result.getFirstElement();
	    String expression = null;

	    if (resource instanceof IFile) {
	        // Example: workspace file /proj/rules/r.xml becomes
	        // "${workspace_loc:/proj/rules/r.xml}", with backslashes on Windows because of
	        // toOSString. Storing a variable expression rather than an absolute path lets it be
	        // resolved later, as validateBaselineReport does with performStringSubstitution.
	        expression = newVariableExpression("workspace_loc", ((IFile) resource).getFullPath().toOSString());
	    }

	    if (resource instanceof IFolder) {
	        expression = newVariableExpression("workspace_loc", ((IFolder) resource).getFullPath().toOSString());
	    }

	    if (expression != null) {
	        field.setText(expression);
	    }
	}
	
	protected String newVariableExpression(String varName, String arg){
		// generateVariableExpression builds the "${name:argument}" form that the string variable
		// manager later resolves.
		return VariablesPlugin.getDefault().getStringVariableManager().generateVariableExpression(varName, arg);
	}
	
	/**
	 * Show a dialog that lets the user select a variable
	 * @param field
	 */
	private void handleVariablesButtonSelected(Text field) {
		String variable = getVariable();
		if (variable != null) {
			// insert puts the expression at the caret, replacing any selected text, so a variable
			// can be combined with text already typed, for example "${workspace_loc}/x".
			field.insert(variable);
		}
	}

	private String getVariable() {
		// Returns the expression for the chosen variable; the caller skips a null result.
		StringVariableSelectionDialog dialog = new StringVariableSelectionDialog(getShell());
		dialog.open();
		return dialog.getVariableExpression();
	}	
	
	/**
	 * The inherited versions reload the tab on activation and apply it on deactivation. These
	 * empty bodies skip both, so switching tabs leaves the widgets exactly as they were.
	 */
	public void deactivated(ILaunchConfigurationWorkingCopy workingCopy) {}
	
	public void activated(ILaunchConfigurationWorkingCopy workingCopy) {}
	
	
	/**
	 * Setup the accessible listener for the given control with the given name.
	 * Format of the name is (en_US locale):
	 * "&Name" => button => "Name"
	 * "Rap&id" => button => "Rapid"
	 * @param control
	 * @param controlName
	 */
	public void addControlAccessibleListener(Control control, String controlName) {
		// strip all '&' from control name
		String[] strs = controlName.split("&");
		// Removes every "&" by splitting on it and joining the pieces. Example: "&Browse" gives
		// ["", "Browse"] and so "Browse"; "Rap&id" gives "Rapid". A trailing "&" just disappears,
		// because split drops trailing empty strings.
		StringBuilder stripped = new StringBuilder();
		for (int i= 0; i < strs.length; i++) {
			stripped.append(strs[i]);
		}
		control.getAccessible().addAccessibleListener(new ControlAccessibleListener(stripped.toString()));
	}
	
	/**
	 * Gives one control a fixed accessible name, computed once when the listener is added.
	 */
	private static class ControlAccessibleListener extends AccessibleAdapter {
		private String controlName;
		ControlAccessibleListener(String name) {
			controlName = name;
		}

		public void getName(AccessibleEvent e) {
			// Screen readers that ask the control for its name receive the stripped label instead
			// of the mnemonic text.
			e.result = controlName;
		}
	}
}
