/*
 * Builds a workbench preference page of check boxes that switch typing aids on or off, each saved
 * as a boolean under its own key in the plugin's preference store. The two titled groups are made
 * first, and the field editors are then created inside them. The inherited page loads, stores and
 * resets every editor passed to addField, so this class only builds the layout.
 */
package ro.evvono.pssdt.ui.preferences;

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

import ro.evvono.pssdt.core.PSSPlugin;

public class PSSTypingPreferencePage extends FieldEditorPreferencePage
		implements IWorkbenchPreferencePage {
	
	/**
	 * Each editor is both a check box and the binding of one preference key to the store.
	 */
	private  BooleanFieldEditor fQuoteTyping;
	private  BooleanFieldEditor fParanTyping;
	private  BooleanFieldEditor fBrackTyping;
	private  BooleanFieldEditor fCurlyTyping;
	
	private  BooleanFieldEditor fCommentsTyping;

	private  BooleanFieldEditor fQuoteEncloseTyping;
	private  BooleanFieldEditor fParanEncloseTyping;
	private  BooleanFieldEditor fBrackEncloseTyping;
	private  BooleanFieldEditor fCurlyEncloseTyping;
	
	/**
	 * These two groups are the parents of the editors, so they must exist before
	 * createFieldEditors runs.
	 */
	private Group fAutomaticallyCloseTyping;
	private Group fAutomaticallyEncloseTextTyping;
	
	public PSSTypingPreferencePage() {
		super(FLAT);
		// With the store set here, init needs no work.
		setPreferenceStore(PSSPlugin.getDefault().getPreferenceStore());
		setDescription(null);
	}

	/**
	 * Creating the groups before calling super matters: super builds the editor area and calls
	 * createFieldEditors, which would pass null parents if the groups did not exist yet.
	 */
	@Override
	protected Control createContents(Composite _parent) {
		createHeader(_parent);
		return super.createContents(_parent);
	}

	private void createHeader(Composite contents) {
		// Dialog units are set up before the groups are built.
		initializeDialogUnits(contents);
		
		fAutomaticallyCloseTyping = new Group(contents, SWT.SHADOW_ETCHED_IN);
		GridLayout layout = new GridLayout();
		// Each group takes the full width but keeps its natural height.
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, false);
		fAutomaticallyCloseTyping.setLayout(layout);
		fAutomaticallyCloseTyping.setLayoutData(data);
		fAutomaticallyCloseTyping.setText("Automatically close");
		Dialog.applyDialogFont(fAutomaticallyCloseTyping);

		fAutomaticallyEncloseTextTyping = new Group(contents, SWT.SHADOW_ETCHED_IN);
		layout = new GridLayout();
		data = new GridData(SWT.FILL, SWT.FILL, true, false);
		fAutomaticallyEncloseTextTyping.setLayout(layout);
		fAutomaticallyEncloseTextTyping.setLayoutData(data);
		fAutomaticallyEncloseTextTyping.setText("Automatically enclose text");
		Dialog.applyDialogFont(fAutomaticallyEncloseTextTyping);
		
	}

	public void init(IWorkbench workbench) {
	}
	
	/**
	 * The first five keys fill the close group and the last four fill the enclose group.
	 */
	@Override
	protected void createFieldEditors() {
		// autoclose:
		fQuoteTyping = new BooleanFieldEditor("typing.quote_case", "\"Strings\"", fAutomaticallyCloseTyping);
		addField(fQuoteTyping);
		fParanTyping = new BooleanFieldEditor("typing.paran_case", "(Parentheses)", fAutomaticallyCloseTyping);
		addField(fParanTyping);
		fBrackTyping = new BooleanFieldEditor("typing.brack_case", "[Brackets]", fAutomaticallyCloseTyping);
		addField(fBrackTyping);
		fCurlyTyping = new BooleanFieldEditor("typing.curly_case", "{Braces}", fAutomaticallyCloseTyping);
		addField(fCurlyTyping);
		fCommentsTyping = new BooleanFieldEditor("typing.comments_case", "Javadoc and comment regions", fAutomaticallyCloseTyping);
		addField(fCommentsTyping);
		
		// autoenclose:
		
		fQuoteEncloseTyping = new BooleanFieldEditor("typing.enclose.quote_case", "\"Strings\"", fAutomaticallyEncloseTextTyping);
		addField(fQuoteEncloseTyping);
		fParanEncloseTyping = new BooleanFieldEditor("typing.enclose.paran_case", "(Parentheses)", fAutomaticallyEncloseTextTyping);
		addField(fParanEncloseTyping);
		fBrackEncloseTyping = new BooleanFieldEditor("typing.enclose.brack_case", "[Brackets]", fAutomaticallyEncloseTextTyping);
		addField(fBrackEncloseTyping);
		fCurlyEncloseTyping = new BooleanFieldEditor("typing.enclose.curly_case", "{Braces}", fAutomaticallyEncloseTextTyping);
		addField(fCurlyEncloseTyping);
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		super.propertyChange(event);
	}
	
	/**
	 * Super resets each added editor to the store's default value, and the store keeps it only
	 * once the user confirms.
	 */
	@Override
	protected void performDefaults() {
		super.performDefaults();
	}
}
