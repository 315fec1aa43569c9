/*
 * Builds the PSS editor preference page. createFieldEditors first calls createHeader to build five
 * titled groups, then fills them with field editors and two plain check buttons, and finally
 * updateLayout replaces the groups' grid layouts. Field editors added with addField are loaded and
 * saved by the page against the plugin's preference store, except the two matching-brackets
 * editors, which initialize re-points to the shared editors store. The two folding check buttons
 * are not field editors: they write the plugin store directly whenever they are toggled, so the
 * page's OK, Apply and Restore Defaults handling does not cover them.
 */
package ro.evvono.pssdt.ui.preferences;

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
import ro.evvono.pssdt.core.PSSPlugin;

/**
 * PSS editor preference page
 */
public class EditorPage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	/**
	 * Used both as the visible width in characters and as the text limit of the two integer
	 * fields, so at most 8 digits can be typed.
	 */
	private static final int MAX_NUMBER_OF_CHARACTERS = 8;
	/**
	 * The groups are created in createHeader and are the parents of the fields added afterwards,
	 * so they must exist before any field is built.
	 */
	private Group fPSSLanguageEditor;
	private Group fGeneralPSSLanguageEditor;
	private Group fCodeHighlighting;
	private Group fCodeFolding;
	private Group fCompareViewer;

	/**
	 * Kept as fields so initialize can rebind them to another store and dispose can release them.
	 */
	private BooleanFieldEditor fMatchingBracketsEnableButton;
	private ColorFieldEditor fMatchingBracketsColorButton;
	/**
	 * The line-count field is enabled and disabled together with its own container, which the
	 * folding listener passes as the parent.
	 */
	private IntegerFieldEditor fCodeFoldingNofLinesField;
	private Composite fCodeFoldingNofLinesContainer;
	private IntegerFieldEditor fCompareViewerMaxLinesField;
	private Button fActivateCodeFolding;
	private Button fActivateManualCodeFolding;

	public EditorPage() {
		// GRID style lets the page arrange each field editor's controls in columns; the store is
		// set here, before initialize binds the added fields to it.
		super(FieldEditorPreferencePage.GRID);
		setPreferenceStore(PSSPlugin.getDefault().getPreferenceStore());
		setDescription("General Settings for PSS Editor");
	}

	public void init(IWorkbench _workbench) {

	}

	@Override
	protected void createFieldEditors() {
		// Must run first, since every field below uses one of the groups built there as its
		// parent.
		createHeader(getFieldEditorParent());

		// field in navigation group
		BooleanFieldEditor button = new BooleanFieldEditor("editor.jump_to_function_definition",
				"Jump to definition layer of a function (skip prototype layer)", fPSSLanguageEditor);
		addField(button);

		// field on PSS editing page
		button = new BooleanFieldEditor("editor.disable_tool_tips", "Disable tool-tips", fGeneralPSSLanguageEditor);
		addField(button);

		button = new BooleanFieldEditor("autoindent.disabled", "Disable auto-indentation",
				fGeneralPSSLanguageEditor);
		addField(button);

		// preference store color for code highlighting
		button = new BooleanFieldEditor("inactiveCodeHighlightEnable", "Inactive code",
				fCodeHighlighting);
		addField(button);

		// add a label to separate the button from the color button
		Label borderLabel = new Label(fCodeHighlighting, SWT.NONE);
		// Empty placeholder cell that separates the checkbox from its color button in the group's
		// grid.
		borderLabel.setText("");

		ColorFieldEditor cfeInactive = new ColorFieldEditor("inactiveCodeHighlightColor", "",
				fCodeHighlighting);
		addField(cfeInactive);
		// preference store for matching brackets
		fMatchingBracketsEnableButton = new BooleanFieldEditor("matchingBracketsPSSEnable",
				"Matching brackets", fCodeHighlighting);
		addField(fMatchingBracketsEnableButton);
		// add a label to separate the button from the color button
		borderLabel = new Label(fCodeHighlighting, SWT.NONE);
		borderLabel.setText("");

		fMatchingBracketsColorButton = new ColorFieldEditor("matchingBracketsPSSColor", "",
				fCodeHighlighting);
		// the matching brackets color lives in the shared editors preference store
		fMatchingBracketsColorButton.setPreferenceStore(EditorsUI.getPreferenceStore());
		addField(fMatchingBracketsColorButton);

		// field on Folding page
		// Enable code folding
		fActivateCodeFolding = new Button(fCodeFolding, SWT.CHECK);
		fActivateCodeFolding.setFont(fCodeFolding.getFont());
		fActivateCodeFolding.setText("Enable code folding");
		GridData caEnableButtonGridData = new GridData(SWT.BEGINNING, SWT.CENTER, false,
				false);
		fActivateCodeFolding.setLayoutData(caEnableButtonGridData);
		// Initial state comes from PrefConst rather than from a field-editor load, since this
		// button is not registered with addField.
		fActivateCodeFolding.setSelection(PrefConst.isCodeFoldingEnabled());
		fActivateCodeFolding.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				boolean value = fActivateCodeFolding.getSelection();
				// Written straight to the store on each toggle, not deferred to OK or Apply.
				PSSPlugin.getDefault().getPreferenceStore().setValue("editor.codeFolding", value);
				// Unchecking folding also disables the line-count field and the manual-folding
				// button, since both only matter when folding is on.
				fCodeFoldingNofLinesField.setEnabled(value, fCodeFoldingNofLinesContainer);
				fActivateManualCodeFolding.setEnabled(value);
				/*
				 * Check if code folding is disabled in eclipse.ini But only if
				 * the user set this preferences to 'true'
				 */
				if (value && System.getProperty("ro.evvono.dvt.ui.editor.disableFolding") != null) {
					setErrorMessage("The \"ro.evvono.dvt.ui.editor.disableFolding\" preference is set in the eclipse.ini. "
							+ "It overrides the \"Enable code folding\" preference set here.");
				} else {
					// Clears the warning when folding is unchecked or the property is absent.
					setErrorMessage(null);
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// Default selection is handled exactly like a normal click.
				widgetSelected(e);
			}
		});

		// Place an empty label to formatting
		Label label = new Label(fCodeFolding, SWT.NONE);
		label.setText("");

		// Enable folding for manual // {{{ / // }}} and // #region / // #endregion pragmas
		fActivateManualCodeFolding = new Button(fCodeFolding, SWT.CHECK);
		fActivateManualCodeFolding.setFont(fCodeFolding.getFont());
		fActivateManualCodeFolding
				.setText("Enable manual code folding using // {{{, // }}} or // #region, // #endregion pragmas");
		fActivateManualCodeFolding.setLayoutData(caEnableButtonGridData);
		fActivateManualCodeFolding.setSelection(PrefConst.isManualCodeFoldingEnabled());
		// Starts disabled when folding is off, matching what the folding listener does on later
		// toggles.
		fActivateManualCodeFolding.setEnabled(fActivateCodeFolding.getSelection());
		fActivateManualCodeFolding.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				PSSPlugin.getDefault().getPreferenceStore().setValue("editor.manualCodeFolding",
						fActivateManualCodeFolding.getSelection());
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// Default selection is handled exactly like a normal click.
				widgetSelected(e);
			}
		});

		// Place an empty label to formatting
		label = new Label(fCodeFolding, SWT.NONE);
		label.setText("");
		Composite codeFoldingNofLinesContainer = new Composite(fCodeFolding, SWT.NONE);
		// Stored so the folding listener can pass this container to setEnabled.
		fCodeFoldingNofLinesContainer = codeFoldingNofLinesContainer;
		// Spans two columns so the label and text of the integer field fit across the folding
		// group's two-column layout set in updateLayout.
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).span(2, 0)
				.applyTo(codeFoldingNofLinesContainer);
		// Maximum number of lines in file
		fCodeFoldingNofLinesField = new IntegerFieldEditor("editor.numberOfLines",
				"Maximum number of lines in file", MAX_NUMBER_OF_CHARACTERS, codeFoldingNofLinesContainer);
		// An empty entry is rejected instead of being saved as a blank value.
		fCodeFoldingNofLinesField.setEmptyStringAllowed(false);
		fCodeFoldingNofLinesField.setTextLimit(MAX_NUMBER_OF_CHARACTERS);
		// Initial enabled state follows the folding checkbox, as the listener does later.
		fCodeFoldingNofLinesField.setEnabled(fActivateCodeFolding.getSelection(), codeFoldingNofLinesContainer);
		addField(fCodeFoldingNofLinesField);

		// field in Compare Viewer group
		Composite compareViewerContainer = new Composite(fCompareViewer, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).span(2, 0)
				.applyTo(compareViewerContainer);
		// Lines threshold above which the compare viewer is disabled
		fCompareViewerMaxLinesField = new IntegerFieldEditor("disable.compareviewer",
				"Disable compare viewer lines threshold", MAX_NUMBER_OF_CHARACTERS, compareViewerContainer);
		fCompareViewerMaxLinesField.setEmptyStringAllowed(false);
		fCompareViewerMaxLinesField.setTextLimit(MAX_NUMBER_OF_CHARACTERS);
		addField(fCompareViewerMaxLinesField);

		// Runs after all widgets are added, so the new layouts apply to the final set of children.
		updateLayout();
	}

	private void createHeader(Composite contents) {
		// Sets up font metrics so dialog-unit conversions on this page are correct.
		initializeDialogUnits(contents);

		Label label;
		GridData data = null;
		GridLayout layout;

		label = new Label(contents, SWT.NONE);
		label.setText("");

		// Create group for Basic settings
		fGeneralPSSLanguageEditor = new Group(contents, SWT.SHADOW_ETCHED_IN);
		layout = new GridLayout(2, false);
		data = new GridData(SWT.FILL, SWT.FILL, true, false);
		fGeneralPSSLanguageEditor.setLayout(layout);
		fGeneralPSSLanguageEditor.setLayoutData(data);
		fGeneralPSSLanguageEditor.setText("Editing");

		final Link link = new Link(fGeneralPSSLanguageEditor, SWT.WRAP);
		link.setText("Default colors and font can be configured on the " //
				+ "<a href=\"org.eclipse.ui.preferencePages.GeneralTextEditor\">Text Editors</a>" //
				+ " and on the " //
				+ "<a href=\"org.eclipse.ui.preferencePages.ColorsAndFonts\">Colors and Fonts</a>" //
				+ " preference pages.");
		DVTUiUtils.setPlatformLinkColor(link);
		// A click passes the href of the chosen anchor in e.text, which is a preference page id;
		// the dialog opens on that page.
		link.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				PreferencesUtil.createPreferenceDialogOn(link.getShell(), e.text, null, null);
			}
		});
		final String linktooltip = "Go To Target Preference Page";
		link.setToolTipText(linktooltip);
		data = new GridData(SWT.FILL, 0, true, false);
		// The width hint lets the wrapping link break into lines instead of widening the page.
		data.widthHint = 275;
		data.horizontalSpan = 2;
		link.setLayoutData(data);

		Dialog.applyDialogFont(fGeneralPSSLanguageEditor);

		label = new Label(contents, SWT.NONE);
		label.setText("");

		// Create group for PSS Language Editor properties
		fPSSLanguageEditor = new Group(contents, SWT.SHADOW_ETCHED_IN);
		layout = new GridLayout();
		data = new GridData(SWT.FILL, SWT.FILL, true, false);
		fPSSLanguageEditor.setLayout(layout);
		fPSSLanguageEditor.setLayoutData(data);
		fPSSLanguageEditor.setText("Navigation");
		Dialog.applyDialogFont(fPSSLanguageEditor);

		label = new Label(contents, SWT.NONE);
		label.setText("");

		// Create group for code highlighting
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

	/**
	 * Replaces the layouts set in createHeader; the general, folding and compare groups share one
	 * two-column GridLayout instance.
	 */
	private void updateLayout() {
		GridLayout layout;
		layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginWidth = 5;
		layout.marginHeight = 5;
		layout.horizontalSpacing = 5;
		layout.verticalSpacing = 5;
		fGeneralPSSLanguageEditor.setLayout(layout);

		fCodeFolding.setLayout(layout);
		fCompareViewer.setLayout(layout);

		layout = new GridLayout();
		// Five columns give the highlighting group's checkboxes, placeholder labels and color
		// buttons room to lay out side by side.
		layout.numColumns = 5;
		layout.marginWidth = 5;
		layout.marginHeight = 5;
		layout.horizontalSpacing = 5;
		layout.verticalSpacing = 5;
		fCodeHighlighting.setLayout(layout);

		// Make sure layout changes take place
		getFieldEditorParent().layout(true);
	}

	@Override
	protected void performDefaults() {
		// Only the registered field editors are reset to their defaults; the two folding check
		// buttons keep their current state.
		super.performDefaults();

	}

	@Override
	public void dispose() {
		// Each control is checked for null because all of them are assigned only in
		// createFieldEditors, which does not run if the page contents were never created.
		if (fMatchingBracketsEnableButton != null) {
			fMatchingBracketsEnableButton.dispose();
		}
		if (fMatchingBracketsColorButton != null) {
			fMatchingBracketsColorButton.dispose();
		}
		if (fActivateCodeFolding != null) {
			fActivateCodeFolding.dispose();
		}
		if (fActivateManualCodeFolding != null) {
			fActivateManualCodeFolding.dispose();
		}
		if (fCodeFoldingNofLinesField != null) {
			fCodeFoldingNofLinesField.dispose();
		}
		if (fCompareViewerMaxLinesField != null) {
			fCompareViewerMaxLinesField.dispose();
		}

		// Cleared so that a second dispose call skips the already released controls.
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
		// The base initialize points every added field at the page's store and loads it, so the
		// two matching-brackets editors must be rebound to the shared editors store afterwards and
		// loaded again.
		super.initialize();

		fMatchingBracketsEnableButton.setPreferenceStore(EditorsUI.getPreferenceStore());
		fMatchingBracketsEnableButton.load();
		fMatchingBracketsColorButton.setPreferenceStore(EditorsUI.getPreferenceStore());
		fMatchingBracketsColorButton.load();
	}

}
