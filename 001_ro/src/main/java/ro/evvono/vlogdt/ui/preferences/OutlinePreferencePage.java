/*
 * Builds a preference page of 27 checkboxes, each tied to one "outline.show_*" key in the plugin's
 * preference store, which together control which kinds of element the outline shows. The editors
 * are built in createContents instead of createFieldEditors so that they can be split over two
 * columns. A row of Select All and Deselect All buttons sits under the columns. createContents
 * must run first, since it creates the editors, registers them with addField and loads their
 * values. performOk then compares every editor with its stored value, and only if one differs does
 * it save, republish the outline filter, reload the view filters and notify listeners.
 */
package ro.evvono.vlogdt.ui.preferences;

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
import ro.evvono.vlogdt.core.VlogPlugin;

/**
 * Preferences for outline
 *
 */
public class OutlinePreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage
{
	/**
	 * Each editor field stays null until createContents assigns it, and both the button listeners
	 * and performOk dereference them, so they rely on createContents having run first.
	 */
	private BooleanFieldEditor2 fShowFields						= null;
	private BooleanFieldEditor2 fShowEvents						= null;
	private BooleanFieldEditor2 fShowFunctions					= null;
	private BooleanFieldEditor2 fShowTasks						= null;
	private BooleanFieldEditor2 fShowInterfaceDeclarations 		= null;
	private BooleanFieldEditor2 fShowInterfaceInstantiations 	= null;
	private BooleanFieldEditor2 fShowProgramDeclarations		= null;
	private BooleanFieldEditor2 fShowProgramInstantiations		= null;
	private BooleanFieldEditor2 fShowCovergroups				= null;
	private BooleanFieldEditor2 fShowClockingBlocks				= null;
	private BooleanFieldEditor2 fShowBlocks    					= null;
	private BooleanFieldEditor2 fShowCheckerDeclarations		= null;
	private BooleanFieldEditor2 fShowCheckerInstantiations		= null;
	private BooleanFieldEditor2 fShowClasses					= null;

	private BooleanFieldEditor2 fShowConstraints				= null;
	private BooleanFieldEditor2 fShowGenerateBlocks				= null;
	private BooleanFieldEditor2 fShowModports					= null;
	private BooleanFieldEditor2 fShowModuleDeclarations			= null;
	private BooleanFieldEditor2 fShowModuleInstantiations		= null;
	private BooleanFieldEditor2 fShowPackages					= null;
	private BooleanFieldEditor2 fShowParameters					= null;
	private BooleanFieldEditor2 fShowPorts						= null;
	private BooleanFieldEditor2 fShowPrimitives					= null;
	private BooleanFieldEditor2 fShowPropertySequences			= null;
	private BooleanFieldEditor2 fShowTypes						= null;
	
	private BooleanFieldEditor2 fShowAsserts					= null;
	private BooleanFieldEditor2 fShowExpects					= null;
	
	/**
	 * Default constructor. Sets the description and preference store for this page.
	 */
	public OutlinePreferencePage()
	{
		// GRID is passed up, but createContents is overridden without calling the superclass
		// version, so the superclass never builds its own field editor parent; the layout used is
		// the one set up in createContents.
		super(GRID);
		// The editors registered with addField are bound to this store when initialize() runs, so
		// every key below is read from and written to the VlogPlugin store.
		setPreferenceStore(VlogPlugin.getInstance().getPreferenceStore());
		// A null description means no text is shown above the checkboxes.
		setDescription(null);
	}
	
	@Override
	public Control createContents(Composite parent)
	{
		// The outer composite has a single column with zero horizontal margin; it is the control
		// handed back to the framework.
		Composite comp = new Composite(parent, SWT.NONE);

		GridLayout lay = new GridLayout(1, true);
		lay.marginWidth = 0;
		comp.setLayout(lay);

		Composite fields = new Composite(comp, SWT.NONE);
		// Two equal-width columns: the first two children are the checkbox columns, and the button
		// row added later spans both.
		GridLayout fieldsLayout = new GridLayout(2, true);
		fieldsLayout.marginWidth = 0;
		fields.setLayout(fieldsLayout);
		fields.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		// Each editor is built inside one of these two composites, and the button listeners later
		// pass each editor the same column it was built in.
		Composite column1 = new Composite(fields, SWT.NONE);
		Composite column2 = new Composite(fields, SWT.NONE);
		column1.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		column2.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));


		// Arguments are key, label, style 0 and parent; addField registers the editor so that
		// initialize() and super.performOk() load and store it. Every key used here must also
		// appear in the comparison in performOk, because a key missing there could never cause a
		// save on its own. The editors are added in label order, with the first 14 in column1.
		fShowAsserts = new BooleanFieldEditor2("outline.show_asserts", "Show asserts", 0, column1);
		addField(fShowAsserts);
		
		fShowBlocks = new BooleanFieldEditor2("outline.show_blocks", "Show blocks", 0, column1);
		addField(fShowBlocks);
		
		fShowCheckerDeclarations = 
				new BooleanFieldEditor2("outline.show_checkers", "Show checker declarations", 0, column1);
		addField(fShowCheckerDeclarations);
		
		fShowCheckerInstantiations = 
				new BooleanFieldEditor2("outline.show_checker_instantiations", "Show checker instantiations", 0, column1);
		addField(fShowCheckerInstantiations);
		
		fShowClasses = new BooleanFieldEditor2("outline.show_classes", "Show classes", 0, column1);
		addField(fShowClasses);
		
		fShowClockingBlocks = 
				new BooleanFieldEditor2("outline.show_clocking_blocks", "Show clocking blocks", 0, column1);
		addField(fShowClockingBlocks);
		
		fShowConstraints = new BooleanFieldEditor2("outline.show_constraints", "Show constraints", 0, column1);
		addField(fShowConstraints);
		
		fShowCovergroups = new BooleanFieldEditor2("outline.show_covergroups", "Show cover groups", 0, column1);
		addField(fShowCovergroups);

		fShowEvents = new BooleanFieldEditor2("outline.show_events", "Show events", 0, column1);
		addField(fShowEvents);
		
		fShowExpects = new BooleanFieldEditor2("outline.show_expects", "Show expects", 0, column1);
		addField(fShowExpects);
		
		fShowFields = new BooleanFieldEditor2("outline.show_fields", "Show fields", 0, column1);
		addField(fShowFields);
		
		fShowFunctions = new BooleanFieldEditor2("outline.show_functions", "Show functions", 0, column1);
		addField(fShowFunctions);
		
		fShowGenerateBlocks = 
				new BooleanFieldEditor2("outline.show_generate_blocks", "Show generate blocks", 0, column1);
		addField(fShowGenerateBlocks);
		
		fShowInterfaceDeclarations = 
				new BooleanFieldEditor2("outline.show_interfaces", "Show interface declarations", 0, column1);
		addField(fShowInterfaceDeclarations);
		
		// From here on the remaining 13 editors go into column2.
		fShowInterfaceInstantiations = 
				new BooleanFieldEditor2("outline.show_interface_instantiations", "Show interface instantiations", 0, column2);
		addField(fShowInterfaceInstantiations);
		
		fShowModports = new BooleanFieldEditor2("outline.show_modports", "Show modports", 0, column2);
		addField(fShowModports);
		
		fShowModuleDeclarations = 
				new BooleanFieldEditor2("outline.show_modules", "Show module declarations", 0, column2);
		addField(fShowModuleDeclarations);
		
		fShowModuleInstantiations = 
				new BooleanFieldEditor2("outline.show_module_instantiations", "Show module instantiations", 0, column2);
		addField(fShowModuleInstantiations);
		
		fShowPackages = new BooleanFieldEditor2("outline.show_packages", "Show packages", 0, column2);
		addField(fShowPackages);
		
		fShowParameters = new BooleanFieldEditor2("outline.show_parameters", "Show parameters", 0, column2);
		addField(fShowParameters);
		
		fShowPorts = new BooleanFieldEditor2("outline.show_ports", "Show ports", 0, column2);
		addField(fShowPorts);
		
		fShowPrimitives = new BooleanFieldEditor2("outline.show_primitives", "Show primitives", 0, column2);
		addField(fShowPrimitives);
		
		fShowProgramDeclarations = 
				new BooleanFieldEditor2("outline.show_programs", "Show program declarations", 0, column2);
		addField(fShowProgramDeclarations);
		
		fShowProgramInstantiations = 
				new BooleanFieldEditor2("outline.show_program_instantiations", "Show program instantiations", 0, column2);
		addField(fShowProgramInstantiations);
		
		fShowPropertySequences = 
				new BooleanFieldEditor2("outline.show_sequences", "Show property sequences", 0, column2);
		addField(fShowPropertySequences);
		
		fShowTasks = new BooleanFieldEditor2("outline.show_tasks", "Show tasks", 0, column2);
		addField(fShowTasks);
		
		fShowTypes = new BooleanFieldEditor2("outline.show_types", "Show types", 0, column2);
		addField(fShowTypes);
		
		// The superclass createContents normally calls initialize() and checkState(); since it is
		// overridden, they are called here after all editors exist. Without initialize() the
		// checkboxes would not show the stored values.
		initialize();
		// checkState sets the page's valid state from each registered editor.
		checkState();

		// The button row is added to `fields` after both columns, so it takes the next grid row,
		// spans the two columns and is aligned right and bottom.
		Composite buttons = new Composite(fields, SWT.NONE);
		GridLayout buttonsLayout = new GridLayout(2, false);
		buttonsLayout.marginWidth = 0;
		buttonsLayout.marginHeight = 0;
		buttons.setLayout(buttonsLayout);
		buttons.setLayoutData(new GridData(SWT.RIGHT, SWT.BOTTOM, true, true, 2, 1));

		Button selectAll = new Button(buttons, SWT.NONE);
		selectAll.setText("Select All");
		selectAll.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				// Only the checkbox widgets are changed here; SWT does not send a selection event
				// for a programmatic setSelection, and nothing reaches the store until performOk.
				// The list must name all 27 editors, because any editor left out is simply not
				// ticked.
				fShowAsserts.getChangeControl(column1).setSelection(true);
				fShowBlocks.getChangeControl(column1).setSelection(true);
				fShowCheckerDeclarations.getChangeControl(column1).setSelection(true);
				fShowCheckerInstantiations.getChangeControl(column1).setSelection(true);
				fShowClasses.getChangeControl(column1).setSelection(true);
				fShowClockingBlocks.getChangeControl(column1).setSelection(true);
				fShowConstraints.getChangeControl(column1).setSelection(true);
				fShowCovergroups.getChangeControl(column1).setSelection(true);
				fShowEvents.getChangeControl(column1).setSelection(true);
				fShowExpects.getChangeControl(column1).setSelection(true);
				fShowFields.getChangeControl(column1).setSelection(true);
				fShowFunctions.getChangeControl(column1).setSelection(true);
				fShowGenerateBlocks.getChangeControl(column1).setSelection(true);
				fShowInterfaceDeclarations.getChangeControl(column1).setSelection(true);

				fShowInterfaceInstantiations.getChangeControl(column2).setSelection(true);
				fShowModuleDeclarations.getChangeControl(column2).setSelection(true);
				fShowModuleInstantiations.getChangeControl(column2).setSelection(true);
				fShowModports.getChangeControl(column2).setSelection(true);
				fShowPackages.getChangeControl(column2).setSelection(true);
				fShowParameters.getChangeControl(column2).setSelection(true);
				fShowPorts.getChangeControl(column2).setSelection(true);
				fShowPrimitives.getChangeControl(column2).setSelection(true);
				fShowProgramDeclarations.getChangeControl(column2).setSelection(true);
				fShowProgramInstantiations.getChangeControl(column2).setSelection(true);
				fShowPropertySequences.getChangeControl(column2).setSelection(true);
				fShowTasks.getChangeControl(column2).setSelection(true);
				fShowTypes.getChangeControl(column2).setSelection(true);
			}
		});

		Button deselectAll = new Button(buttons, SWT.NONE);
		deselectAll.setText("Deselect All");
		deselectAll.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				// This mirrors the Select All list with false; any editor missing from it keeps
				// its current state when Deselect All is pressed.
				fShowAsserts.getChangeControl(column1).setSelection(false);
				fShowBlocks.getChangeControl(column1).setSelection(false);
				fShowCheckerDeclarations.getChangeControl(column1).setSelection(false);
				fShowCheckerInstantiations.getChangeControl(column1).setSelection(false);
				fShowClasses.getChangeControl(column1).setSelection(false);
				fShowClockingBlocks.getChangeControl(column1).setSelection(false);
				fShowConstraints.getChangeControl(column1).setSelection(false);
				fShowCovergroups.getChangeControl(column1).setSelection(false);
				fShowEvents.getChangeControl(column1).setSelection(false);
				fShowExpects.getChangeControl(column1).setSelection(false);
				fShowFields.getChangeControl(column1).setSelection(false);
				fShowFunctions.getChangeControl(column1).setSelection(false);
				fShowGenerateBlocks.getChangeControl(column1).setSelection(false);
				fShowInterfaceDeclarations.getChangeControl(column1).setSelection(false);

				fShowInterfaceInstantiations.getChangeControl(column2).setSelection(false);
				fShowModuleDeclarations.getChangeControl(column2).setSelection(false);
				fShowModuleInstantiations.getChangeControl(column2).setSelection(false);
				fShowModports.getChangeControl(column2).setSelection(false);
				fShowPackages.getChangeControl(column2).setSelection(false);
				fShowParameters.getChangeControl(column2).setSelection(false);
				fShowPorts.getChangeControl(column2).setSelection(false);
				fShowPrimitives.getChangeControl(column2).setSelection(false);
				fShowProgramDeclarations.getChangeControl(column2).setSelection(false);
				fShowProgramInstantiations.getChangeControl(column2).setSelection(false);
				fShowPropertySequences.getChangeControl(column2).setSelection(false);
				fShowTasks.getChangeControl(column2).setSelection(false);
				fShowTypes.getChangeControl(column2).setSelection(false);
			}
		});

		// Returning the outer composite makes it the page's contents, holding both columns and the
		// button row.
		return comp;
	}
	
	/**
	 * The method is abstract in FieldEditorPreferencePage and must exist, but it is empty because
	 * createContents builds the editors itself so they can use column parents.
	 */
	@Override
	protected void createFieldEditors()
	{
	}
	
	/**
	 * Not used.
	 */
	@Override
	public void init(IWorkbench workbench)
	{
	}
	
	/**
	 * Stores the preferences and reloads the outline filters when any of the values changed.
	 */
	@Override
	public boolean performOk()
	{
		// result stays true when nothing changed, so OK closes the page without writing anything
		// to the store.
		boolean result = true;
		// Each term compares an editor's current value with its stored value, and evaluation stops
		// at the first difference. For example, if only Show tasks went from true to false, the
		// first 25 terms are false, the tasks term is true, and the branch runs. If every term is
		// false, super.performOk() is never called.
		if (fShowBlocks.getBooleanValue() 					!= getPreferenceStore().getBoolean("outline.show_blocks") 							||
			fShowAsserts.getBooleanValue() 					!= getPreferenceStore().getBoolean("outline.show_asserts") 							||
			fShowExpects.getBooleanValue() 					!= getPreferenceStore().getBoolean("outline.show_expects") 							||
			fShowCheckerDeclarations.getBooleanValue()		!= getPreferenceStore().getBoolean("outline.show_checkers")							||
			fShowCheckerInstantiations.getBooleanValue()	!= getPreferenceStore().getBoolean("outline.show_checker_instantiations")			||
			fShowClasses.getBooleanValue() 					!= getPreferenceStore().getBoolean("outline.show_classes") 							||
			fShowClockingBlocks.getBooleanValue()			!= getPreferenceStore().getBoolean("outline.show_clocking_blocks") 					||
			fShowConstraints.getBooleanValue()				!= getPreferenceStore().getBoolean("outline.show_constraints")						||
			fShowCovergroups.getBooleanValue() 				!= getPreferenceStore().getBoolean("outline.show_covergroups") 						||
			fShowEvents.getBooleanValue()					!= getPreferenceStore().getBoolean("outline.show_events") 							||
			fShowFields.getBooleanValue() 					!= getPreferenceStore().getBoolean("outline.show_fields") 							||
			fShowFunctions.getBooleanValue()				!= getPreferenceStore().getBoolean("outline.show_functions") 						||
			fShowGenerateBlocks.getBooleanValue()			!= getPreferenceStore().getBoolean("outline.show_generate_blocks") 					||
			fShowInterfaceDeclarations.getBooleanValue()	!= getPreferenceStore().getBoolean("outline.show_interfaces") 						||
			fShowInterfaceInstantiations.getBooleanValue()	!= getPreferenceStore().getBoolean("outline.show_interface_instantiations") 		||
			fShowModports.getBooleanValue()					!= getPreferenceStore().getBoolean("outline.show_modports") 						||
			fShowModuleDeclarations.getBooleanValue()		!= getPreferenceStore().getBoolean("outline.show_modules") 							||
			fShowModuleInstantiations.getBooleanValue()		!= getPreferenceStore().getBoolean("outline.show_module_instantiations") 			||
			fShowPackages.getBooleanValue()					!= getPreferenceStore().getBoolean("outline.show_packages") 						||
			fShowParameters.getBooleanValue() 				!= getPreferenceStore().getBoolean("outline.show_parameters") 						||
			fShowPorts.getBooleanValue()					!= getPreferenceStore().getBoolean("outline.show_ports") 							||
			fShowPrimitives.getBooleanValue()				!= getPreferenceStore().getBoolean("outline.show_primitives") 						||
			fShowProgramDeclarations.getBooleanValue()		!= getPreferenceStore().getBoolean("outline.show_programs") 						||
			fShowProgramInstantiations.getBooleanValue()	!= getPreferenceStore().getBoolean("outline.show_program_instantiations") 			||
			fShowPropertySequences.getBooleanValue()		!= getPreferenceStore().getBoolean("outline.show_sequences") 						||
			fShowTasks.getBooleanValue()					!= getPreferenceStore().getBoolean("outline.show_tasks") 							||
			fShowTypes.getBooleanValue()					!= getPreferenceStore().getBoolean("outline.show_types"))
		{
			// Writes every registered editor's value into the store. This must come before the
			// following calls, because they read the updated store.
			result = super.performOk();
			// Republishes the outline filter for LanguageKind.VLOG, built from the store that was
			// just updated.
			DVTPredefinedGUIFilters.putOutlineFilter(LanguageKind.VLOG, getPreferenceStore());
			// Filters are reloaded for the most recently selected project, and the current global
			// filtering flag is passed along unchanged.
			boolean filtering = GUIFiltersHandler.isFilteringEnabled();
			DVTViewManager.loadFilters(DVTPlugin.getSelectionManager().getLastSelectedProject(), filtering);
			// The key's current value is read only so it can be passed as the old value.
			// firePropertyChangeEvent notifies listeners with new value true but does not itself
			// write "outline.prefs_changed" into the store.
			boolean prev = getPreferenceStore().getBoolean("outline.prefs_changed");
			getPreferenceStore().firePropertyChangeEvent("outline.prefs_changed", prev, true);
		}
		// This is false only when super.performOk() returned false in the changed branch;
		// otherwise it is true.
		return result;
	}
}
