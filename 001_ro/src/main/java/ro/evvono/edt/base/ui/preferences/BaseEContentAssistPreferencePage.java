/*
 * Builds a content-assist preference page whose editors live in three bordered groups: insertion,
 * sorting and filtering, and auto-activation. The groups and an auto-activation checkbox are
 * created before the inherited field-editor machinery runs, because createFieldEditors parents its
 * editors to those groups and reads the checkbox state. Most editors save to the store of the
 * plugin passed in. The delay editor and the checkbox work against the DVTPlugin store, and the
 * checkbox writes its inverted flag there as soon as it is clicked. The delay and prefix editors
 * are enabled only while the checkbox is ticked, and every path that changes the checkbox
 * re-applies that rule.
 */
package ro.evvono.edt.base.ui.preferences;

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
import org.eclipse.ui.plugin.AbstractUIPlugin;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.utils.IntegerFieldEditor;

public class BaseEContentAssistPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage
{

    /**
     * Parent groups for the editors; they are null until createHeader runs, and createFieldEditors
     * depends on them.
     */
    private Group fActivationGroup;
    private Group fSortingFilteringGroup;
    private Group fInsertionGroup;

    private BooleanFieldEditor fAutoInsertSingle;
    private BooleanFieldEditor fIgnoreCase;
    private BooleanFieldEditor fCamelCase;
    private BooleanFieldEditor fInsertOptionalArguments;
    /**
     * A plain checkbox, not a field editor, so the page's load, store and default handling skip
     * it; its ticked state is the inverse of the boolean editor.disable_auto_complete in the
     * DVTPlugin store.
     */
    private Button fActivationEnableField;
    private IntegerFieldEditor fActivationDelayField;
    private StringFieldEditor fActivationCharsField;

    public BaseEContentAssistPreferencePage(AbstractUIPlugin plugin)
    {
        super(FieldEditorPreferencePage.FLAT);
        setPreferenceStore(plugin.getPreferenceStore());
        setDescription(null);
    }

    public void init(IWorkbench workbench)
    {
    }

    @Override
    protected Control createContents(Composite parent)
    {
        // Must run before super.createContents, which calls createFieldEditors; without it the
        // groups and checkbox used there would still be null.
        createHeader(parent);
        return super.createContents(parent);
    }

    // Each showing of the page reloads the auto-insert and delay editors from their stores and
    // re-syncs the checkbox and the enabled state, so values changed elsewhere show here, while
    // repaints keep unapplied edits.
    @Override
    public void setVisible(boolean visible)
    {
        super.setVisible(visible);
        // The null check skips any showing that happens before createFieldEditors has built the
        // editors.
        if (visible && fActivationDelayField != null)
        {
            reloadSharedValues();
        }
    }

    private void reloadSharedValues()
    {
        fAutoInsertSingle.load();
        fActivationDelayField.load();
        // The checkbox is re-read here because it is not a field editor, so load() would not
        // refresh it.
        fActivationEnableField.setSelection(!DVTPlugin.getInstance().getPreferenceStore().getBoolean("editor.disable_auto_complete"));
        fActivationDelayField.setEnabled(fActivationEnableField.getSelection(), fActivationGroup);
        fActivationCharsField.setEnabled(fActivationEnableField.getSelection(), fActivationGroup);
    }

    @Override
    protected void createFieldEditors()
    {
        //
        // Insertion.
        //
        fAutoInsertSingle = new BooleanFieldEditor("ca.auto_insert_single", "Insert single proposals automatically", fInsertionGroup);
        // The insertion and sorting editors take no explicit store, so initialize gives them the
        // page store set in the constructor.
        addField(fAutoInsertSingle);

        fInsertOptionalArguments = new BooleanFieldEditor("ca.insert_optional_arguments", "Insert optional arguments for method calls", fInsertionGroup);
        addField(fInsertOptionalArguments);
        //
        // Sorting and filtering.
        //

        fIgnoreCase = new BooleanFieldEditor("ca.ignore_case", "Ignore case for content assist proposals", fSortingFilteringGroup);
        addField(fIgnoreCase);

        fCamelCase = new BooleanFieldEditor("ca.camel_case", "Show camel case like matches", fSortingFilteringGroup);
        addField(fCamelCase);

        //
        // Activation.
        //
        fActivationDelayField = new IntegerFieldEditor("ca.delay_trigger", " Auto-activation delay (milliseconds):", 5, fActivationGroup);
        // Pointing the editor at the DVTPlugin store here is overwritten by super.initialize,
        // which is why initialize sets it again.
        fActivationDelayField.setPreferenceStore(DVTPlugin.getInstance().getPreferenceStore());
        // The starting enabled state follows the checkbox, which createHeader has already set from
        // the store.
        fActivationDelayField.setEnabled(fActivationEnableField.getSelection(), fActivationGroup);
        addField(fActivationDelayField);

        // Unlike the delay, the prefixes are kept in the page's own store.
        fActivationCharsField = new StringFieldEditor("ca.chars_trigger", " Auto-activation prefixes:", fActivationGroup);
        fActivationCharsField.setEnabled(fActivationEnableField.getSelection(), fActivationGroup);
        addField(fActivationCharsField);
    }

    private void createHeader(Composite contents)
    {
        initializeDialogUnits(contents);

        {
            // create group
            fInsertionGroup = new Group(contents, SWT.SHADOW_ETCHED_IN);
            GridLayout layout = new GridLayout(2, false);
            GridData data = new GridData(GridData.FILL, GridData.FILL, true, false);
            fInsertionGroup.setLayout(layout);
            fInsertionGroup.setLayoutData(data);
            fInsertionGroup.setText("Insertion");
            Dialog.applyDialogFont(fInsertionGroup);
        }

        {
            // create group
            fSortingFilteringGroup = new Group(contents, SWT.SHADOW_ETCHED_IN);
            GridLayout layout = new GridLayout(2, false);
            GridData data = new GridData(GridData.FILL, GridData.FILL, true, false);
            fSortingFilteringGroup.setLayout(layout);
            fSortingFilteringGroup.setLayoutData(data);
            fSortingFilteringGroup.setText("Sorting and Filtering");
            Dialog.applyDialogFont(fSortingFilteringGroup);
        }

        {
            // create group
            fActivationGroup = new Group(contents, SWT.SHADOW_ETCHED_IN);
            GridLayout layout = new GridLayout();
            GridData data = new GridData(GridData.FILL, GridData.FILL, true, false);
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
            // Ticked means auto-activation is on, so the stored disable flag is inverted.
            fActivationEnableField.setSelection(!DVTPlugin.getInstance().getPreferenceStore().getBoolean("editor.disable_auto_complete"));

            fActivationEnableField.addSelectionListener(new SelectionListener()
            {

                public void widgetSelected(SelectionEvent e)
                {
                    // The flag is written to the DVTPlugin store on each click, without waiting
                    // for OK or Apply, and the two dependent editors are then enabled or disabled
                    // to match.
                    DVTPlugin.getInstance().getPreferenceStore().setValue("editor.disable_auto_complete", !fActivationEnableField.getSelection());
                    fActivationDelayField.setEnabled(fActivationEnableField.getSelection(), fActivationGroup);
                    fActivationCharsField.setEnabled(fActivationEnableField.getSelection(), fActivationGroup);
                }

                public void widgetDefaultSelected(SelectionEvent e)
                {
                }
            });
            new Label(fActivationGroup, SWT.NONE).setText("");  // spacer for proper layout
        }
    }

    /*
    * @see org.eclipse.jface.preference.PreferencePage#performDefaults()
    */
    @Override
    protected void performDefaults()
    {
        // super restores every field editor to its default in the UI only; the checkbox is not a
        // field editor, so its flag is reset in the store directly and the checkbox is set to the
        // inverse of the default.
        super.performDefaults();

        IPreferenceStore preferenceStore = DVTPlugin.getInstance().getPreferenceStore();

        preferenceStore.setToDefault("editor.disable_auto_complete");
        fActivationEnableField.setSelection(!preferenceStore.getDefaultBoolean("editor.disable_auto_complete"));
        fActivationDelayField.setEnabled(fActivationEnableField.getSelection(), fActivationGroup);
        fActivationCharsField.setEnabled(fActivationEnableField.getSelection(), fActivationGroup);
    }

    /*
    * @see org.eclipse.ui.IWorkbenchPreferencePage#dispose()
    */
    @Override
    public void dispose()
    {
        super.dispose();
        // The checkbox is not among the field editors that super.dispose handles, so it is
        // disposed here.
        fActivationEnableField.dispose();
    }

    @Override
    protected void initialize()
    {
        // super.initialize assigns the page store to every editor and loads it, so the delay
        // editor is pointed back at the DVTPlugin store and loaded again from there.
        super.initialize();

        fActivationDelayField.setPreferenceStore(DVTPlugin.getInstance().getPreferenceStore());
        fActivationDelayField.load();
    }
}
