/*
 * Builds a VHDL typing preference page with thirteen check boxes split into three groups:
 * auto-close (five), auto-enclose (four) and text transforms (four). createContents first builds
 * the groups in createHeader, then lets the base class call createFieldEditors, which places each
 * editor in one of those groups. The "surround with spaces" box is enabled only while at least one
 * of the three transform options is on. This is checked from stored values when the editors are
 * created, from the editors' live values in propertyChange, and again after performDefaults.
 */
package ro.evvono.vhdldt.ui.preferences;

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

import ro.evvono.vhdldt.core.VhdlPlugin;

/**
 * Preference page for the VHDL editor. For now implemented only in 
 * terms of typing functionality.
 * 
 */
public class VhdlTypingPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage
{

	/**
	 * Key prefixes. TYPING_PREFERENCES + "quote_case" gives "typing.quote_case", while
	 * TYPING_ENCLOSE_PREFERENCES + "quote_case" gives "typing.enclose.quote_case", so close and
	 * enclose settings for the same delimiter live under separate keys.
	 */
	private static final String TYPING_PREFERENCES= "typing.";
    private static final String TYPING_ENCLOSE_PREFERENCES= "typing.enclose.";
	private BooleanFieldEditor fQuoteTyping = null;
	private BooleanFieldEditor fParanTyping = null;
	private BooleanFieldEditor fBrackTyping = null;
	private BooleanFieldEditor fCurlyTyping = null;
	private BooleanFieldEditor fCommentsTyping = null;
    private BooleanFieldEditor fQuoteEncloseTyping = null; 
    private BooleanFieldEditor fParanEncloseTyping = null;
    private BooleanFieldEditor fBrackEncloseTyping = null;
    private BooleanFieldEditor fCurlyEncloseTyping = null;
    private BooleanFieldEditor fDotDotTyping = null;
    private BooleanFieldEditor fCommaCommaTyping = null;
    private BooleanFieldEditor fSemicolonTyping = null;
    private BooleanFieldEditor fWhitespaceTyping = null;
	/**
	 * Parent groups for the editors, created in createHeader. They must exist before
	 * createFieldEditors runs, or the editors would receive null parents.
	 */
	private Group fAutomaticallyCloseTyping;
	private Group fAutomaticallyEncloseTextTyping;
	private Group fTransformTextTyping;

	/**
	 * GRID layout style. The VHDL plugin's store is set here, so every editor key below is read
	 * from and written to it. A null description means no description text is shown.
	 */
	public VhdlTypingPreferencePage() {
		super(FieldEditorPreferencePage.GRID);
        setPreferenceStore(VhdlPlugin.getInstance().getPreferenceStore());
        setDescription(null);
	}

    @Override
    protected Control createContents(Composite _parent) {
        // The order matters here: super.createContents calls createFieldEditors, which needs the
        // groups that createHeader builds.
        createHeader(_parent);
        return super.createContents(_parent);
    }
    
    /**
     * Creates the three groups, each with a default one-column GridLayout and GridData that fills
     * horizontally without grabbing vertical space.
     */
    private void createHeader(Composite contents) {
        final boolean BACK_GROUND = true;   
        
        initializeDialogUnits(contents);
        
        fAutomaticallyCloseTyping = new Group(contents, SWT.SHADOW_ETCHED_IN);
        GridLayout layout = new GridLayout();
        GridData data = new GridData(SWT.FILL, SWT.FILL, BACK_GROUND, !BACK_GROUND);
        fAutomaticallyCloseTyping.setLayout(layout);
        fAutomaticallyCloseTyping.setLayoutData(data);
        fAutomaticallyCloseTyping.setText("Automatically close");
        Dialog.applyDialogFont(fAutomaticallyCloseTyping);
        
        fAutomaticallyEncloseTextTyping = new Group(contents, SWT.SHADOW_ETCHED_IN);
        layout = new GridLayout();
        data = new GridData(SWT.FILL, SWT.FILL, BACK_GROUND, !BACK_GROUND);
        fAutomaticallyEncloseTextTyping.setLayout(layout);
        fAutomaticallyEncloseTextTyping.setLayoutData(data);
        fAutomaticallyEncloseTextTyping.setText("Automatically enclose text");
        Dialog.applyDialogFont(fAutomaticallyEncloseTextTyping);

        fTransformTextTyping = new Group(contents, SWT.SHADOW_ETCHED_IN);
        layout = new GridLayout();
        data = new GridData(SWT.FILL, SWT.FILL, BACK_GROUND, !BACK_GROUND);
        fTransformTextTyping.setLayout(layout);
        fTransformTextTyping.setLayoutData(data);
        fTransformTextTyping.setText("Automatically transform text");
        Dialog.applyDialogFont(fTransformTextTyping);

    }

	/**
	 * Left empty because the preference store is already set in the constructor.
	 */
	public void init(IWorkbench workbench) 
    {
	}

	/**
	 * Creates the check boxes of the preference page, placed in the
	 * "close", "enclose" and "transform" groups.
	 */
	protected void createFieldEditors()
	{
        // Each editor is built with its key, label and parent group, then registered through
        // addField so the page loads, stores and resets it together with the others.
        fQuoteTyping = new BooleanFieldEditor(TYPING_PREFERENCES
                + "quote_case", "\"Strings\"", fAutomaticallyCloseTyping);
        addField(fQuoteTyping);
        
        fParanTyping = new BooleanFieldEditor(TYPING_PREFERENCES
                + "paran_case", "(Parentheses)", fAutomaticallyCloseTyping);
        addField(fParanTyping);
        
        fBrackTyping = new BooleanFieldEditor(TYPING_PREFERENCES
                + "brack_case", "[Brackets]", fAutomaticallyCloseTyping);
        addField(fBrackTyping);
        
        fCurlyTyping = new BooleanFieldEditor(TYPING_PREFERENCES
                + "curly_case", "{Braces}", fAutomaticallyCloseTyping);
        addField(fCurlyTyping);
        
        fCommentsTyping = new BooleanFieldEditor(TYPING_PREFERENCES
                + "comments_case", "Javadoc and comment regions", fAutomaticallyCloseTyping);
        addField(fCommentsTyping);
        
        //add fields for automatic enclosing of text with delimiter pairs
        fQuoteEncloseTyping = new BooleanFieldEditor(TYPING_ENCLOSE_PREFERENCES + "quote_case", "\"Strings\"",
                fAutomaticallyEncloseTextTyping);
        addField(fQuoteEncloseTyping);

        fParanEncloseTyping = new BooleanFieldEditor(TYPING_ENCLOSE_PREFERENCES + "paran_case", "(Parentheses)",
                fAutomaticallyEncloseTextTyping);
        addField(fParanEncloseTyping);

        fBrackEncloseTyping = new BooleanFieldEditor(TYPING_ENCLOSE_PREFERENCES + "brack_case", "[Brackets]",
                fAutomaticallyEncloseTextTyping);
        addField(fBrackEncloseTyping);

        fCurlyEncloseTyping = new BooleanFieldEditor(TYPING_ENCLOSE_PREFERENCES + "curly_case", "{Braces}",
                fAutomaticallyEncloseTextTyping);
        addField(fCurlyEncloseTyping);
        
        // add fields for automatic transformation of text 
        fDotDotTyping = new BooleanFieldEditor(TYPING_PREFERENCES + "transform_dot_dot_to_assign", ".. to =>",
                fTransformTextTyping);
        addField(fDotDotTyping);

        fCommaCommaTyping = new BooleanFieldEditor(TYPING_PREFERENCES + "transform_comma_comma_to_assign", ",, to <=",
                fTransformTextTyping);
        addField(fCommaCommaTyping);

        fSemicolonTyping = new BooleanFieldEditor(TYPING_PREFERENCES + "transform_semicolon_to_assign", ";;; to :=",
                fTransformTextTyping);
        addField(fSemicolonTyping);

        fWhitespaceTyping = new BooleanFieldEditor(TYPING_PREFERENCES + "transform_whitespace", "... and surround with spaces",
                fTransformTextTyping);
        addField(fWhitespaceTyping);

        // Reads the stored values directly, because at this point the field editors have not
        // loaded their values yet.
        boolean dotTyping = getPreferenceStore().getBoolean(TYPING_PREFERENCES + "transform_dot_dot_to_assign");
        boolean commaTyping = getPreferenceStore().getBoolean(TYPING_PREFERENCES + "transform_comma_comma_to_assign");
        boolean semicolonTyping = getPreferenceStore().getBoolean(TYPING_PREFERENCES + "transform_semicolon_to_assign");
        // The non-short-circuit | evaluates all three flags, with the same result as ||. For
        // example, all three false disables the whitespace box, while only ",," true leaves it
        // enabled.
        if ( ! (dotTyping | commaTyping | semicolonTyping) )
        {
            // BooleanFieldEditor.setEnabled needs the parent composite that holds the check box,
            // so the transform group is passed.
            fWhitespaceTyping.setEnabled(false, fTransformTextTyping);
        }
	}

    /**
     * The page listens to its field editors, so every editor change arrives here. Only the three
     * transform editors affect the whitespace box. For example, unchecking ".." while ";;;" is
     * still checked keeps it enabled.
     */
    @Override
    public void propertyChange(PropertyChangeEvent event)
    {
        if (event.getSource() == fDotDotTyping || event.getSource() == fCommaCommaTyping
                || event.getSource() == fSemicolonTyping)
        {
            // Uses getBooleanValue, the current unsaved check state, so the box follows the user's
            // clicks before Apply.
            fWhitespaceTyping.setEnabled(   fDotDotTyping.getBooleanValue()
                                          | fCommaCommaTyping.getBooleanValue()
                                          | fSemicolonTyping.getBooleanValue(),
                                        fTransformTextTyping);
        }
        // Passes every event on, so the base page keeps its own handling of editor changes.
        super.propertyChange(event);
    }
	
    /**
     * @see org.eclipse.jface.preference.PreferencePage#performDefaults()
     */
    @Override
    protected void performDefaults()
    {
        // Restores the editors' defaults first, so the enablement below is computed from the
        // default values rather than the values shown before.
        super.performDefaults();
        fWhitespaceTyping.setEnabled(   fDotDotTyping.getBooleanValue()
                                      | fCommaCommaTyping.getBooleanValue()
                                      | fSemicolonTyping.getBooleanValue(),
                                      fTransformTextTyping);
    }

}
