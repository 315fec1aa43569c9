/*
 * Builds a typing preference page of boolean editors spread over three bordered groups:
 * auto-closing, auto-enclosing and text transforms. createContents makes the groups first, because
 * createFieldEditors parents every editor to one of them. All editors save to the store of the
 * plugin passed in. The one link between options is that the whitespace editor is enabled only
 * while the semicolon transform is on. That state is set from the store when the editors are
 * built, from the editor value when that checkbox is toggled, and again after defaults are
 * restored.
 */
package ro.evvono.edt.base.ui.preferences;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class BaseETypingPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage
{
    /**
     * Only the semicolon and whitespace editors are read after creation, to keep the whitespace
     * option tied to the semicolon one.
     */
    private BooleanFieldEditor fQuoteTyping = null;
    private BooleanFieldEditor fParanTyping = null;
    private BooleanFieldEditor fBrackTyping = null;
    private BooleanFieldEditor fCurlyTyping = null;
    private BooleanFieldEditor fQuoteEncloseTyping = null;
    private BooleanFieldEditor fParanEncloseTyping = null;
    private BooleanFieldEditor fBrackEncloseTyping = null;
    private BooleanFieldEditor fCurlyEncloseTyping = null;
    private BooleanFieldEditor fSemicolonTyping = null;
    private BooleanFieldEditor fWhitespaceTyping = null;

    /**
     * Parent groups for the editors; they stay null until createHeader runs, so createFieldEditors
     * must come after it.
     */
    private Group fAutomaticallyCloseTyping;
    private Group fAutomaticallyEncloseTextTyping;
    private Group fTransformTextTyping;

    public BaseETypingPreferencePage(AbstractUIPlugin plugin)
    {
        super(FieldEditorPreferencePage.FLAT);
        setPreferenceStore(plugin.getPreferenceStore());
        setDescription(null);
    }

    @Override
    protected Control createContents(Composite parent)
    {
        // Must precede super.createContents, which calls createFieldEditors, or the editors would
        // be given null parents.
        createHeader(parent);
        return super.createContents(parent);
    }

    private void createHeader(Composite contents)
    {
        initializeDialogUnits(contents);

        // create group
        fAutomaticallyCloseTyping = new Group(contents, SWT.SHADOW_ETCHED_IN);
        // A default GridLayout has one column, so each group stacks its checkboxes vertically.
        GridLayout layout = new GridLayout();
        GridData data = new GridData(GridData.FILL, GridData.FILL, true, false);
        fAutomaticallyCloseTyping.setLayout(layout);
        fAutomaticallyCloseTyping.setLayoutData(data);
        fAutomaticallyCloseTyping.setText("Automatically close");
        Dialog.applyDialogFont(fAutomaticallyCloseTyping);

        // create group
        fAutomaticallyEncloseTextTyping = new Group(contents, SWT.SHADOW_ETCHED_IN);
        layout = new GridLayout();
        data = new GridData(GridData.FILL, GridData.FILL, true, false);
        fAutomaticallyEncloseTextTyping.setLayout(layout);
        fAutomaticallyEncloseTextTyping.setLayoutData(data);
        fAutomaticallyEncloseTextTyping.setText("Automatically enclose text");
        Dialog.applyDialogFont(fAutomaticallyEncloseTextTyping);

        // create group
        fTransformTextTyping = new Group(contents, SWT.SHADOW_ETCHED_IN);
        layout = new GridLayout();
        data = new GridData(GridData.FILL, GridData.FILL, true, false);
        fTransformTextTyping.setLayout(layout);
        fTransformTextTyping.setLayoutData(data);
        fTransformTextTyping.setText("Automatically transform text");
        Dialog.applyDialogFont(fTransformTextTyping);

    }

    public void init(IWorkbench workbench)
    {
    }

    @Override
    protected void createFieldEditors()
    {
        fQuoteTyping = new BooleanFieldEditor("typing.quote_case", "\"Strings\"", fAutomaticallyCloseTyping);
        addField(fQuoteTyping);
        fParanTyping = new BooleanFieldEditor("typing.paran_case", "(Parentheses)", fAutomaticallyCloseTyping);
        addField(fParanTyping);
        fBrackTyping = new BooleanFieldEditor("typing.brack_case", "[Brackets]", fAutomaticallyCloseTyping);
        addField(fBrackTyping);
        fCurlyTyping = new BooleanFieldEditor("typing.curly_case", "{Braces}", fAutomaticallyCloseTyping);
        addField(fCurlyTyping);

        fQuoteEncloseTyping = new BooleanFieldEditor("typing.enclose.quote_case", "\"Strings\"",fAutomaticallyEncloseTextTyping);
        addField(fQuoteEncloseTyping);
        fParanEncloseTyping = new BooleanFieldEditor("typing.enclose.paran_case", "(Parentheses)",fAutomaticallyEncloseTextTyping);
        addField(fParanEncloseTyping);
        fBrackEncloseTyping = new BooleanFieldEditor("typing.enclose.brack_case", "[Brackets]",fAutomaticallyEncloseTextTyping);
        addField(fBrackEncloseTyping);
        fCurlyEncloseTyping = new BooleanFieldEditor("typing.enclose.curly_case", "{Braces}",fAutomaticallyEncloseTextTyping);
        addField(fCurlyEncloseTyping);

        fSemicolonTyping = new BooleanFieldEditor("typing.transform_semicolon_to_assign", ";;; to :=", fTransformTextTyping);
        addField(fSemicolonTyping);
        fWhitespaceTyping = new BooleanFieldEditor("typing.transform_whitespace", "... and surround with spaces",fTransformTextTyping);
        addField(fWhitespaceTyping);
        // This runs before super.initialize loads the editors, so the stored value decides the
        // starting state; editors start enabled, so only the off case needs action.
        if (!getPreferenceStore().getBoolean("typing.transform_semicolon_to_assign"))
        {
            fWhitespaceTyping.setEnabled(false,fTransformTextTyping);
        }
    }



    @Override
    public void propertyChange(PropertyChangeEvent event)
    {
        // The page listens to every editor, so each toggle arrives here; only events from the
        // semicolon editor change the whitespace editor's enabled state, using its current unsaved
        // value.
        if (event.getSource() == fSemicolonTyping)
        {
            fWhitespaceTyping.setEnabled(fSemicolonTyping.getBooleanValue(),fTransformTextTyping);
        }
        // super still gets every event, including the one handled above, so its validity checks
        // run as usual.
        super.propertyChange(event);
    }

    /*
     * @see org.eclipse.jface.preference.PreferencePage#performDefaults()
     */
    @Override
    protected void performDefaults()
    {
        super.performDefaults();

        // After super the editors show their defaults but the store is unchanged, so the semicolon
        // editor's value, not the store, decides the whitespace state.
        fWhitespaceTyping.setEnabled(fSemicolonTyping.getBooleanValue(),fTransformTextTyping);
    }

}
