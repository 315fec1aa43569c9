/*
 * Builds the MSDL outline filter preference page: twelve checkboxes bound to "outline.show_*"
 * boolean keys in the MSDLPlugin preference store. They are laid out in two columns, with Select
 * All and Deselect All buttons below them. The editors are created in createContents instead of
 * createFieldEditors, so that method also loads their values itself. On OK, the page writes to the
 * store only when a checkbox differs from its stored value. It then pushes the outline filter,
 * reloads the view filters and fires an "outline.prefs_changed" event so other views can react.
 */
package ro.evvono.msdldt.ui.preferences;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ui.actions.guifilters.GUIFiltersHandler;
import ro.evvono.dvt.ui.guifilters.DVTPredefinedGUIFilters;
import ro.evvono.dvt.ui.preferences.BooleanFieldEditor2;
import ro.evvono.dvt.ui.views.DVTViewManager;
import ro.evvono.msdldt.core.MSDLPlugin;

public class OutlinePreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	/**
	 * The editors stay null until createContents runs; performOk dereferences all of them, so it
	 * depends on the page contents having been created first.
	 */
	private BooleanFieldEditor2 fShowPackages = null;
	private BooleanFieldEditor2 fShowComponents = null;
	private BooleanFieldEditor2 fShowStructs = null;
	private BooleanFieldEditor2 fShowActions = null;
	private BooleanFieldEditor2 fShowCovergroups = null;
	private BooleanFieldEditor2 fShowTypes = null;
	private BooleanFieldEditor2 fShowActivities = null;
	private BooleanFieldEditor2 fShowFunctions = null;
	private BooleanFieldEditor2 fShowExecBlocks = null;
	private BooleanFieldEditor2 fShowConstraints = null;
	private BooleanFieldEditor2 fShowBlocks = null;
	private BooleanFieldEditor2 fShowFields = null;

	public OutlinePreferencePage() {
		// GRID is the superclass layout style, but these editors sit in their own column
		// composites rather than in the page's field editor parent.
		super(FieldEditorPreferencePage.GRID);
		setPreferenceStore(MSDLPlugin.getInstance().getPreferenceStore());
		// A null description shows no text above the checkboxes.
		setDescription(null);
	}

	@Override
	protected Control createContents(Composite parent) {
		// The outer single-column composite holds the checkbox area; its zero horizontal margin
		// keeps the content flush with the page edge.
		Composite top = new Composite(parent, SWT.NONE);
		GridLayout topLayout = new GridLayout(1, true);
		topLayout.marginWidth = 0;
		top.setLayout(topLayout);

		//Create a subcontrol of top control that will hold the two columns
		//of check-boxes
		Composite fields = new Composite(top, SWT.NONE);
		//Create a grid layout to show the checkboxes onto two columns
		GridLayout fieldsLayout = new GridLayout(2, true);
		fieldsLayout.marginWidth = 0;
		fields.setLayout(fieldsLayout);
		// The checkbox area fills and grabs space both ways, so the button row placed in it at the
		// bottom is pushed down and to the right.
		fields.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		//Create the column 1 group
		final Composite column1 = new Composite(fields, SWT.NONE);
		//Create the column 2 group
		final Composite column2 = new Composite(fields, SWT.NONE);

		// Both columns grab horizontal space and align to the top, and the equal-width two-column
		// grid splits the width evenly between them.
		column1.setLayoutData(new GridData(SWT.FILL,SWT.TOP,true,false));
		column2.setLayoutData(new GridData(SWT.FILL,SWT.TOP,true,false));

		//Create the boolean field editors and add them to the proper columns
		fShowActions = new BooleanFieldEditor2("outline.show_actions", "Show actions",
				BooleanFieldEditor.DEFAULT, column1);
		// addField registers the editor with the page, so load, store and restore-defaults include
		// it; an editor created without this call would never be saved.
		addField(fShowActions);

		fShowActivities = new BooleanFieldEditor2("outline.show_activities",
				"Show activities", BooleanFieldEditor.DEFAULT, column1);
		addField(fShowActivities);

		fShowComponents = new BooleanFieldEditor2("outline.show_components",
				"Show components", BooleanFieldEditor.DEFAULT, column1);
		addField(fShowComponents);

		fShowConstraints = new BooleanFieldEditor2("outline.show_constraints",
				"Show constraints", BooleanFieldEditor.DEFAULT, column1);
		addField(fShowConstraints);

		fShowCovergroups = new BooleanFieldEditor2("outline.show_covergroups",
				"Show covergroups", BooleanFieldEditor.DEFAULT, column1);
		addField(fShowCovergroups);

		fShowExecBlocks = new BooleanFieldEditor2("outline.show_exec_blocks",
				"Show exec blocks", BooleanFieldEditor.DEFAULT, column1);
		addField(fShowExecBlocks);

		// From here the editors go into the second column; each editor must later be looked up
		// with the same parent it was created with.
		fShowFields = new BooleanFieldEditor2("outline.show_fields",
				"Show fields", BooleanFieldEditor.DEFAULT, column2);
		addField(fShowFields);

		fShowFunctions = new BooleanFieldEditor2("outline.show_functions",
				"Show functions", BooleanFieldEditor.DEFAULT, column2);
		addField(fShowFunctions);

		fShowBlocks = new BooleanFieldEditor2("outline.show_blocks",
				"Show labeled blocks", BooleanFieldEditor.DEFAULT, column2);
		addField(fShowBlocks);

		fShowPackages = new BooleanFieldEditor2("outline.show_packages",
				"Show packages", BooleanFieldEditor.DEFAULT, column2);
		addField(fShowPackages);

		fShowStructs = new BooleanFieldEditor2("outline.show_structs",
				"Show structs", BooleanFieldEditor.DEFAULT, column2);
		addField(fShowStructs);

		fShowTypes = new BooleanFieldEditor2("outline.show_types",
				"Show types", BooleanFieldEditor.DEFAULT, column2);
		addField(fShowTypes);

		// This is needed because the superclass path that normally calls initialize is overridden.
		// initialize gives every registered editor this page and the preference store, then loads
		// its stored value into its checkbox.
		initialize();
		// Boolean editors are always valid, so checkState leaves the page valid and OK enabled.
		checkState();

		//Buttons that will provide for selecting or deselecting
		//all the field editors
		Composite buttons = new Composite(fields, SWT.NONE);
		//Create a grid layout for 2 buttons in a row (SelectAll, DeselectAll)
		GridLayout buttonsLayout = new GridLayout(2, false);
		buttonsLayout.marginWidth = 0;
		buttonsLayout.marginHeight = 0;
		buttons.setLayout(buttonsLayout);
		// A horizontal span of 2 makes the button row cover both columns, and END alignment places
		// the buttons at the right edge.
		buttons.setLayoutData(new GridData(SWT.END, SWT.BOTTOM, true, true, 2, 1));
		//Add the buttons to the grid layout
		Button st = new Button(buttons, SWT.NONE);

		st.setText("Select All");
		st.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				// getChangeControl returns the editor's existing checkbox when it is given the
				// same parent used at construction. The editor reads its boolean value from that
				// widget, so performOk sees these changes even though nothing is stored yet.
				fShowActions.getChangeControl(column1).setSelection(true);
				fShowActivities.getChangeControl(column1).setSelection(true);
				fShowComponents.getChangeControl(column1).setSelection(true);
				fShowConstraints.getChangeControl(column1).setSelection(true);
				fShowCovergroups.getChangeControl(column1).setSelection(true);
				fShowExecBlocks.getChangeControl(column1).setSelection(true);
				fShowFields.getChangeControl(column2).setSelection(true);
				fShowFunctions.getChangeControl(column2).setSelection(true);
				fShowBlocks.getChangeControl(column2).setSelection(true);
				fShowPackages.getChangeControl(column2).setSelection(true);
				fShowStructs.getChangeControl(column2).setSelection(true);
				fShowTypes.getChangeControl(column2).setSelection(true);
			}
		});
		Button dt = new Button(buttons, SWT.NONE);
		dt.setText("Deselect All");
		dt.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				// This mirrors Select All; the cleared checkboxes are only written to the store if
				// OK is pressed.
				fShowActions.getChangeControl(column1).setSelection(false);
				fShowActivities.getChangeControl(column1).setSelection(false);
				fShowComponents.getChangeControl(column1).setSelection(false);
				fShowConstraints.getChangeControl(column1).setSelection(false);
				fShowCovergroups.getChangeControl(column1).setSelection(false);
				fShowExecBlocks.getChangeControl(column1).setSelection(false);
				fShowFields.getChangeControl(column2).setSelection(false);
				fShowFunctions.getChangeControl(column2).setSelection(false);
				fShowBlocks.getChangeControl(column2).setSelection(false);
				fShowPackages.getChangeControl(column2).setSelection(false);
				fShowStructs.getChangeControl(column2).setSelection(false);
				fShowTypes.getChangeControl(column2).setSelection(false);
			}
		});
		return top;
	}

	/**
	 * This method is abstract in FieldEditorPreferencePage and must be implemented, but here it is
	 * left empty.
	 */
	@Override
	protected void createFieldEditors() {
		// the place for listing the field editors for the items
		// but is not used in this case as the field editors are
		// created in createContents
	}

	/**
	 * Nothing is needed here because the constructor already sets the preference store.
	 */
	@Override
	public void init(IWorkbench workbench) {
	}

	@Override
	public boolean performOk() {
		// The result stays true when nothing changed, so OK closes the page without touching the
		// store or the views.
		boolean result = true;
		// Each checkbox value is compared with its stored key, and one difference is enough. For
		// example, if only "Show types" is unchecked while outline.show_types is stored as true,
		// the whole condition is true.
		if(fShowPackages.getBooleanValue() !=
			getPreferenceStore().getBoolean("outline.show_packages") ||
				fShowComponents.getBooleanValue() !=
					getPreferenceStore().getBoolean("outline.show_components") ||
				fShowCovergroups.getBooleanValue() !=
					getPreferenceStore().getBoolean("outline.show_covergroups") ||
				fShowStructs.getBooleanValue() !=
					getPreferenceStore().getBoolean("outline.show_structs") ||
				fShowActions.getBooleanValue() !=
					getPreferenceStore().getBoolean("outline.show_actions") ||
				fShowTypes.getBooleanValue() !=
					getPreferenceStore().getBoolean("outline.show_types") ||
				fShowFunctions.getBooleanValue() !=
					getPreferenceStore().getBoolean("outline.show_functions") ||
				fShowActivities.getBooleanValue() !=
					getPreferenceStore().getBoolean("outline.show_activities") ||
				fShowExecBlocks.getBooleanValue() !=
					getPreferenceStore().getBoolean("outline.show_exec_blocks") ||
				fShowConstraints.getBooleanValue() !=
					getPreferenceStore().getBoolean("outline.show_constraints") ||
				fShowBlocks.getBooleanValue() !=
					getPreferenceStore().getBoolean("outline.show_blocks") ||
				fShowFields.getBooleanValue() !=
					getPreferenceStore().getBoolean("outline.show_fields")) {
			// super.performOk writes every editor's value into the store. It must run before
			// putOutlineFilter, which reads the filter from that store.
			result = super.performOk();
			//store the predefined filters
			DVTPredefinedGUIFilters.putOutlineFilter(LanguageKind.MSDL, getPreferenceStore());
			// The current global filtering flag is captured so the filter reload keeps filtering
			// on or off as it was.
			boolean filtering = GUIFiltersHandler.isFilteringEnabled();
			//reload the GUI filters
			DVTViewManager.loadFilters(DVTPlugin.getSelectionManager().getLastSelectedProject(), filtering);
			//fire a property change event "prefs changed" to notify the other views about the change
			boolean prev = getPreferenceStore().getBoolean("outline.prefs_changed");
			// The old value is taken from the store and the new value is true. The event only
			// notifies listeners and does not change the stored "outline.prefs_changed" value.
			getPreferenceStore().firePropertyChangeEvent("outline.prefs_changed", prev, true);
		}
		// This returns the superclass result when something was saved, otherwise true.
		return result;
	}
}
