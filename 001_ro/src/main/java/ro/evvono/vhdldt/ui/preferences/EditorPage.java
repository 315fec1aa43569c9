/*
 * Preference page for VHDL editor settings. createHeader first builds four empty groups, then
 * createFieldEditors fills them with field editors, spacer labels and two code-folding check
 * boxes, and finally updateLayout resets the group grids. Field editors save through the plugin's
 * preference store, except the two matching-bracket editors, which initialize rebinds to the
 * EditorsUI store after the base class has bound every field to the page store. The folding check
 * boxes are plain SWT buttons: they read their start state from PrefConst and write the plugin
 * store directly on each toggle. dispose releases the kept editors and buttons before the base
 * class cleans up.
 */
package ro.evvono.vhdldt.ui.preferences;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.ColorFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.editors.text.EditorsUI;

import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.utils.IntegerFieldEditor;
import ro.evvono.vhdldt.core.VhdlPlugin;

public class EditorPage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	/**
	 * Used both as a constructor argument of the two integer fields and as their text limit, so at
	 * most 8 characters can be typed (up to 99999999).
	 */
	private static final int MAX_NUMBER_OF_CHARACTERS = 8;

	BooleanFieldEditor fUseTabCharacters = null;
	BooleanFieldEditor fUseUpperCase = null;

	private Group fGeneralVhdlLanguageEditor;
	private Group fCodeHighlighting;
	private Group fCodeFolding;
	private Group fCompareViewer;

	private BooleanFieldEditor fMatchingBracketsEnableButton;
	private ColorFieldEditor fMatchingBracketsColorButton;

	private Button fActivateCodeFolding = null;
	private Button fActivateManualCodeFolding = null;
	private IntegerFieldEditor fCodeFoldingNofLinesField;
	private Composite fCodeFoldingNofLinesContainer;
	private IntegerFieldEditor fCompareViewerMaxLinesField;
	
	/**
	 * GRID makes the base page lay field editors out in a grid. The store set here is the one the
	 * base initialize binds to every added field.
	 */
	public EditorPage() {
		super(FieldEditorPreferencePage.GRID);
		// This is where we get the preference store that allows us to get values
		// from/put values to the store
		setPreferenceStore(VhdlPlugin.getInstance().getPreferenceStore());
		setDescription("General Settings for VHDL Language Editor");
	}

	public void init(IWorkbench _workbench) {
	}

	/**
	 * The groups are null until createHeader runs, so it must come before any editor that uses a
	 * group as its parent.
	 */
	protected void createFieldEditors() {

		// Add header, regroup all field editors
		createHeader(getFieldEditorParent());

		// This method will create all the widgets that display the preferences
		BooleanFieldEditor button = new BooleanFieldEditor("editor.disable_tool_tips",
				"Disable tool-tips", fGeneralVhdlLanguageEditor);
		addField(button);
		
		button = new BooleanFieldEditor("autoindent.disabled", "Disable auto-indentation",
				fGeneralVhdlLanguageEditor);
		addField(button);

		button = new BooleanFieldEditor("inactiveCodeHighlightEnable",
				"Translate pragma regions", fCodeHighlighting);
		addField(button);

		// Use an empty label to make the padding in the group
		Label borderLabel = new Label(fCodeHighlighting, SWT.NONE);
		borderLabel.setText("");

		ColorFieldEditor cfeInactive = new ColorFieldEditor("inactiveCodeHighlightColor",
				"", fCodeHighlighting);
		addField(cfeInactive);

		button = new BooleanFieldEditor("inactiveGenerateBranchHighlightEnable",
				"Inactive generate branches", fCodeHighlighting);
		addField(button);

		// Use an empty label to make the padding in the group
		borderLabel = new Label(fCodeHighlighting, SWT.NONE);
		borderLabel.setText("");

		ColorFieldEditor cfeInactiveGenerateBranches = new ColorFieldEditor(
				"inactiveGenerateBranchHighlightColor", "",
				fCodeHighlighting);
		addField(cfeInactiveGenerateBranches);

		fMatchingBracketsEnableButton = new BooleanFieldEditor("matchingBracketsVhdlEnable",
				"Matching brackets", fCodeHighlighting);

		addField(fMatchingBracketsEnableButton);

		// Use an empty label to make the padding in the group
		borderLabel = new Label(fCodeHighlighting, SWT.NONE);
		borderLabel.setText("");

		fMatchingBracketsColorButton = new ColorFieldEditor("matchingBracketsVhdlColor",
				"", fCodeHighlighting);

		// This binding does not last: the base initialize resets every added field to the page
		// store. The initialize override sets the EditorsUI store again afterwards.
		fMatchingBracketsColorButton.setPreferenceStore(EditorsUI.getPreferenceStore());
		addField(fMatchingBracketsColorButton);

		fActivateCodeFolding = new Button(fCodeFolding, SWT.CHECK);
		fActivateCodeFolding.setFont(fCodeFolding.getFont());
		fActivateCodeFolding.setText("Enable code folding");
		final GridData caEnableButtonGridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		fActivateCodeFolding.setLayoutData(caEnableButtonGridData);
		// The start state comes from PrefConst, not from a field editor, so this box is outside
		// the base page's load and store cycle.
		fActivateCodeFolding.setSelection(PrefConst.isCodeFoldingEnabled());

		fActivateCodeFolding.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				// Each toggle writes the plugin store at once rather than waiting for OK. It also
				// enables or disables the line threshold and the manual-folding box to match.
				boolean value = fActivateCodeFolding.getSelection();
				VhdlPlugin.getInstance().getPreferenceStore().setValue("editor.codeFolding", value);
				fCodeFoldingNofLinesField.setEnabled(value, fCodeFoldingNofLinesContainer);
				fActivateManualCodeFolding.setEnabled(value);
				// The property only needs to exist: any value, even an empty one, shows the
				// override warning whenever folding is turned on. Turning folding off clears the
				// message.
				if (value && System.getProperty("ro.evvono.dvt.ui.editor.disableFolding") != null) {
					setErrorMessage(
							"The \"ro.evvono.dvt.ui.editor.disableFolding\" preference is set in the eclipse.ini. It overrides the \"Enable code folding\" preference set here.");
				} else {
					setErrorMessage(null);
				}
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});

		// Use an empty label to make the padding in the group
		Label label = new Label(fCodeFolding, SWT.NONE);
		label.setText("");

		fActivateManualCodeFolding = new Button(fCodeFolding, SWT.CHECK);
		fActivateManualCodeFolding.setFont(fCodeFolding.getFont());
		fActivateManualCodeFolding.setText("Enable manual code folding using -- {{{, -- }}} or -- #region, -- #endregion pragmas");
		fActivateManualCodeFolding.setLayoutData(caEnableButtonGridData);
		fActivateManualCodeFolding.setSelection(PrefConst.isManualCodeFolding());
		// Manual folding can only be edited while folding as a whole is enabled. The listener
		// above keeps the two in step afterwards.
		fActivateManualCodeFolding.setEnabled(fActivateCodeFolding.getSelection());

		fActivateManualCodeFolding.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				VhdlPlugin.getInstance().getPreferenceStore().setValue("editor.manualCodeFolding",
						fActivateManualCodeFolding.getSelection());
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});

		// Use an empty label to make the padding in the group
		label = new Label(fCodeFolding, SWT.NONE);
		label.setText("");

		// Add a Composite for the code folding lines threshold field
		Composite codeFoldingNofLinesContainer = new Composite(fCodeFolding, SWT.NONE);
		// Kept in a field because the folding listener must pass the same composite to setEnabled,
		// where this editor's controls live.
		fCodeFoldingNofLinesContainer = codeFoldingNofLinesContainer;

		// span(2, 0) makes the container cover both columns of the two-column grid that
		// updateLayout gives the group.
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).span(2, 0)
				.applyTo(codeFoldingNofLinesContainer);

		fCodeFoldingNofLinesField = new IntegerFieldEditor("editor.numberOfLines",
				"Maximum number of lines in file", MAX_NUMBER_OF_CHARACTERS, codeFoldingNofLinesContainer);
		fCodeFoldingNofLinesField.setEmptyStringAllowed(false);
		fCodeFoldingNofLinesField.setTextLimit(MAX_NUMBER_OF_CHARACTERS);
		fCodeFoldingNofLinesField.setEnabled(fActivateCodeFolding.getSelection(), codeFoldingNofLinesContainer);
		addField(fCodeFoldingNofLinesField);
		
		// Add a Composite for the compare viewer lines threshold field
		Composite compareViewerContainer = new Composite(fCompareViewer, SWT.NONE);

		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).span(2, 0)
				.applyTo(compareViewerContainer);

		fCompareViewerMaxLinesField = new IntegerFieldEditor("disable.compareviewer",
				"Disable compare viewer lines threshold", MAX_NUMBER_OF_CHARACTERS, compareViewerContainer);
		fCompareViewerMaxLinesField.setEmptyStringAllowed(false);
		fCompareViewerMaxLinesField.setTextLimit(MAX_NUMBER_OF_CHARACTERS);
		addField(fCompareViewerMaxLinesField);

		// Runs last so the grids it sets replace the layouts from createHeader after all children
		// exist. The parent is then laid out again.
		updateLayout();
	}

	/**
	 * Each group is preceded by an empty label in the parent, which acts as vertical spacing
	 * between groups.
	 */
	private void createHeader(Composite contents) {
		initializeDialogUnits(contents);

		Label label = new Label(contents, SWT.NONE);
		label.setText("");

		fGeneralVhdlLanguageEditor = new Group(contents, SWT.SHADOW_ETCHED_IN);
		GridLayout layout = new GridLayout(2, false);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, false);
		fGeneralVhdlLanguageEditor.setLayout(layout);
		fGeneralVhdlLanguageEditor.setLayoutData(data);
		fGeneralVhdlLanguageEditor.setText("Editing");
		Link link = new Link(fGeneralVhdlLanguageEditor, SWT.WRAP);
		link.setText("Default colors and font can be configured on the" //
				+ " <a href=\"org.eclipse.ui.preferencePages.GeneralTextEditor\">Text Editors</a>"//
				+ " and on the" //
				+ " <a href=\"org.eclipse.ui.preferencePages.ColorsAndFonts\">Colors and Fonts</a>" //
				+ " preference pages.");
		DVTUiUtils.setPlatformLinkColor(link);
		link.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// For a Link, e.text is the href of the clicked anchor. Here that is a preference
				// page id, so the dialog opens on that page.
				PreferencesUtil.createPreferenceDialogOn(link.getShell(), e.text, null, null);
			}
		});
		String linktooltip = "Go To Target Preference Page";
		link.setToolTipText(linktooltip);

		data = new GridData(SWT.FILL, SWT.NONE, true, false);
		// The width hint keeps the long link text wrapping inside the group instead of widening
		// the whole page.
		data.widthHint = 275;
		data.horizontalSpan = 2;
		link.setLayoutData(data);

		Dialog.applyDialogFont(fGeneralVhdlLanguageEditor);

		label = new Label(contents, SWT.NONE);
		label.setText("");

		fCodeHighlighting = new Group(contents, SWT.SHADOW_ETCHED_IN);
		layout = new GridLayout();
		data = new GridData(SWT.FILL, SWT.FILL, true, false);
		fCodeHighlighting.setLayout(layout);
		fCodeHighlighting.setLayoutData(data);
		fCodeHighlighting.setText("Code highlighting color");

		Dialog.applyDialogFont(fCodeHighlighting);

		label = new Label(contents, SWT.NONE);
		label.setText("");

		fCodeFolding = new Group(contents, SWT.SHADOW_ETCHED_IN);
		layout = new GridLayout();
		data = new GridData(SWT.FILL, SWT.FILL, true, false);
		data.widthHint = 275;
		data.horizontalSpan = 1;
		fCodeFolding.setLayout(layout);
		fCodeFolding.setLayoutData(data);
		fCodeFolding.setText("Code folding");

		Dialog.applyDialogFont(fCodeFolding);

		label = new Label(contents, SWT.NONE);
		label.setText("");

		fCompareViewer = new Group(contents, SWT.SHADOW_ETCHED_IN);
		layout = new GridLayout();
		data = new GridData(SWT.FILL, SWT.FILL, true, false);
		fCompareViewer.setLayout(layout);
		fCompareViewer.setLayoutData(data);
		fCompareViewer.setText("Compare Viewer");

	}

	private void updateLayout() {
		// One GridLayout instance is shared by three groups; the highlighting group gets a
		// separate five-column layout that fits check box, spacer and color picker on one row.
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginWidth = 5;
		layout.marginHeight = 5;
		layout.horizontalSpacing = 5;
		layout.verticalSpacing = 5;

		fGeneralVhdlLanguageEditor.setLayout(layout);
		fCodeFolding.setLayout(layout);
		fCompareViewer.setLayout(layout);

		GridLayout colorFieldLayout = new GridLayout();
		colorFieldLayout.numColumns = 5;
		colorFieldLayout.marginWidth = 5;
		colorFieldLayout.marginHeight = 5;
		colorFieldLayout.horizontalSpacing = 5;
		colorFieldLayout.verticalSpacing = 5;

		fCodeHighlighting.setLayout(colorFieldLayout);
		getFieldEditorParent().layout(true);
	}

	@Override
	protected void performDefaults() {
		// Only fields registered with addField are reset to defaults here. The two folding check
		// boxes keep their current selection.
		super.performDefaults();

	}

	@Override
	public void dispose() {
		// Each kept field editor and button is disposed if created and its field then nulled, so a
		// second call, or a call before createFieldEditors ran, finds only nulls.
		if (fMatchingBracketsEnableButton != null)
			fMatchingBracketsEnableButton.dispose();
		if (fMatchingBracketsColorButton != null)
			fMatchingBracketsColorButton.dispose();
		if(fActivateCodeFolding != null) 
			fActivateCodeFolding.dispose();
		if(fActivateManualCodeFolding != null)
			fActivateManualCodeFolding.dispose();
		if(fCodeFoldingNofLinesField != null)
			fCodeFoldingNofLinesField.dispose();
		if (fCompareViewerMaxLinesField != null)
			fCompareViewerMaxLinesField.dispose();

		fMatchingBracketsEnableButton = null;
		fMatchingBracketsColorButton = null;
		fActivateCodeFolding = null;
		fActivateManualCodeFolding = null;
		fCodeFoldingNofLinesField = null;
		fCompareViewerMaxLinesField = null;

		super.dispose();

	}

	@Override
	protected void initialize() {
		// super.initialize binds each added field to the page store and loads it. The two bracket
		// editors are then rebound to the EditorsUI store and loaded again, so they show and save
		// that store's values.
		super.initialize();
		fMatchingBracketsEnableButton.setPreferenceStore(EditorsUI.getPreferenceStore());
		fMatchingBracketsEnableButton.load();

		fMatchingBracketsColorButton.setPreferenceStore(EditorsUI.getPreferenceStore());
		fMatchingBracketsColorButton.load();
	}
}
