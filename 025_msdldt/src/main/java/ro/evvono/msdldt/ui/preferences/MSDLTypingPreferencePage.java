/*
 * Builds a typing preference page with two titled groups of checkboxes. One group closes quotes,
 * parentheses, brackets, braces and comment regions automatically; the other encloses text in the
 * same four delimiters. Every editor is bound to the MSDL plugin store set in the constructor. The
 * groups must exist before createFieldEditors places editors in them, which createContents ensures
 * by calling createHeader first. Loading, storing and restoring defaults are left to
 * FieldEditorPreferencePage.
 */
package ro.evvono.msdldt.ui.preferences;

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

import ro.evvono.msdldt.core.MSDLPlugin;

public class MSDLTypingPreferencePage extends FieldEditorPreferencePage
		implements IWorkbenchPreferencePage {

	/**
	 * Each editor is null until createFieldEditors runs, and each is bound to its own "typing."
	 * key.
	 */
	private BooleanFieldEditor fQuoteTyping = null;
	private BooleanFieldEditor fParanTyping = null;
	private BooleanFieldEditor fBrackTyping = null;
	private BooleanFieldEditor fCurlyTyping = null;
	private BooleanFieldEditor fCommentsTyping = null;
	private BooleanFieldEditor fQuoteEncloseTyping = null;
	private BooleanFieldEditor fParanEncloseTyping = null;
	private BooleanFieldEditor fBrackEncloseTyping = null;
	private BooleanFieldEditor fCurlyEncloseTyping = null;

	/**
	 * Both groups are created in createHeader and used as parents by the field editors.
	 */
	private Group fAutomaticallyCloseTyping;
	private Group fAutomaticallyEncloseTextTyping;

	public MSDLTypingPreferencePage() {
		super(GRID);

		// set preference store
		setPreferenceStore(MSDLPlugin.getInstance().getPreferenceStore());
		// No description text is shown above the groups.
		setDescription(null);
	}

	@Override
	protected Control createContents(Composite parent) {
		// The groups must be built before super.createContents calls createFieldEditors, which
		// would otherwise pass null parents to the editors.
		createHeader(parent);
		return super.createContents(parent);
	}

	/**
	 * Dialog units are initialized before the groups are built. Each group gets a one-column grid
	 * and the dialog font.
	 */
	private void createHeader(Composite contents) {

		// Intialise dialog units
		initializeDialogUnits(contents);

		// Auto close settings group
		fAutomaticallyCloseTyping = new Group(contents, SWT.SHADOW_ETCHED_IN);
		// category settings layout
		GridLayout layout = new GridLayout();
		// The group grabs extra width but not extra height, so both groups stack at their natural
		// height.
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, false);
		fAutomaticallyCloseTyping.setLayout(layout);
		fAutomaticallyCloseTyping.setLayoutData(data);
		fAutomaticallyCloseTyping.setText("Automatically close");
		Dialog.applyDialogFont(fAutomaticallyCloseTyping);

		// Auto enclose settings group
		fAutomaticallyEncloseTextTyping = new Group(contents, SWT.SHADOW_ETCHED_IN);
		// category settings layout
		layout = new GridLayout();
		data = new GridData(SWT.FILL, SWT.FILL, true, false);
		fAutomaticallyEncloseTextTyping.setLayout(layout);
		fAutomaticallyEncloseTextTyping.setLayoutData(data);
		fAutomaticallyEncloseTextTyping.setText("Automatically enclose text");
		Dialog.applyDialogFont(fAutomaticallyEncloseTextTyping);
	}

	/*
	 * @see IWorkbenchPreferencePage#init(IWorkbench)
	 */
	public void init(IWorkbench workbench) {
	}

	/**
	 * Create field editors.
	 */
	@Override
	protected void createFieldEditors() {
		// The five "close" keys share the "typing." prefix, while the four in the enclose group
		// use "typing.enclose.", so both sets are stored separately.
		fQuoteTyping = new BooleanFieldEditor(
				"typing.quote_case", "\"Strings\"",
				fAutomaticallyCloseTyping);
		addField(fQuoteTyping);
		fParanTyping = new BooleanFieldEditor(
				"typing.paran_case", "(Parentheses)",
				fAutomaticallyCloseTyping);
		addField(fParanTyping);
		fBrackTyping = new BooleanFieldEditor(
				"typing.brack_case", "[Brackets]",
				fAutomaticallyCloseTyping);
		addField(fBrackTyping);
		fCurlyTyping = new BooleanFieldEditor(
				"typing.curly_case", "{Braces}",
				fAutomaticallyCloseTyping);
		addField(fCurlyTyping);
		fCommentsTyping = new BooleanFieldEditor(
				"typing.comments_case",
				"Javadoc and comment regions", fAutomaticallyCloseTyping);
		addField(fCommentsTyping);
		fQuoteEncloseTyping = new BooleanFieldEditor(
				"typing.enclose.quote_case", "\"Strings\"",
				fAutomaticallyEncloseTextTyping);
		addField(fQuoteEncloseTyping);
		fParanEncloseTyping = new BooleanFieldEditor(
				"typing.enclose.paran_case", "(Parentheses)",
				fAutomaticallyEncloseTextTyping);
		addField(fParanEncloseTyping);
		fBrackEncloseTyping = new BooleanFieldEditor(
				"typing.enclose.brack_case", "[Brackets]",
				fAutomaticallyEncloseTextTyping);
		addField(fBrackEncloseTyping);
		fCurlyEncloseTyping = new BooleanFieldEditor(
				"typing.enclose.curly_case", "{Braces}",
				fAutomaticallyEncloseTextTyping);
		addField(fCurlyEncloseTyping);
	}

	/*
	 * @see FieldEditorPreferencePage#propertyChange(PropertyChangeEvent)
	 */
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// Only delegates, so the base page still tracks validity changes reported by the field
		// editors.
		super.propertyChange(event);
	}

	/**
	 * @see org.eclipse.jface.preference.PreferencePage#performDefaults()
	 */
	@Override
	protected void performDefaults() {
		// Only delegates: the base resets every added editor to its default value in the MSDL
		// store.
		super.performDefaults();
	}

}
