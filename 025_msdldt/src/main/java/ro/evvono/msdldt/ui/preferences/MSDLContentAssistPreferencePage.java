/*
 * Builds the content assist preference page, whose settings are split across two preference
 * stores. Most field editors use the MSDL plugin store. The named-arguments and delay editors are
 * redirected to the DVT plugin store. The auto-activation checkbox is a plain button that writes
 * the inverted "editor.disable_auto_complete" flag to the DVT store directly. createHeader must
 * run before the field editors are built, because it creates their parent groups and the checkbox
 * that decides whether the activation fields are enabled. A paint listener then reloads three
 * editors and the checkbox whenever their stored values differ from what was last shown.
 */
package ro.evvono.msdldt.ui.preferences;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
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
import ro.evvono.msdldt.core.MSDLPlugin;

/**
 * The preference page for the content assist preferences.
 */
public class MSDLContentAssistPreferencePage extends FieldEditorPreferencePage
		implements IWorkbenchPreferencePage {

	private BooleanFieldEditor fIgnoreCase; // show completions case
	// insensitive
	private BooleanFieldEditor fCamelCase; // show completions in camel case
	/**
	 * Not a field editor, so the page never loads or stores it through addField; its state is read
	 * from and written to the DVT store directly.
	 */
	private Button fActivationEnableField; // activation enabled button
	/**
	 * Bound to the DVT store, and enabled only while the checkbox is selected.
	 */
	private IntegerFieldEditor fActivationDelayField; // activation delay
	private StringFieldEditor fActivationCharsField; // trigger characters

	/**
	 * Created in createHeader and passed as the parent of the insertion editors, so it must exist
	 * before createFieldEditors runs.
	 */
	private Group fInsertionGroup;

	private BooleanFieldEditor fAutoInsertSingle; // insert unique
	// completions
	// automatically
	private BooleanFieldEditor fInsertNamedArguments; // insert named
	// arguments

	private Group fSortingFilteringGroup;

	/**
	 * Holds the checkbox, the delay field and the prefix field; it is also passed to setEnabled so
	 * the editors' label and text controls are found under it.
	 */
	private Group fActivationGroup;

	/**
	 * Stays null until the first paint, so the first paint always reloads; afterwards it holds the
	 * joined values, for example "true\nfalse\n500".
	 */
	private String fLoadedValues; // store values last loaded by the paint listener

	public MSDLContentAssistPreferencePage() {
		super(GRID);

		// set preference store
		setPreferenceStore(MSDLPlugin.getInstance().getPreferenceStore());
		setDescription(null);
	}

	public void init(IWorkbench workbench) {
	}

	@Override
	protected Control createContents(Composite parent) {
		// The header must come first: super.createContents calls createFieldEditors, which needs
		// the groups as parents and reads the checkbox selection, and both would still be null
		// otherwise.
		createHeader(parent);
		Control result = super.createContents(parent);
		// Checking on every repaint keeps the page in step with values changed elsewhere; those
		// three editors are reloaded only when their stored values have changed.
		result.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				// reload the values shown on the page when the stored values changed
				String values = storedValue(fAutoInsertSingle) + "\n"
						+ storedValue(fInsertNamedArguments) + "\n"
						+ storedValue(fActivationDelayField);
				// If the delay changes in the store from 500 to 800, the joined string no longer
				// matches, so the three editors reload; if nothing changed, typed but unapplied
				// values are left alone.
				if (!values.equals(fLoadedValues)) {
					fLoadedValues = values;
					fAutoInsertSingle.load();
					fInsertNamedArguments.load();
					fActivationDelayField.load();
				}
				// The checkbox is refreshed on every paint, since the flag lives in the DVT store
				// and may be changed without this page.
				fActivationEnableField.setSelection(!DVTPlugin.getInstance()
						.getPreferenceStore().getBoolean(
								"editor.disable_auto_complete"));
				fActivationDelayField.setEnabled(fActivationEnableField
						.getSelection(), fActivationGroup);
				fActivationCharsField.setEnabled(fActivationEnableField
						.getSelection(), fActivationGroup);
			}
		});
		return result;
	}

	/**
	 * @return the value held for the editor's preference in the store the editor reads
	 */
	private static String storedValue(FieldEditor editor) {
		// Reads through the editor's own store, so for the redirected editors this is the DVT
		// store, not the page store.
		return editor.getPreferenceStore().getString(editor.getPreferenceName());
	}

	protected void createFieldEditors() {

		fAutoInsertSingle = new BooleanFieldEditor(
				"ca.auto_insert_single",
				"Insert single proposals automatically", fInsertionGroup);
		addField(fAutoInsertSingle);

		fInsertNamedArguments = new BooleanFieldEditor(
				"ca.insert_named_arguments",
				"Insert named arguments for function and procedure calls",
				fInsertionGroup);
		addField(fInsertNamedArguments);

		fIgnoreCase = new BooleanFieldEditor(
				"ca.ignore_case",
				"Ignore case for content assist proposals",
				fSortingFilteringGroup);
		addField(fIgnoreCase);

		fCamelCase = new BooleanFieldEditor("ca.camel_case",
				"Show camel case like matches", fSortingFilteringGroup);
		addField(fCamelCase);

		fActivationDelayField = new IntegerFieldEditor(
				"ca.delay_trigger",
				" Auto-activation delay (milliseconds):", 5, fActivationGroup);
		// super.initialize later sets every added editor's store to the page store, so initialize
		// switches this editor back to the DVT store afterwards.
		fActivationDelayField.setPreferenceStore(DVTPlugin.getInstance()
				.getPreferenceStore());
		// fActivationEnableField already exists here because createHeader ran before
		// createFieldEditors.
		fActivationDelayField.setEnabled(fActivationEnableField.getSelection(),
				fActivationGroup);
		addField(fActivationDelayField);

		// Unlike the delay field, this one stays on the page's MSDL store.
		fActivationCharsField = new StringFieldEditor(
				"ca.chars_trigger",
				" Auto-activation prefixes:", fActivationGroup);
		fActivationCharsField.setEnabled(fActivationEnableField.getSelection(),
				fActivationGroup);
		addField(fActivationCharsField);
	}

	private void createHeader(Composite contents) {

		// Intialise dialog units
		initializeDialogUnits(contents);

		// Insertion settings group
		fInsertionGroup = new Group(contents, SWT.SHADOW_ETCHED_IN);
		// category settings layout
		GridLayout layout = new GridLayout(2, false);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, false);
		fInsertionGroup.setLayout(layout);
		fInsertionGroup.setLayoutData(data);
		fInsertionGroup.setText("Insertion");
		Dialog.applyDialogFont(fInsertionGroup);

		// Sorting and filtering setting group.
		fSortingFilteringGroup = new Group(contents, SWT.SHADOW_ETCHED_IN);
		// category settings layout
		layout = new GridLayout(2, false);
		data = new GridData(SWT.FILL, SWT.FILL, true, false);
		fSortingFilteringGroup.setLayout(layout);
		fSortingFilteringGroup.setLayoutData(data);
		fSortingFilteringGroup.setText("Sorting and Filtering");
		Dialog.applyDialogFont(fSortingFilteringGroup);

		// Auto-activation setting group
		fActivationGroup = new Group(contents, SWT.SHADOW_ETCHED_IN);
		// activation settings layout
		layout = new GridLayout();
		data = new GridData(SWT.FILL, SWT.FILL, true, false);
		// The activation group spans two columns of the parent grid, while the insertion and
		// sorting groups take one each.
		data.horizontalSpan = 2;
		fActivationGroup.setLayout(layout);
		fActivationGroup.setLayoutData(data);
		fActivationGroup.setText("Auto-activation");
		Dialog.applyDialogFont(fActivationGroup);

		// enable auto activation button
		fActivationEnableField = new Button(fActivationGroup, SWT.CHECK);
		fActivationEnableField.setFont(fActivationGroup.getFont());
		fActivationEnableField.setText("Enable auto-activation");
		GridData caEnableButtonGridData = new GridData(SWT.BEGINNING, SWT.CENTER,
				false, false);
		fActivationEnableField.setLayoutData(caEnableButtonGridData);
		// The checkbox shows the inverse of the stored disable flag, so a stored false appears
		// checked.
		fActivationEnableField
				.setSelection(!DVTPlugin
						.getInstance()
						.getPreferenceStore()
						.getBoolean(
								"editor.disable_auto_complete"));
		fActivationEnableField.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				// The flag is written as soon as the box is toggled, not when the page is applied,
				// and the two activation fields are enabled or disabled to match.
				DVTPlugin
						.getInstance()
						.getPreferenceStore()
						.setValue(
								"editor.disable_auto_complete",
								!fActivationEnableField.getSelection());
				fActivationDelayField.setEnabled(fActivationEnableField
						.getSelection(), fActivationGroup);
				fActivationCharsField.setEnabled(fActivationEnableField
						.getSelection(), fActivationGroup);
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		// An empty label fills the grid cell after the checkbox in the activation group.
		Label label = new Label(fActivationGroup, SWT.NONE);
		label.setText("");
	}

	/**
	 * @see PreferencePage#performDefaults()
	 */
	@Override
	protected void performDefaults() {
		// The base call resets every added field editor, but the checkbox is not one, so its flag
		// is reset in the DVT store here and the UI is synced from it.
		super.performDefaults();
		IPreferenceStore preferenceStore = DVTPlugin.getInstance()
				.getPreferenceStore();
		// This writes the DVT store at once, before OK or Apply.
		preferenceStore
				.setToDefault("editor.disable_auto_complete");
		fActivationEnableField.setSelection(!preferenceStore
				.getBoolean("editor.disable_auto_complete"));
		fActivationDelayField.setEnabled(fActivationEnableField.getSelection(),
				fActivationGroup);
		fActivationCharsField.setEnabled(fActivationEnableField.getSelection(),
				fActivationGroup);
	}

	@Override
	public void dispose() {
		super.dispose();
		// The button is disposed directly, since it is not one of the page's field editors.
		fActivationEnableField.dispose();
	}

	/*
	 * @see org.eclipse.jface.preference.FieldEditorPreferencePage#initialize()
	 */
	@Override
	protected void initialize() {
		super.initialize();
		// After super.initialize has bound every editor to the page store and loaded it, these two
		// are rebound to the DVT store and loaded again from there.
		fInsertNamedArguments
				.setPreferenceStore(DVTPlugin.getInstance().getPreferenceStore());
		fInsertNamedArguments.load();
		fActivationDelayField
				.setPreferenceStore(DVTPlugin.getInstance().getPreferenceStore());
		fActivationDelayField.load();
	}
}
