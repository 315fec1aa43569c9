/*
 * Builds the content-assist preference page for VHDL. createContents first builds the Insertion,
 * Sorting and Filtering, Auto-activation and Auto-instantiation groups in createHeader, then the
 * inherited path calls createFieldEditors, which adds more editors to the first three groups.
 * Field editors save to the VHDL plugin store on OK, except the activation delay, which is pointed
 * at the shared DVT store. The two plain check boxes, for auto-activation and named arguments,
 * write the DVT store at once on each click and enable or disable the editors that depend on them.
 * performDefaults, setVisible and initialize keep those hand-managed widgets and the DVT-backed
 * editors in step with the stores.
 */
package ro.evvono.vhdldt.ui.preferences;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.utils.IntegerFieldEditor;
import ro.evvono.vhdldt.core.VhdlPlugin;

public class VhdlContentAssistPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {
	/**
	 * Auto-activation group
	 */
	private Group fActivationGroup;

	/**
	 * Sorting and filtering group
	 */
	private Group fSortingFilteringGroup;
	
	/**
	 * Holds the port-order, signal-generation and instance-prefix editors, all of which are built
	 * in createHeader.
	 */
	private Group fAutoinstantationGroup;

	/**
	 * Saved under contentAssist.module_autoinstance_prefix in the page's VHDL store.
	 */
	protected StringFieldEditor fInstancePrefix;

	/**
	 * Preserve port order and comments
	 */
	private BooleanFieldEditor fPreservePortOrder;

	/**
	 * Generate signals above
	 */
	private BooleanFieldEditor fGenerateWiresAbove;

	/**
	 * Ignore case
	 */
	private BooleanFieldEditor fIgnoreCase;

	/**
	 * Camel case matching
	 */
	private BooleanFieldEditor fCamelCase;

	/**
	 * Whether auto activation is enabled
	 */
	private Button fActivationEnableField;

	/**
	 * The field editor of the delay value
	 */
	private IntegerFieldEditor fActivationDelayField;

	/**
	 * The field editor of the chars value
	 */
	private StringFieldEditor fActivationCharsField;

	/**
	 * Auto insert field
	 */
	private BooleanFieldEditor fAutoInsertSingle;

	/**
	 * Insert named arguments field
	 **/
	private Button fInsertNamedArguments;

	/**
	 * Insert multi-line named arguments field
	 **/
	private BooleanFieldEditor fInsertMultiLineNamedArguments;

	/**
	 * Insert multi-line ordered arguments field
	 **/
	private BooleanFieldEditor fInsertMultiLineOrderedArguments;

	/**
	 * Insert optional arguments field
	 **/
	private BooleanFieldEditor fInsertOptionalArguments;

	/**
	 * Insertion group
	 **/
	private Group fInsertionGroup;
	

	/**
	 * Creates the preference page for setting content assist options.
	 */
	public VhdlContentAssistPreferencePage() {
		// GRID makes the base page align the columns of every field editor in one shared grid
		// layout.
		super(GRID);
		// Every added field editor ends up on this store, and initialize then moves the delay
		// field back to the DVT store.
		setPreferenceStore(VhdlPlugin.getInstance().getPreferenceStore());
		// A null description leaves the page without a description line above the groups.
		setDescription(null);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.
	 * IWorkbench)
	 */
	public void init(IWorkbench workbench) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.preference.FieldEditorPreferencePage#
	 * createContents(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createContents(Composite parent) {
		// The groups must exist before super.createContents runs, because that call reaches
		// createFieldEditors, which puts editors into fActivationGroup, fSortingFilteringGroup and
		// fInsertionGroup and reads fActivationEnableField. In the reverse order those would still
		// be null.
		createHeader(parent);
		return super.createContents(parent);
	}

	// Each showing of the page reloads the shared DVT-store values, so changes made to that store
	// elsewhere show here, while repaints keep unsaved edits.
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		// fActivationDelayField stays null until createFieldEditors has run, so this check skips
		// the reload before the controls exist.
		if (visible && fActivationDelayField != null) {
			reloadSharedValues();
		}
	}

	/**
	 * Calling load replaces the values shown in these two editors with the stored ones, so any
	 * unsaved edits in them are dropped.
	 */
	private void reloadSharedValues() {
		fAutoInsertSingle.load();
		fActivationDelayField.load();
		// The key holds the opposite sense: disable_auto_complete true gives an unchecked box, and
		// false gives a checked one.
		fActivationEnableField.setSelection(!DVTPlugin.getInstance().getPreferenceStore().getBoolean("editor.disable_auto_complete"));
		fActivationDelayField.setEnabled(fActivationEnableField.getSelection(), fActivationGroup);
		fActivationCharsField.setEnabled(fActivationEnableField.getSelection(), fActivationGroup);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.preference.FieldEditorPreferencePage#createFieldEditors
	 * ()
	 */
	protected void createFieldEditors() {
		// Populate insertion group
		fInsertOptionalArguments = new BooleanFieldEditor("ca.insert_optional_arguments", "Insert optional arguments for function and procedure calls",
				fInsertionGroup);
		// Added after the header's editors, so this box appears last in the Insertion group.
		addField(fInsertOptionalArguments);

		/* ======================================================================== */

		// Populate sorting and filtering group
		fIgnoreCase = new BooleanFieldEditor("ca.ignore_case", "Ignore case for content assist proposals", fSortingFilteringGroup);
		addField(fIgnoreCase);

		fCamelCase = new BooleanFieldEditor("ca.camel_case", "Show camel case like matches", fSortingFilteringGroup);
		addField(fCamelCase);

		/* ======================================================================== */

		// Populate auto-activation group
		fActivationDelayField = new IntegerFieldEditor("ca.delay_trigger", " Auto-activation delay (milliseconds):", 5, fActivationGroup);
		// The base initialize later replaces this store with the page's store for every added
		// field, which is why initialize sets it again.
		fActivationDelayField.setPreferenceStore(DVTPlugin.getInstance().getPreferenceStore());
		// The check box already holds its stored state from createHeader, so this editor starts
		// greyed out when auto-activation is disabled.
		fActivationDelayField.setEnabled(fActivationEnableField.getSelection(), fActivationGroup);
		addField(fActivationDelayField);

		// Unlike the delay field, this editor keeps the page's VHDL store.
		fActivationCharsField = new StringFieldEditor("ca.chars_trigger", " Auto-activation prefixes:", fActivationGroup);
		fActivationCharsField.setEnabled(fActivationEnableField.getSelection(), fActivationGroup);
		addField(fActivationCharsField);
	}

	/**
	 * Initialize the header field.
	 * 
	 * @param contents
	 *            the parent composite
	 */
	private void createHeader(Composite contents) {
		
		// Computes font metrics from the parent so that dialog-unit conversions on this page work.
		initializeDialogUnits(contents); 
		/*
		 * General auto-insert single
		 */
		fInsertionGroup = new Group(contents, SWT.SHADOW_ETCHED_IN);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.makeColumnsEqualWidth=false;
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, false);
		fInsertionGroup.setLayout(layout);
		fInsertionGroup.setLayoutData(data);
		fInsertionGroup.setText("Insertion");

		fAutoInsertSingle = new BooleanFieldEditor("ca.auto_insert_single", "Insert single proposals automatically", fInsertionGroup);
		addField(fAutoInsertSingle);
		
		// Adding the insert named arguments field (check box)
		fInsertNamedArguments = new Button(fInsertionGroup, SWT.CHECK);
		fInsertNamedArguments.setFont(fInsertionGroup.getFont());
		fInsertNamedArguments.setText("Insert named arguments for function and procedures calls");
		// A plain Button is not a field editor, so the base page never loads, saves or defaults
		// it. Its state is read here from the DVT store and is handled by hand in the listener and
		// in performDefaults.
		fInsertNamedArguments.setSelection(PrefConst.isInsertNamedArguments(DVTPlugin.getInstance().getPreferenceStore()));
		fInsertNamedArguments.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The value goes to the DVT store at once on each click, without waiting for OK or
				// Apply.
				DVTPlugin.getInstance().getPreferenceStore().setValue("ca.insert_named_arguments", fInsertNamedArguments.getSelection());
				// Field editors depending on the named arguments field
				fInsertMultiLineNamedArguments.setEnabled(fInsertNamedArguments.getSelection(), fInsertionGroup);
				// The two multi-line options exclude each other: checking named arguments enables
				// the named multi-line editor and disables the ordered one, and unchecking swaps
				// them.
				fInsertMultiLineOrderedArguments.setEnabled(!fInsertNamedArguments.getSelection(), fInsertionGroup);
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// A default selection is handled exactly like a click.
				widgetSelected(e);
			}
		});

		// Adding the multi-line named arguments field
		fInsertMultiLineNamedArguments = new BooleanFieldEditor("ca.multi_line_named_arguments", "Insert named arguments as multi-line", fInsertionGroup);
		// The listener above already refers to this editor, but it only fires on user clicks,
		// which come after the page is built.
		fInsertMultiLineNamedArguments.setEnabled(fInsertNamedArguments.getSelection(), fInsertionGroup);
		addField(fInsertMultiLineNamedArguments);
		
		// Adding the multi-line ordered arguments field
		fInsertMultiLineOrderedArguments = new BooleanFieldEditor("ca.multi_line_ordered_arguments", "Insert ordered arguments as multi-line", fInsertionGroup);
		fInsertMultiLineOrderedArguments.setEnabled(!fInsertNamedArguments.getSelection(), fInsertionGroup);
		addField(fInsertMultiLineOrderedArguments);

		// Applies the dialog font to the group and to the controls already in it.
		Dialog.applyDialogFont(fInsertionGroup);
		
		/*
		 * General behavior sorting and filtering
		 */
		fSortingFilteringGroup = new Group(contents, SWT.SHADOW_ETCHED_IN);
		layout = new GridLayout();
		layout.numColumns = 2;
		layout.makeColumnsEqualWidth=false;
		data = new GridData(SWT.FILL, SWT.FILL, true, false);
		fSortingFilteringGroup.setLayout(layout);
		fSortingFilteringGroup.setLayoutData(data);
		fSortingFilteringGroup.setText("Sorting and Filtering");

		// The group is still empty here; createFieldEditors fills it later.
		Dialog.applyDialogFont(fSortingFilteringGroup);

		/*
		 * General auto-activation group
		 */
		fActivationGroup = new Group(contents, SWT.SHADOW_ETCHED_IN);
		layout = new GridLayout();
		data = new GridData(SWT.FILL, SWT.FILL, true, false);
		// A horizontalSpan of 2 lets the group stretch across two columns of the parent's grid.
		data.horizontalSpan = 2;
		fActivationGroup.setLayout(layout);
		fActivationGroup.setLayoutData(data);
		fActivationGroup.setText("Auto-activation");

		Dialog.applyDialogFont(fActivationGroup);

		fActivationEnableField = new Button(fActivationGroup, SWT.CHECK);
		fActivationEnableField.setFont(fActivationGroup.getFont());
		fActivationEnableField.setText("Enable auto-activation");
		GridData caEnableButtonGridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		fActivationEnableField.setLayoutData(caEnableButtonGridData);
		fActivationEnableField.setSelection(!DVTPlugin.getInstance().getPreferenceStore().getBoolean("editor.disable_auto_complete"));
		fActivationEnableField.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				// Inverted on save: checking the box stores false under
				// editor.disable_auto_complete. Like the named-arguments box, the write happens at
				// once.
				DVTPlugin.getInstance().getPreferenceStore().setValue("editor.disable_auto_complete", !fActivationEnableField.getSelection());
				fActivationDelayField.setEnabled(fActivationEnableField.getSelection(), fActivationGroup);
				fActivationCharsField.setEnabled(fActivationEnableField.getSelection(), fActivationGroup);
			}

			// Default selection is ignored here, unlike on the named-arguments box.
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		// An empty label that takes one more cell in the group after the check box.
		Label label = new Label(fActivationGroup, SWT.NONE);
		label.setText("");

		
		/*
		 * Auto-instantiation group
		 */
		fAutoinstantationGroup = new Group(contents, SWT.SHADOW_ETCHED_IN);
		layout = new GridLayout();
		data = new GridData(SWT.FILL, SWT.FILL, true, false);
		data.horizontalSpan = 2;
		fAutoinstantationGroup.setLayout(layout);
		fAutoinstantationGroup.setLayoutData(data);
		fAutoinstantationGroup.setText("Auto-instantiation");

		Dialog.applyDialogFont(fAutoinstantationGroup);

		fPreservePortOrder = new BooleanFieldEditor("contentAssist.autoRange.preservePortOrderAndComments", "Preserve port order and comments", fAutoinstantationGroup);
		addField(fPreservePortOrder);

		fGenerateWiresAbove = new BooleanFieldEditor("contentAssist.generateSignals", "Generate signals above", fAutoinstantationGroup);
		addField(fGenerateWiresAbove);

		// 5 is the width of the text field in characters.
		fInstancePrefix = new StringFieldEditor("contentAssist.module_autoinstance_prefix","Instance prefix",5, fAutoinstantationGroup);
		addField(fInstancePrefix);
		
	}

	/**
	 * Perform defaults.
	 */
	@Override
	protected void performDefaults() {
		// The base call resets only the field editors' shown values. The two plain check boxes and
		// the DVT keys behind them are reset below.
		super.performDefaults();

		IPreferenceStore preferenceStore = DVTPlugin.getInstance().getPreferenceStore();

		// Revert the enable auto-activation field to default
		preferenceStore.setToDefault("editor.disable_auto_complete");
		fActivationEnableField.setSelection(!preferenceStore.getBoolean("editor.disable_auto_complete"));
		fActivationDelayField.setEnabled(fActivationEnableField.getSelection(), fActivationGroup);
		fActivationCharsField.setEnabled(fActivationEnableField.getSelection(), fActivationGroup);

		// Revert the named arguments field to default
		preferenceStore.setToDefault("ca.insert_named_arguments");
		fInsertNamedArguments.setSelection(PrefConst.isInsertNamedArguments(preferenceStore));
		// Read again after setToDefault, so the box and the two exclusive multi-line editors
		// follow the default value.
		fInsertMultiLineNamedArguments.setEnabled(PrefConst.isInsertNamedArguments(preferenceStore), fInsertionGroup);
		fInsertMultiLineOrderedArguments.setEnabled(!PrefConst.isInsertNamedArguments(preferenceStore),fInsertionGroup);

	}

	/**
	 * Disposes the auto-activation field after the super class has been
	 * disposed.
	 * 
	 * @see FieldEditorPreferencePage#dispose()
	 */
	@Override
	public void dispose() {
		super.dispose();
		// Dispose the auto-activation field
		fActivationEnableField.dispose();
	}

	/**
	 * Loads the auto-activation settings.
	 */
	@Override
	protected void initialize() {
		// The base initialize sets every added editor's store to the page's VHDL store and loads
		// it, so the delay field has to be pointed back at the DVT store and reloaded afterwards.
		// Without this it would show and save the value from the VHDL store.
		super.initialize();

		fActivationDelayField.setPreferenceStore(DVTPlugin.getInstance().getPreferenceStore());
		fActivationDelayField.load();
	}
}
