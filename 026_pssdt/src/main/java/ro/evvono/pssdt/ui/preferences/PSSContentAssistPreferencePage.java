/*
 * Builds the content assist page with three groups: insertion, sorting and filtering, and
 * auto-activation. Its editors read from two stores. The PSS plugin store is the default, and the
 * DVT plugin store backs the named-arguments option and the activation delay. createHeader builds
 * the groups and an enable check box before the base class creates the editors inside them. The
 * check box is not a field editor. It writes "editor.disable_auto_complete" in the DVT store with
 * inverted sense and turns the delay and prefix editors on or off.
 */
package ro.evvono.pssdt.ui.preferences;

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
import ro.evvono.pssdt.core.PSSPlugin;

public class PSSContentAssistPreferencePage extends FieldEditorPreferencePage
        implements IWorkbenchPreferencePage
{
	private Group fActivationGroup;
	private Group fSortingFilteringGroup;
	protected StringFieldEditor fInstancePrefix;

	private BooleanFieldEditor fIgnoreCase;
	private BooleanFieldEditor fCamelCase;

	/**
	 * A plain SWT check box, so the base class never loads, stores or defaults it; performDefaults
	 * and dispose handle it explicitly.
	 */
	private Button fActivationEnableField;
	private IntegerFieldEditor fActivationDelayField;
	private StringFieldEditor fActivationCharsField;
	private BooleanFieldEditor fAutoInsertSingle;
	private BooleanFieldEditor fInsertNamedArguments;
	private Group fInsertionGroup;
	private String fLoadedValues; // store values last loaded by the paint listener

	public PSSContentAssistPreferencePage()
	{
		super(FieldEditorPreferencePage.GRID);
		setPreferenceStore(PSSPlugin.getDefault().getPreferenceStore());
		setDescription(null);
	}

	@Override
	public void init(IWorkbench workbench)
	{
	}

	@Override
	protected Control createContents(Composite parent)
	{
		// Must precede super.createContents, which calls createFieldEditors; the groups and check
		// box read there would otherwise still be null.
		createHeader(parent);
		Control result = super.createContents(parent);
		// Checks the shared-store values on every repaint, so changes made to the DVT store
		// elsewhere show here; the three editors are reloaded only when their stored values
		// changed, so unapplied edits survive a repaint. The check box is derived from
		// "editor.disable_auto_complete" with inverted sense.
		result.addPaintListener(new PaintListener()
		{
			public void paintControl(PaintEvent e)
			{
				// Joins the three stored values into one string so a single equals test catches a
				// change in any of them; e.g. a delay going from 200 to 300 in the DVT store
				// changes the string and reloads all three editors.
				String values = storedValue(fAutoInsertSingle) + "\n"
						+ storedValue(fInsertNamedArguments) + "\n"
						+ storedValue(fActivationDelayField);
				// fLoadedValues starts null, so the first paint always loads the editors.
				if (!values.equals(fLoadedValues))
				{
					fLoadedValues = values;
					fAutoInsertSingle.load();
					fInsertNamedArguments.load();
					fActivationDelayField.load();
				}
				// The check box and the enabled state of the two activation editors are refreshed
				// on every paint, whether or not the values changed.
				fActivationEnableField.setSelection(!DVTPlugin.getInstance().getPreferenceStore().getBoolean(
						"editor.disable_auto_complete"));
				fActivationDelayField.setEnabled(fActivationEnableField.getSelection(),
						fActivationGroup);
				fActivationCharsField.setEnabled(fActivationEnableField.getSelection(),
						fActivationGroup);
			}
		});
		return result;
	}

	/**
	 * Returns the value held for the editor's preference in the store the editor reads.
	 */
	private static String storedValue(FieldEditor editor)
	{
		// getString returns boolean and integer preferences as text, so all three editors fit one
		// string comparison.
		return editor.getPreferenceStore().getString(editor.getPreferenceName());
	}

	/**
	 * Runs inside super.createContents, after createHeader has built the groups and the check box.
	 */
	@Override
	protected void createFieldEditors()
	{
		// Stays on the PSS store; only the named-arguments and delay editors are moved to the DVT
		// store in initialize.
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
				"Ignore case for content assist proposals", fSortingFilteringGroup);
		addField(fIgnoreCase);

		fCamelCase = new BooleanFieldEditor(
				"ca.camel_case",
				"Show camel case like matches", fSortingFilteringGroup);
		addField(fCamelCase);

		fActivationDelayField = new IntegerFieldEditor(
				"ca.delay_trigger",
				" Auto-activation delay (milliseconds):", 5, fActivationGroup);
		// The base class initialize later points every editor at the page store, so initialize
		// below sets the DVT store again.
		fActivationDelayField.setPreferenceStore(DVTPlugin.getInstance().getPreferenceStore());
		// Reads the check box built in createHeader, so the editor starts disabled when
		// auto-activation is off.
		fActivationDelayField.setEnabled(fActivationEnableField.getSelection(),
				fActivationGroup);
		addField(fActivationDelayField);

		fActivationCharsField = new StringFieldEditor(
				"ca.chars_trigger",
				" Auto-activation prefixes:", fActivationGroup);
		fActivationCharsField.setEnabled(fActivationEnableField.getSelection(),
				fActivationGroup);
		addField(fActivationCharsField);
	}

	private void createHeader(Composite contents)
	{
		initializeDialogUnits(contents);

		fInsertionGroup = new Group(contents, SWT.SHADOW_ETCHED_IN);
		GridLayout layout = new GridLayout(2, false);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, false);
		fInsertionGroup.setLayout(layout);
		fInsertionGroup.setLayoutData(data);
		fInsertionGroup.setText("Insertion");
		Dialog.applyDialogFont(fInsertionGroup);

		fSortingFilteringGroup = new Group(contents, SWT.SHADOW_ETCHED_IN);
		layout = new GridLayout(2, false);
		data = new GridData(SWT.FILL, SWT.FILL, true, false);
		fSortingFilteringGroup.setLayout(layout);
		fSortingFilteringGroup.setLayoutData(data);
		fSortingFilteringGroup.setText("Sorting and Filtering");
		Dialog.applyDialogFont(fSortingFilteringGroup);

		// Spans two columns of the parent and uses a one-column layout for the check box and the
		// editors below it.
		fActivationGroup = new Group(contents, SWT.SHADOW_ETCHED_IN);
		layout = new GridLayout();
		data = new GridData(SWT.FILL, SWT.FILL, true, false);
		data.horizontalSpan = 2;
		fActivationGroup.setLayout(layout);
		fActivationGroup.setLayoutData(data);
		fActivationGroup.setText("Auto-activation");
		Dialog.applyDialogFont(fActivationGroup);

		fActivationEnableField = new Button(fActivationGroup, SWT.CHECK);
		fActivationEnableField.setFont(fActivationGroup.getFont());
		fActivationEnableField.setText("Enable auto-activation");
		GridData caEnableButtonGridData = new GridData(SWT.BEGINNING,
				SWT.CENTER, false, false);
		fActivationEnableField.setLayoutData(caEnableButtonGridData);
		// Checked when the DVT key is false, because the key states that auto-completion is
		// disabled.
		fActivationEnableField.setSelection(!DVTPlugin.getInstance().getPreferenceStore().getBoolean(
				"editor.disable_auto_complete"));
		fActivationEnableField.addSelectionListener(new SelectionListener()
		{
			public void widgetSelected(SelectionEvent e)
			{
				// Written to the DVT store at once on each click, not held until OK.
				DVTPlugin.getInstance().getPreferenceStore().setValue(
						"editor.disable_auto_complete",
						!fActivationEnableField.getSelection());
				fActivationDelayField.setEnabled(fActivationEnableField.getSelection(),
						fActivationGroup);
				fActivationCharsField.setEnabled(fActivationEnableField.getSelection(),
						fActivationGroup);
			}

			public void widgetDefaultSelected(SelectionEvent e)
			{
			}
		});

		Label label = new Label(fActivationGroup, SWT.NONE);
		label.setText("");
	}

	/**
	 * super resets only the field editors; the check box's DVT key is reset in the store right
	 * away, and the widget and the two activation editors are then refreshed from it.
	 */
	protected void performDefaults()
	{
		super.performDefaults();

		IPreferenceStore preferenceStore = DVTPlugin.getInstance().getPreferenceStore();

		preferenceStore.setToDefault("editor.disable_auto_complete");
		fActivationEnableField.setSelection(!preferenceStore.getBoolean(
				"editor.disable_auto_complete"));
		fActivationDelayField.setEnabled(fActivationEnableField.getSelection(),
				fActivationGroup);
		fActivationCharsField.setEnabled(fActivationEnableField.getSelection(),
				fActivationGroup);
	}

	/**
	 * The check box is disposed here after the base class cleanup.
	 */
	public void dispose()
	{
		super.dispose();
		fActivationEnableField.dispose();
	}

	/**
	 * super.initialize points every editor at the PSS store and loads it, so the two DVT-backed
	 * editors are switched back and reloaded; otherwise they would show and save PSS values.
	 */
	protected void initialize()
	{
		super.initialize();

		fInsertNamedArguments.setPreferenceStore(DVTPlugin.getInstance().getPreferenceStore());
		fInsertNamedArguments.load();

		fActivationDelayField.setPreferenceStore(DVTPlugin.getInstance().getPreferenceStore());
		fActivationDelayField.load();
	}
}
