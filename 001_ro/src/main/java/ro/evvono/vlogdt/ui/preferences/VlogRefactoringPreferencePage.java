package ro.evvono.vlogdt.ui.preferences;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

import ro.evvono.dvt.ui.preferences.BooleanFieldEditor2;
import ro.evvono.vlogdt.core.VlogPlugin;

/**
 * Preference page with options for refactoring operations
 * 
 */
public class VlogRefactoringPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	/**
	 * Ignore JavaDoc comments check box
	 */
	private static final String JAVADOC_COMMENTS = "Ignore JavaDoc comments (@link, @param, @see)";
	/**
	 * Added directly to the field editor parent, not to one of the groups.
	 */
	private BooleanFieldEditor fIgnoreJavaDocComments;

	/**
	 * Options for macro expansion scheme
	 */
	private Group fMacroGroup;
	private BooleanFieldEditor2 fMacroExpandAllLevels;
	private BooleanFieldEditor2 fMacroExpandOneLevel;
	private BooleanFieldEditor2 fMacroExpandInline;
	private BooleanFieldEditor2 fMacroExpandInOtherFile;
	
	/**
	 * Check box for Extract to Method / Local Variable... refactoring
	 */
	private BooleanFieldEditor2 fEnforceConditionDataTypeToBit;
	
	/**
	 * Mapping between field editor and the composite that keeps the field editors' control
	 */
	private Map<BooleanFieldEditor2, Composite> fieldEditorToComposite = new HashMap<BooleanFieldEditor2, Composite>();
	
	/**
	 * Containers for related check boxes
	 */
	private Group fExtractGroup;

	/**
	 * Constructor
	 */
	public VlogRefactoringPreferencePage() {
		super(FLAT);
		setPreferenceStore(VlogPlugin.getInstance().getPreferenceStore());
		setDescription("General settings for Verilog refactoring operations");
	}

	public void init(IWorkbench workbench) {
	}

	@Override
	protected void createFieldEditors() {
		// Ignore javadoc comments check box
		fIgnoreJavaDocComments = new BooleanFieldEditor("refactor.ignore_javadoc_comments",
				JAVADOC_COMMENTS, getFieldEditorParent());
		addField(fIgnoreJavaDocComments);
		
		// Group that contains macro expansion options
		fMacroGroup = new Group(getFieldEditorParent(), SWT.SHADOW_ETCHED_IN);
		GridLayout layout = new GridLayout(2, true);
		GridData data = new GridData(GridData.FILL, SWT.TOP, true, false);
		fMacroGroup.setLayout(layout);
		fMacroGroup.setLayoutData(data);
		fMacroGroup.setText("Macro Expansion");
		
		// Each option gets its own composite, so getButton can find its check box later.
		fMacroExpandAllLevels = createGroupOption("refactor.macro_expand_all_levels", "Expand all levels", fMacroGroup);
		fMacroExpandOneLevel = createGroupOption("refactor.macro_expand_one_level", "Expand one level", fMacroGroup);
		fMacroExpandInline = createGroupOption("refactor.macro_expand_inline", "Expand inline", fMacroGroup);
		fMacroExpandInOtherFile = createGroupOption("refactor.macro_expand_in_other_file", "Expand in other file", fMacroGroup);
		
		// Pairs that exclude each other: all levels versus one level, and inline versus other
		// file. Ticking or unticking one box sets its partner to the opposite state.
		makeMutuallyExclusive(fMacroExpandAllLevels, fMacroExpandOneLevel);
		makeMutuallyExclusive(fMacroExpandInline, fMacroExpandInOtherFile);
		
		// Group that contains extract to method / local variable... option
		fExtractGroup = new Group(getFieldEditorParent(), SWT.SHADOW_ETCHED_IN);
		GridLayout extraction_layout = new GridLayout(1, true);
		GridData extract_data = new GridData(GridData.FILL, SWT.TOP, true, true);
		fExtractGroup.setLayout(extraction_layout);
		fExtractGroup.setLayoutData(extract_data);
		fExtractGroup.setText("Extract to Method / Local Variable...");
		
		fEnforceConditionDataTypeToBit = createGroupOption("refactor.enforce_condition_data_type_to_bit", "Enforce condition data type to bit", fExtractGroup);
		addField(fEnforceConditionDataTypeToBit);
	}

	private BooleanFieldEditor2 createGroupOption(String preference, String message, Group group) {
		// each option gets its own composite
		Composite container = new Composite(group, 4);
		container.setLayoutData(new GridData(GridData.FILL, SWT.TOP, true, false));
		
		BooleanFieldEditor2 field = new BooleanFieldEditor2(preference, message, BooleanFieldEditor.DEFAULT, container);
		addField(field);
		// Registered so makeMutuallyExclusive and disposeButton can look the check box up later.
		fieldEditorToComposite.put(field, container);
		return field;
	}

	/**
	 * Makes the check boxes mutually exclusive
	 * 
	 * @param field1
	 *            edit 1
	 * @param field2
	 *            edit 2
	 */
	private void makeMutuallyExclusive(BooleanFieldEditor2 field1, BooleanFieldEditor2 field2) {
		Button button1 = getButton(field1);
		Button button2 = getButton(field2);
		// Without both buttons there is no pair to link, so nothing is done.
		if (button1 == null || button2 == null) {
			return;
		}
		
		button1.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Listeners fire only on user clicks. setSelection calls from code, including
				// loading stored values, don't trigger them, so only the UI keeps the pair
				// exclusive.
				button2.setSelection(!button1.getSelection());
			}
		});
		button2.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				button1.setSelection(!button2.getSelection());
			}

		});
	}

	/**
	 * Gets the button to the field editor. This is possible only after
	 * createContents is called on the field editor
	 * 
	 * @param fieldEditor
	 *            edit
	 * @return field editor control
	 */
	private Button getButton(BooleanFieldEditor2 fieldEditor) {
		if (fieldEditor == null) {
			return null;
		}
		// Only editors made by createGroupOption are in the map. Any other editor yields null.
		if (fieldEditorToComposite.containsKey(fieldEditor)) {
			return fieldEditor.getChangeControl(fieldEditorToComposite.get(fieldEditor));
		}
		return null;
	}
	
	@Override
	public void dispose() {
		// The button lookups below still work after super.dispose because the map is cleared only
		// at the end.
		super.dispose();
		
		// explicitly dispose the buttons of the macro expansion options
		disposeButton(fMacroExpandAllLevels);
		disposeButton(fMacroExpandOneLevel);
		disposeButton(fMacroExpandInline);
		disposeButton(fMacroExpandInOtherFile);
		
		// Cleared last, since disposeButton needs the map to find each button.
		fieldEditorToComposite.clear();
	}

	private void disposeButton(BooleanFieldEditor2 fieldEditor) {
		Button button = getButton(fieldEditor);
		// Null for editors that were never created or registered.
		if (button == null) {
			return;
		}
		button.dispose();
	}
}
