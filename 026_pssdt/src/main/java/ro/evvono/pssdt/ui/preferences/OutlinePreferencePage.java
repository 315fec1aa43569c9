/*
 * Builds a preference page of twelve check boxes that choose which kinds of PSS elements the
 * outline shows, each saved under an "outline.show_*" key in the PSS plugin store. Every editor is
 * created and loaded in createContents, split into two columns of six. Select All and Deselect All
 * buttons change the check box widgets directly. On OK the page stores values only when some
 * editor differs from the store. It then rebuilds the PSS outline filter, reloads view filters for
 * the last selected project and fires "outline.prefs_changed".
 */
package ro.evvono.pssdt.ui.preferences;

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
import ro.evvono.pssdt.core.PSSPlugin;

public class OutlinePreferencePage extends FieldEditorPreferencePage implements
        IWorkbenchPreferencePage
{
	/**
	 * One editor per element kind, kept in fields because the button handlers and performOk read
	 * them after createContents returns.
	 */
	private BooleanFieldEditor2 fShowPackages;
	private BooleanFieldEditor2 fShowComponents;
	private BooleanFieldEditor2 fShowStructs;
	private BooleanFieldEditor2 fShowActions;
	private BooleanFieldEditor2 fShowCovergroups;
	private BooleanFieldEditor2 fShowTypes;
	private BooleanFieldEditor2 fShowActivities;
	private BooleanFieldEditor2 fShowFunctions;
	private BooleanFieldEditor2 fShowExecBlocks;
	private BooleanFieldEditor2 fShowConstraints;
	private BooleanFieldEditor2 fShowBlocks;
	private BooleanFieldEditor2 fShowFields;

	public OutlinePreferencePage()
	{
		super(FieldEditorPreferencePage.GRID);
		setPreferenceStore(PSSPlugin.getDefault().getPreferenceStore());
		setDescription(null);
	}

	/**
	 * Replaces the base class body entirely, so the editors are added here and createFieldEditors
	 * stays empty.
	 */
	@Override
	protected Control createContents(Composite parent)
	{

		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, true);
		layout.marginWidth = 0;
		composite.setLayout(layout);

		// The outer layout has a single column, so the field grid spans that one column.
		final int span = 1;
		final Composite fields = new Composite(composite, SWT.NONE);
		{
			// Equal-width columns, so column1 and column2 share the page width evenly.
			GridLayout g = new GridLayout(2, true);
			g.marginWidth = 0;
			fields.setLayout(g);
			fields.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true,
					span, 1));
		}

		final Composite column1 = new Composite(fields, SWT.NONE);
		final Composite column2 = new Composite(fields, SWT.NONE);

		column1.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		column2.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

		// Each editor's parent must be the same composite later passed to getChangeControl in the
		// button handlers: column1 for actions through exec blocks, column2 for fields through
		// types.
		fShowActions = new BooleanFieldEditor2(
				"outline.show_actions",
				"Show actions", BooleanFieldEditor.DEFAULT, column1);
		addField(fShowActions);

		fShowActivities = new BooleanFieldEditor2(
				"outline.show_activities",
				"Show activities", BooleanFieldEditor.DEFAULT, column1);
		addField(fShowActivities);

		fShowComponents = new BooleanFieldEditor2(
				"outline.show_components",
				"Show components", BooleanFieldEditor.DEFAULT, column1);
		addField(fShowComponents);

		fShowConstraints = new BooleanFieldEditor2(
				"outline.show_constraints",
				"Show constraints", BooleanFieldEditor.DEFAULT, column1);
		addField(fShowConstraints);

		fShowCovergroups = new BooleanFieldEditor2(
				"outline.show_covergroups",
				"Show covergroups", BooleanFieldEditor.DEFAULT, column1);
		addField(fShowCovergroups);

		fShowExecBlocks = new BooleanFieldEditor2(
				"outline.show_exec_blocks",
				"Show exec blocks", BooleanFieldEditor.DEFAULT, column1);
		addField(fShowExecBlocks);

		fShowFields = new BooleanFieldEditor2(
				"outline.show_fields",
				"Show fields", BooleanFieldEditor.DEFAULT, column2);
		addField(fShowFields);

		fShowFunctions = new BooleanFieldEditor2(
				"outline.show_functions",
				"Show functions", BooleanFieldEditor.DEFAULT, column2);
		addField(fShowFunctions);

		fShowBlocks = new BooleanFieldEditor2(
				"outline.show_blocks",
				"Show labeled blocks", BooleanFieldEditor.DEFAULT,
				column2);
		addField(fShowBlocks);

		fShowPackages = new BooleanFieldEditor2(
				"outline.show_packages",
				"Show packages", BooleanFieldEditor.DEFAULT, column2);
		addField(fShowPackages);

		fShowStructs = new BooleanFieldEditor2(
				"outline.show_structs",
				"Show structs", BooleanFieldEditor.DEFAULT, column2);
		addField(fShowStructs);

		fShowTypes = new BooleanFieldEditor2(
				"outline.show_types",
				"Show types", BooleanFieldEditor.DEFAULT, column2);
		addField(fShowTypes);

		// Because super.createContents is never called, initialize (which binds each editor to
		// this page and store and loads its value) and checkState must run here, after every
		// addField.
		initialize();
		checkState();

		final Composite buttons = new Composite(fields, SWT.NONE);
		{
			GridLayout g = new GridLayout(2, false);
			g.marginWidth = 0;
			g.marginHeight = 0;
			buttons.setLayout(g);
			// Spans both columns of the field grid and sits at its bottom-right end.
			buttons.setLayoutData(new GridData(SWT.END, SWT.BOTTOM, true,
					true, 2, 1));
		}

		final Button selectAll = new Button(buttons, SWT.NONE);
		selectAll.setText("Select All");
		selectAll.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent event)
			{
				// Only the widgets change; SWT raises no selection event for setSelection, so the
				// new states reach the store only when the editors are read on OK.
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

		final Button deselectAll = new Button(buttons, SWT.NONE);
		deselectAll.setText("Deselect All");
		deselectAll.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent event)
			{
				// Mirrors Select All with false and must name the same twelve editors in the same
				// columns.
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

		return composite;
	}

	/**
	 * Empty because the base class calls this only from its own createContents, which this page
	 * overrides.
	 */
	@Override
	protected void createFieldEditors()
	{
	}

	public void init(IWorkbench workbench)
	{
	}

	/**
	 * Returns true without storing anything when every editor matches the store, so an unchanged
	 * OK triggers no filter reload.
	 */
	@Override
	public boolean performOk()
	{
		boolean result = true;
		// For example, unchecking only "Show types" while the store holds true makes that one
		// comparison differ, and the whole block runs.
		if (fShowPackages.getBooleanValue() != getPreferenceStore().getBoolean("outline.show_packages") ||
		fShowComponents.getBooleanValue() != getPreferenceStore().getBoolean(
				"outline.show_components") ||
		fShowCovergroups.getBooleanValue() != getPreferenceStore().getBoolean(
				"outline.show_covergroups") ||
		fShowStructs.getBooleanValue() != getPreferenceStore().getBoolean(
				"outline.show_structs") ||
		fShowActions.getBooleanValue() != getPreferenceStore().getBoolean(
				"outline.show_actions") ||
		fShowTypes.getBooleanValue() != getPreferenceStore().getBoolean(
				"outline.show_types") ||
		fShowFunctions.getBooleanValue() != getPreferenceStore().getBoolean(
				"outline.show_functions") ||
		fShowActivities.getBooleanValue() != getPreferenceStore().getBoolean(
				"outline.show_activities") ||
		fShowExecBlocks.getBooleanValue() != getPreferenceStore().getBoolean(
				"outline.show_exec_blocks") ||
		fShowConstraints.getBooleanValue() != getPreferenceStore().getBoolean(
				"outline.show_constraints") ||
		fShowBlocks.getBooleanValue() != getPreferenceStore().getBoolean(
				"outline.show_blocks") ||
		fShowFields.getBooleanValue() != getPreferenceStore().getBoolean("outline.show_fields"))
		{
			// Stores every editor first, so the filter built next reads the values just saved.
			result = super.performOk();
			DVTPredefinedGUIFilters.putOutlineFilter(
					LanguageKind.PSS, getPreferenceStore());
			// Reloads view filters with the current enabled flag, so turning filtering on or off
			// is not part of this step.
			boolean filtering = GUIFiltersHandler.isFilteringEnabled();
			DVTViewManager.loadFilters(
					DVTPlugin.getSelectionManager().getLastSelectedProject(),
					filtering);

			// Passes the stored value as the old value and true as the new one; the event is only
			// fired, and the stored key itself is not set.
			boolean prev = getPreferenceStore().getBoolean("outline.prefs_changed");
			getPreferenceStore().firePropertyChangeEvent("outline.prefs_changed", prev, true);
		}
		return result;
	}
}
