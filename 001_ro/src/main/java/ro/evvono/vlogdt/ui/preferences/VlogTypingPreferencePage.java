/*
 * Preference page with three groups of check boxes for editor typing aids: auto-closing quotes and
 * brackets, enclosing selected text, and transforming typed sequences such as ".." into "=>". The
 * groups are built in createContents before the inherited content creation runs
 * createFieldEditors, which places each BooleanFieldEditor in its group under a typing.* key of
 * the VlogPlugin store. The whitespace option is enabled only while at least one of the three
 * transform options is on. That rule is applied on creation, on each editor change and on
 * restoring defaults.
 */
package ro.evvono.vlogdt.ui.preferences;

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

import ro.evvono.vlogdt.core.VlogPlugin;

/**
 * The <code>VlogTypingPreferencePage</code> is a preference page to set which source code
 * generation actions should be enabled and which not.
 * 
 *
 */
public class VlogTypingPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	/** The field editors */
	private BooleanFieldEditor 
		fQuoteTyping		= null,
		fParanTyping		= null,
		fBrackTyping		= null,
		fCurlyTyping		= null,
		fCommentsTyping		= null,
		fQuoteEncloseTyping	= null,
		fParanEncloseTyping	= null,
		fBrackEncloseTyping	= null,
		fCurlyEncloseTyping	= null,	
		fBeginEncloseTyping	= null,	
		fDotDotTyping		= null,
		fCommaCommaTyping	= null,
		fSemicolonTyping	= null,
		fWhitespaceTyping	= null;
	
	/** The groups holding the field editors */
	private Group
		fAutomaticallyCloseTyping,
		fAutomaticallyEncloseTextTyping,
		fTransformTextTyping;
	
	/**
	 * default constructor
	 */
	public VlogTypingPreferencePage() {
		super(FieldEditorPreferencePage.GRID);
		// Use the vlogdt core plugin preference store
		setPreferenceStore(VlogPlugin.getInstance().getPreferenceStore());
		// A null description leaves the page without a description label above the groups.
		setDescription(null);
	}
	

	/** {@inheritDoc} */
	protected Control createContents(Composite parent) {
		// The groups must exist before super.createContents, which calls createFieldEditors;
		// otherwise the editors would get null parents.
		createHeader(parent);
		return super.createContents(parent);
	}

	
	/** Creates the groups the field editors are placed in.
	 * @param contents
	 */
	private void createHeader(Composite contents) {
		Group options;
		Group encloseText;
		Group transformText;
		initializeDialogUnits(contents);
				
		// Create main options group
		options = fAutomaticallyCloseTyping = new Group(contents, SWT.SHADOW_ETCHED_IN);
		// The no-argument GridLayout gives one column, so each check box sits on its own row.
		GridLayout layout = new GridLayout();
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, false);
		options.setLayout(layout);
		options.setLayoutData(data);
		options.setText("Automatically close");
		Dialog.applyDialogFont(options);

		// Create enclose sub-group
		encloseText = fAutomaticallyEncloseTextTyping = new Group(contents, SWT.SHADOW_ETCHED_IN);
		layout = new GridLayout();
		data = new GridData(SWT.FILL, SWT.FILL, true, false);
		encloseText.setLayout(layout);
		encloseText.setLayoutData(data);
		encloseText.setText("Automatically enclose text");
		Dialog.applyDialogFont(encloseText);		

		// Create transform sub-group
		transformText = fTransformTextTyping = new Group(contents, SWT.SHADOW_ETCHED_IN);
		layout = new GridLayout();
		data = new GridData(SWT.FILL, SWT.FILL, true, false);
		transformText.setLayout(layout);
		transformText.setLayoutData(data);
		transformText.setText("Automatically transform text");
		Dialog.applyDialogFont(transformText);		
	}
	
	/**
	 * No workbench setup is needed because the store is chosen in the constructor.
	 */
	public void init(IWorkbench workbench) {
	}

	/** {@inheritDoc} */
	protected void createFieldEditors() {
		// The same labels appear in two groups, but each editor has its own key: typing.* for
		// closing and typing.enclose.* for enclosing.
		this.fQuoteTyping = new BooleanFieldEditor("typing.quote_case", "\"Strings\"", this.fAutomaticallyCloseTyping);
		addField(this.fQuoteTyping);
		this.fParanTyping = new BooleanFieldEditor("typing.paran_case", "(Parentheses)", this.fAutomaticallyCloseTyping);
		addField(this.fParanTyping);		
		this.fBrackTyping = new BooleanFieldEditor("typing.brack_case", "[Brackets]", this.fAutomaticallyCloseTyping);
		addField(this.fBrackTyping);
		this.fCurlyTyping = new BooleanFieldEditor("typing.curly_case", "{Braces}", this.fAutomaticallyCloseTyping);
		addField(this.fCurlyTyping);
		this.fCommentsTyping = new BooleanFieldEditor("typing.comments_case", "Javadoc and comment regions", this.fAutomaticallyCloseTyping);
		addField(this.fCommentsTyping);
		
		this.fQuoteEncloseTyping = new BooleanFieldEditor("typing.enclose.quote_case", "\"Strings\"", this.fAutomaticallyEncloseTextTyping);
		addField(this.fQuoteEncloseTyping);
		this.fParanEncloseTyping = new BooleanFieldEditor("typing.enclose.paran_case", "(Parentheses)", this.fAutomaticallyEncloseTextTyping);
		addField(this.fParanEncloseTyping);		
		this.fBrackEncloseTyping = new BooleanFieldEditor("typing.enclose.brack_case", "[Brackets]", this.fAutomaticallyEncloseTextTyping);
		addField(this.fBrackEncloseTyping);
		this.fCurlyEncloseTyping = new BooleanFieldEditor("typing.enclose.curly_case", "{Braces}", this.fAutomaticallyEncloseTextTyping);
		addField(this.fCurlyEncloseTyping);
		this.fBeginEncloseTyping = new BooleanFieldEditor("typing.enclose.begin_case", "begin ... end", this.fAutomaticallyEncloseTextTyping);
		addField(this.fBeginEncloseTyping);
		
		// Each transform label names the typed sequence and its replacement.
		this.fDotDotTyping = new BooleanFieldEditor("typing.transform_dot_dot_to_assign", ".. to =>", this.fTransformTextTyping);
		addField(this.fDotDotTyping);
		this.fCommaCommaTyping = new BooleanFieldEditor("typing.transform_comma_comma_to_assign", ",, to <=", this.fTransformTextTyping);
		addField(this.fCommaCommaTyping);		
		this.fSemicolonTyping = new BooleanFieldEditor("typing.transform_semicolon_to_assign", ";;; to :=", this.fTransformTextTyping);
		addField(this.fSemicolonTyping);
		this.fWhitespaceTyping = new BooleanFieldEditor("typing.transform_whitespace", "... and surround with spaces", this.fTransformTextTyping);
		addField(this.fWhitespaceTyping);
		
		// The initial enabled state is read from the store, not from the editors, because the
		// inherited initialize step loads editor values only after this method returns. For
		// example, false|false|false disables the whitespace box, while any single true leaves it
		// enabled.
		boolean dotTyping=getPreferenceStore().getBoolean("typing.transform_dot_dot_to_assign");
		boolean commaTyping=getPreferenceStore().getBoolean("typing.transform_comma_comma_to_assign");
		boolean semicolonTyping=getPreferenceStore().getBoolean("typing.transform_semicolon_to_assign");
		if(!(dotTyping|commaTyping|semicolonTyping))
			this.fWhitespaceTyping.setEnabled(false,this.fTransformTextTyping);
	}
	
	/** {@inheritDoc} */
	public void propertyChange(PropertyChangeEvent event) 
	{
		// The page listens to every field editor it owns, so this runs for all of them. Only the
		// three transform editors trigger a recompute, and it uses their current in-page values
		// rather than the stored ones.
		if(event.getSource()==fDotDotTyping||event.getSource()==fCommaCommaTyping||event.getSource()==fSemicolonTyping)
			fWhitespaceTyping.setEnabled(fDotDotTyping.getBooleanValue()|fCommaCommaTyping.getBooleanValue()|fSemicolonTyping.getBooleanValue(),this.fTransformTextTyping);
		// The superclass still runs for every event, so the page's validity checking is kept.
		super.propertyChange(event);
	}

	/** {@inheritDoc} */
	protected void performDefaults() {
		super.performDefaults();
		// The editors already hold their defaults here, so if all three transform defaults are
		// false the whitespace box is greyed out even if it was enabled before.
		fWhitespaceTyping.setEnabled(fDotDotTyping.getBooleanValue()|fCommaCommaTyping.getBooleanValue()|fSemicolonTyping.getBooleanValue(),this.fTransformTextTyping);
	}	
}
