/*
 * Builds a preference page of twenty checkboxes that control which VHDL declaration kinds the
 * outline shows, each bound to an "outline.show_*" key in VhdlPlugin's preference store.
 * createContents lays the editors out in two columns of ten, registers them with addField and
 * loads their stored values, then adds Select All and Deselect All buttons that flip every
 * checkbox at once. performOk writes to the store only when at least one checkbox differs from its
 * stored value. After writing, it rebuilds the VHDL outline filter from the store, reloads view
 * filters for the last selected project and fires "outline.prefs_changed" so listeners can
 * refresh.
 */
package ro.evvono.vhdldt.ui.preferences;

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
import ro.evvono.vhdldt.core.VhdlPlugin;

/**
 * The page keeps one editor reference per outline key because both button listeners and performOk
 * reach each editor by name rather than through the editor list the superclass keeps.
 */
public class OutlinePreferencePage extends FieldEditorPreferencePage implements
		IWorkbenchPreferencePage {
	
	/**
	 * Each editor is created in createContents, so these fields stay null until the page's
	 * contents are built; performOk and the button listeners rely on that having happened first.
	 */
	private BooleanFieldEditor2 fShowTypes = null;
	private BooleanFieldEditor2 fShowTypeBodies = null;
	private BooleanFieldEditor2 fShowSignals = null;
	private BooleanFieldEditor2 fShowFunctions = null;
	private BooleanFieldEditor2 fShowInstances = null;
	private BooleanFieldEditor2 fShowArchitectures = null;
	private BooleanFieldEditor2 fShowComponents = null;
	private BooleanFieldEditor2 fShowPorts = null;
	private BooleanFieldEditor2 fShowProcesses = null;
	private BooleanFieldEditor2 fShowPackages = null;
	private BooleanFieldEditor2 fShowPackageBodies = null;
	private BooleanFieldEditor2 fShowBlocks = null;
	private BooleanFieldEditor2 fShowConfigurations = null;
	private BooleanFieldEditor2 fShowEntities = null;
	private BooleanFieldEditor2 fShowVariables = null;
	private BooleanFieldEditor2 fShowVunits = null;
	private BooleanFieldEditor2 fShowPropertiesSequences = null;
	private BooleanFieldEditor2 fShowAliases = null;
	private BooleanFieldEditor2 fShowPackageInstances = null;
	private BooleanFieldEditor2 fShowSubprogramInstances = null;
	
	public OutlinePreferencePage() 
	{
		// GRID selects the grid field-editor style, and the store set next is the one every editor
		// on this page loads from and writes to.
		super(GRID);
		setPreferenceStore(VhdlPlugin.getInstance().getPreferenceStore());
		// A null description leaves the page with no description text above the checkboxes.
		setDescription(null);
	}

	/**
	 * Left empty because createContents is overridden and builds the editors itself; the
	 * superclass's own createContents, which would normally call this method, never runs.
	 */
	protected void createFieldEditors() {

	}

	public void init(IWorkbench workbench) {

	}

	/**
	 * Builds three nested composites: c0 with one column, c1 with two equal-width columns holding
	 * column1 and column2, and a button row that spans both columns of c1.
	 */
	@Override
	protected Control createContents(Composite parent) {
		final Composite c0 = new Composite(parent, SWT.NONE);
		GridLayout gl_c0 = new GridLayout(1, true);
		gl_c0.marginWidth = 0;
		c0.setLayout(gl_c0);
	
		Composite c1 = new Composite(c0, SWT.NONE);
		GridLayout gl_c1 = new GridLayout(2, true);
		gl_c1.marginWidth = 0;
		c1.setLayout(gl_c1);
		c1.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		final Composite column1 = new Composite(c1, SWT.NONE);
		final Composite column2 = new Composite(c1, SWT.NONE);
	
		// TOP alignment with no vertical grab keeps both columns pinned to the top, so the ten
		// rows in each column line up even if the columns differ in height.
		column1.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		column2.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
	
		// Editors are created in label order, with the first ten placed in column1 and the
		// remaining ten in column2. To add a key, the maintainer must also add it to both button
		// listeners and to the comparison in performOk.
		fShowAliases = new BooleanFieldEditor2("outline.show_aliases",
			"Show aliases", SWT.NONE, column1);
		addField(fShowAliases);
		
		fShowArchitectures = new BooleanFieldEditor2("outline.show_architectures",
				"Show architectures", SWT.NONE, column1);
		addField(fShowArchitectures);
		
		fShowBlocks = new BooleanFieldEditor2("outline.show_blocks",
				"Show blocks", SWT.NONE, column1);
		addField(fShowBlocks);
		
		fShowComponents = new BooleanFieldEditor2("outline.show_components",
				"Show components", SWT.NONE, column1);
		addField(fShowComponents);
		
		fShowConfigurations = new BooleanFieldEditor2("outline.show_configurations",
				"Show configurations", SWT.NONE, column1);
		addField(fShowConfigurations);
		
		fShowEntities = new BooleanFieldEditor2("outline.show_entities",
				"Show entities", SWT.NONE, column1);
		addField(fShowEntities);
		
		fShowFunctions = new BooleanFieldEditor2("outline.show_functions",
				"Show functions", SWT.NONE, column1);
		addField(fShowFunctions);
		
		fShowInstances = new BooleanFieldEditor2("outline.show_instances",
				"Show instances", SWT.NONE, column1);
		addField(fShowInstances);
		
		fShowPackages = new BooleanFieldEditor2("outline.show_packages",
				"Show packages", SWT.NONE, column1);
		addField(fShowPackages);
		
		fShowPackageBodies = new BooleanFieldEditor2("outline.show_package_bodies",
				"Show package bodies", SWT.NONE, column1);
		addField(fShowPackageBodies);
		
		fShowPackageInstances = new BooleanFieldEditor2("outline.show_package_instances",
				"Show package instances", SWT.NONE, column2);
		addField(fShowPackageInstances);
		
		fShowPorts = new BooleanFieldEditor2("outline.show_ports",
				"Show ports", SWT.NONE, column2);
		addField(fShowPorts);
		
		fShowProcesses = new BooleanFieldEditor2("outline.show_processes",
				"Show processes", SWT.NONE, column2);
		addField(fShowProcesses);
		
		fShowPropertiesSequences = new BooleanFieldEditor2("outline.show_sequences",
				"Show properties and sequences", SWT.NONE, column2);
		addField(fShowPropertiesSequences);
		
		fShowSignals = new BooleanFieldEditor2("outline.show_signals",
				"Show signals", SWT.NONE, column2);
		addField(fShowSignals);
		
		fShowSubprogramInstances = new BooleanFieldEditor2("outline.show_subprogram_instances",
				"Show subprogram instances", SWT.NONE, column2);
		addField(fShowSubprogramInstances);
		
		fShowTypes = new BooleanFieldEditor2("outline.show_types",
				"Show types and subtypes", SWT.NONE, column2);
		addField(fShowTypes);
		
		fShowTypeBodies = new BooleanFieldEditor2("outline.show_type_bodies",
				"Show type bodies", SWT.NONE, column2);
		addField(fShowTypeBodies);
		
		fShowVariables = new BooleanFieldEditor2("outline.show_variables",
				"Show variables", SWT.NONE, column2);
		addField(fShowVariables);
		
		fShowVunits = new BooleanFieldEditor2("outline.show_vunits",
				"Show vunits", SWT.NONE, column2);
		addField(fShowVunits);
		
		//set the value of the field editors
		initialize();
		// The overridden createContents skips the superclass path that loads stored values and
		// checks validity, so both calls are made here, after every editor has been added.
		checkState();
	
		//---------------Button pane---------------------------
		Composite c2 = new Composite(c1, SWT.NONE);
		GridLayout gl_c2 = new GridLayout(2, false);
		gl_c2.marginWidth = 0;
		gl_c2.marginHeight = 0;
		c2.setLayout(gl_c2);
		// Spanning two columns places the button row under both checkbox columns, and grabbing the
		// spare space pushes it to the bottom-right corner.
		c2.setLayoutData(new GridData(SWT.RIGHT, SWT.BOTTOM, true, true, 2, 1));
		
		Button selectAll = new Button(c2, SWT.NONE);
		selectAll.setText("Select All");
		selectAll.addSelectionListener(new SelectionAdapter()
		{
			// Each editor is asked for its checkbox with the same column composite it was created
			// in. SWT's setSelection sends no selection event, so only the widget state changes;
			// nothing is stored until performOk.
			public void widgetSelected(SelectionEvent e)
			{
				fShowAliases.getChangeControl(column1).setSelection(true);
				fShowArchitectures.getChangeControl(column1).setSelection(true);
				fShowBlocks.getChangeControl(column1).setSelection(true);
				fShowComponents.getChangeControl(column1).setSelection(true);
				fShowConfigurations.getChangeControl(column1).setSelection(true);
				fShowEntities.getChangeControl(column1).setSelection(true);
				fShowFunctions.getChangeControl(column1).setSelection(true);
				fShowInstances.getChangeControl(column1).setSelection(true);
				fShowPackageBodies.getChangeControl(column1).setSelection(true);
				fShowPackages.getChangeControl(column1).setSelection(true);
				
				fShowPackageInstances.getChangeControl(column2).setSelection(true);
				fShowPorts.getChangeControl(column2).setSelection(true);
				fShowProcesses.getChangeControl(column2).setSelection(true);
				fShowPropertiesSequences.getChangeControl(column2).setSelection(true);
				fShowSignals.getChangeControl(column2).setSelection(true);
				fShowSubprogramInstances.getChangeControl(column2).setSelection(true);
				fShowTypes.getChangeControl(column2).setSelection(true);
				fShowTypeBodies.getChangeControl(column2).setSelection(true);
				fShowVariables.getChangeControl(column2).setSelection(true);
				fShowVunits.getChangeControl(column2).setSelection(true);
			}
		});
		
		Button deselectAll = new Button(c2, SWT.NONE);
		deselectAll.setText("Deselect All");
		deselectAll.addSelectionListener(new SelectionAdapter()
		{
			// Mirrors Select All and clears all twenty checkboxes. Like Select All, it stores
			// nothing; Cancel leaves the stored values untouched.
			public void widgetSelected(SelectionEvent e)
			{
				fShowAliases.getChangeControl(column1).setSelection(false);
				fShowArchitectures.getChangeControl(column1).setSelection(false);
				fShowBlocks.getChangeControl(column1).setSelection(false);
				fShowComponents.getChangeControl(column1).setSelection(false);
				fShowConfigurations.getChangeControl(column1).setSelection(false);
				fShowEntities.getChangeControl(column1).setSelection(false);
				fShowFunctions.getChangeControl(column1).setSelection(false);
				fShowInstances.getChangeControl(column1).setSelection(false);
				fShowPackageBodies.getChangeControl(column1).setSelection(false);
				fShowPackages.getChangeControl(column1).setSelection(false);
				
				fShowPackageInstances.getChangeControl(column2).setSelection(false);
				fShowPorts.getChangeControl(column2).setSelection(false);
				fShowProcesses.getChangeControl(column2).setSelection(false);
				fShowPropertiesSequences.getChangeControl(column2).setSelection(false);
				fShowSignals.getChangeControl(column2).setSelection(false);
				fShowSubprogramInstances.getChangeControl(column2).setSelection(false);
				fShowTypes.getChangeControl(column2).setSelection(false);
				fShowTypeBodies.getChangeControl(column2).setSelection(false);
				fShowVariables.getChangeControl(column2).setSelection(false);
				fShowVunits.getChangeControl(column2).setSelection(false);
			}
		});
		
		return c0;
	}
	
	@Override
	public boolean performOk()
	{
		// Stays true when nothing changed, so OK still closes the page even though nothing is
		// written.
		boolean result = true;
		
		// Compares each editor's current value with its stored key, and the || stops at the first
		// difference. For example, if only "Show ports" was toggled, the fShowPorts comparison is
		// true and the branch runs. If it was toggled and then toggled back, all twenty
		// comparisons are false, so no store write, filter rebuild or event happens.
		if(
				fShowArchitectures.getBooleanValue() != getPreferenceStore().getBoolean("outline.show_architectures") ||
				fShowBlocks.getBooleanValue() != getPreferenceStore().getBoolean("outline.show_blocks") ||
				fShowComponents.getBooleanValue() != getPreferenceStore().getBoolean("outline.show_components") ||
				fShowConfigurations.getBooleanValue() != getPreferenceStore().getBoolean("outline.show_configurations") ||
				fShowEntities.getBooleanValue() != getPreferenceStore().getBoolean("outline.show_entities") ||
				fShowFunctions.getBooleanValue() != getPreferenceStore().getBoolean("outline.show_functions") ||
				fShowInstances.getBooleanValue() != getPreferenceStore().getBoolean("outline.show_instances") ||
				fShowPackageBodies.getBooleanValue() != getPreferenceStore().getBoolean("outline.show_package_bodies") ||
				fShowPackages.getBooleanValue() != getPreferenceStore().getBoolean("outline.show_packages") ||
				fShowPorts.getBooleanValue() != getPreferenceStore().getBoolean("outline.show_ports") ||
				fShowProcesses.getBooleanValue() != getPreferenceStore().getBoolean("outline.show_processes") ||
				fShowPropertiesSequences.getBooleanValue() != getPreferenceStore().getBoolean("outline.show_sequences") ||
				fShowSignals.getBooleanValue() != getPreferenceStore().getBoolean("outline.show_signals") ||
				fShowTypes.getBooleanValue() != getPreferenceStore().getBoolean("outline.show_types") ||
				fShowTypeBodies.getBooleanValue() != getPreferenceStore().getBoolean("outline.show_type_bodies") ||
				fShowVariables.getBooleanValue() != getPreferenceStore().getBoolean("outline.show_variables") ||
				fShowVunits.getBooleanValue() != getPreferenceStore().getBoolean("outline.show_vunits") ||
				fShowAliases.getBooleanValue() != getPreferenceStore().getBoolean("outline.show_aliases") ||
				fShowPackageInstances.getBooleanValue() != getPreferenceStore().getBoolean("outline.show_package_instances") ||
				fShowSubprogramInstances.getBooleanValue() != getPreferenceStore().getBoolean("outline.show_subprogram_instances")
		)
		{
			// The superclass writes every registered editor to the store. This must come before
			// putOutlineFilter, which builds the filter from the store and would otherwise see the
			// old values.
			result = super.performOk();
			
			DVTPredefinedGUIFilters.putOutlineFilter(LanguageKind.VHDL, getPreferenceStore());
			
			// The reload keeps whatever filtering on/off state is currently in effect and only
			// swaps in the rebuilt filter set.
			boolean filtering = GUIFiltersHandler.isFilteringEnabled();
			
			// Filters are reloaded for the last selected project only, as reported by the
			// selection manager.
			DVTViewManager.loadFilters(DVTPlugin.getSelectionManager().getLastSelectedProject(), filtering);
			
			//notify the preference change
			boolean prev = getPreferenceStore().getBoolean("outline.prefs_changed");
			// The stored value of the key is read only to serve as the event's old value; the call
			// notifies listeners with new value true and does not itself write the key to the
			// store.
			getPreferenceStore().firePropertyChangeEvent("outline.prefs_changed", prev, true);
		}
		
		return result;
	}
}
