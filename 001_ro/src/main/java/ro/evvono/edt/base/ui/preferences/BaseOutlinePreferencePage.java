/*
 * Builds an outline preference page of checkboxes, one per kind of outline element, in two columns
 * with Select All and Deselect All buttons underneath. It overrides createContents and leaves
 * createFieldEditors empty, so it has to call initialize and checkState itself. The plugin
 * config's language kind decides whether three extra SLN-only checkboxes exist, and every later
 * use checks the same condition. performOk saves only when some checkbox differs from its stored
 * value. In that case it stores the values, rebuilds the language's outline filter and the view
 * filters, and sends a change event on "outline.prefs_changed".
 */
package ro.evvono.edt.base.ui.preferences;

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
import org.eclipse.ui.plugin.AbstractUIPlugin;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ui.actions.guifilters.GUIFiltersHandler;
import ro.evvono.dvt.ui.guifilters.DVTPredefinedGUIFilters;
import ro.evvono.dvt.ui.preferences.BooleanFieldEditor2;
import ro.evvono.dvt.ui.views.DVTViewManager;
import ro.evvono.edt.base.core.IEPluginConfig;

/**
 * This class represents a preference page that is contributed to the Preferences
 * dialog. By subclassing {@link FieldEditorPreferencePage}, we can use the field
 * support built into JFace that allows us to create a page that is small and
 * knowledgeable about the field types it supports.
 * 
 */
public class BaseOutlinePreferencePage extends FieldEditorPreferencePage implements
    IWorkbenchPreferencePage {
	
	/**
	 * One editor per outline element kind; each is created in createContents and read in
	 * performOk.
	 */
	private BooleanFieldEditor2 fShowCoverDefs = null;
	private BooleanFieldEditor2 fShowExpects = null;
	private BooleanFieldEditor2 fShowFields = null;
	private BooleanFieldEditor2 fShowMethods = null;
	private BooleanFieldEditor2 fShowEvents = null;
	private BooleanFieldEditor2 fShowOnEvent = null;
	private BooleanFieldEditor2 fShowMacros = null;
	private BooleanFieldEditor2 fShowTypes = null;
	private BooleanFieldEditor2 fShowStructs = null;
	private BooleanFieldEditor2 fShowMethodTypes = null;
	
	/**
	 * Provides the language kind that decides which editors exist and which outline filter
	 * performOk rebuilds.
	 */
	private IEPluginConfig fPluginConfig;
	
	/**
	 * Created only for LanguageKind.SLN and null for any other kind.
	 */
	private BooleanFieldEditor2 fShowActions = null;
	private BooleanFieldEditor2 fShowComponents = null;
	private BooleanFieldEditor2 fShowTokens = null;
    
    /**
     * Constructs a pref page.
     */
    public BaseOutlinePreferencePage (AbstractUIPlugin plugin, IEPluginConfig pluginConfig) {
        super(FieldEditorPreferencePage.GRID);
        setPreferenceStore(plugin.getPreferenceStore());
        // No description line is shown above the checkboxes.
        setDescription(null);
        fPluginConfig = pluginConfig;
    }
    
	@Override
	public Control createContents(Composite parent) {
    	Composite composite = new Composite(parent, SWT.NONE);
    	GridLayout layout = new GridLayout(1, true);
    	layout.marginWidth = 0;
    	composite.setLayout(layout);
    	
    	Composite fields = new Composite(composite, SWT.NONE);
    	GridLayout fieldsLayout = new GridLayout(2, true);
    	fieldsLayout.marginWidth = 0;
    	fields.setLayout(fieldsLayout);
    	fields.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true,
                1, 1));
    	
    	// Each column composite is the parent of its editors, and the same composite is passed to
    	// getChangeControl later to reach each checkbox.
    	Composite column1 = new Composite(fields, SWT.NONE);
    	Composite column2 = new Composite(fields, SWT.NONE);
    	column1.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
    	column2.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
    	
    	
    	// The SLN-only entries head the first column.
    	if (fPluginConfig.getLanguageKind() == LanguageKind.SLN) {
        	
	    	fShowActions = new BooleanFieldEditor2(
	    			"outline.show_actions",
	    			"Show actions", 
	    			BooleanFieldEditor2.DEFAULT,
	    			column1);
	    	addField(fShowActions);
	    	
	    	fShowComponents = new BooleanFieldEditor2(
	    			"outline.show_components",
	    			"Show components", 
	    			BooleanFieldEditor2.DEFAULT,
	    			column1);
	    	addField(fShowComponents);
    	}
    	
    	fShowCoverDefs = new BooleanFieldEditor2(
    			"outline.show_coverdefs",
    			"Show cover definitions", 
    			BooleanFieldEditor2.DEFAULT,
    			column1);
    	addField(fShowCoverDefs);
    	
    	
    	
    	
    	fShowEvents = new BooleanFieldEditor2(
    			"outline.show_events",
    			"Show events", 
    			BooleanFieldEditor2.DEFAULT,
    			column1);
    	addField(fShowEvents);
    	
    	fShowExpects = new BooleanFieldEditor2(
    			"outline.show_expects",
    			"Show expects", 
    			BooleanFieldEditor2.DEFAULT,
    			column1);
    	addField(fShowExpects);
    	
    	fShowFields = new BooleanFieldEditor2(
    			"outline.show_fields",
    			"Show fields", 
    			BooleanFieldEditor2.DEFAULT,
    			column1);
    	addField(fShowFields);
    	
    	fShowMacros = new BooleanFieldEditor2(
    			"outline.show_macros",
    			"Show macros", 
    			BooleanFieldEditor2.DEFAULT,
    			column1);
    	addField(fShowMacros);
    	
    	
    	
    	fShowMethods = new BooleanFieldEditor2(
    			"outline.show_methods",
    			"Show methods", 
    			BooleanFieldEditor2.DEFAULT,
    			column2);
    	addField(fShowMethods);
    	
    	fShowMethodTypes = new BooleanFieldEditor2(
    			"outline.show_methodtypes",
    			"Show method types", 
    			BooleanFieldEditor2.DEFAULT,
    			column2);
    	addField(fShowMethodTypes);
    	
    	fShowOnEvent = new BooleanFieldEditor2(
    			"outline.show_onevent",
    			"Show on event", 
    			BooleanFieldEditor2.DEFAULT,
    			column2);
    	addField(fShowOnEvent);
    	
    	
    	fShowStructs = new BooleanFieldEditor2(
    			"outline.show_structs",
    			"Show structs", 
    			BooleanFieldEditor2.DEFAULT,
    			column2);
    	addField(fShowStructs);
    	
    	// Tokens is the one SLN-only entry in the second column, placed between structs and types.
    	if (fPluginConfig.getLanguageKind() == LanguageKind.SLN) {
        	fShowTokens = new BooleanFieldEditor2(
        			"outline.show_tokens",
        			"Show tokens", 
        			BooleanFieldEditor2.DEFAULT,
        			column2);
        	addField(fShowTokens);
    	}
    	
    	fShowTypes = new BooleanFieldEditor2(
    			"outline.show_types",
    			"Show types", 
    			BooleanFieldEditor2.DEFAULT,
    			column2);
    	addField(fShowTypes);
    	
        // The base createContents, which would normally load and validate the editors, is
        // replaced, so initialize loads each editor from the store and checkState sets the page's
        // validity here.
        initialize();
        checkState();
        
        Composite buttons = new Composite(fields, SWT.NONE);
        GridLayout buttonsLayout = new GridLayout(2, false);
        buttonsLayout.marginWidth = 0;
        buttonsLayout.marginHeight = 0;
        buttons.setLayout(buttonsLayout);
    	// Spans both grid columns and sits at the bottom right, below the two columns.
    	buttons.setLayoutData(new GridData(SWT.END, SWT.BOTTOM, true, true,
               2, 1));
    	
    	
        Button selectAll = new Button(buttons, SWT.NONE);
        selectAll.setText("Select All");
        selectAll.addSelectionListener(new SelectionAdapter() {
			// Changes only the checkbox widgets; nothing reaches the store until performOk.
			public void widgetSelected(SelectionEvent e) {
				// Same condition as at creation, because these editors are null for other language
				// kinds.
				if (fPluginConfig.getLanguageKind() == LanguageKind.SLN) {
					fShowActions.getChangeControl(column1).setSelection(true);
					fShowComponents.getChangeControl(column1).setSelection(true);
				}
				fShowCoverDefs.getChangeControl(column1).setSelection(true);
				fShowEvents.getChangeControl(column1).setSelection(true);
				fShowExpects.getChangeControl(column1).setSelection(true);
				fShowFields.getChangeControl(column1).setSelection(true);
				fShowMacros.getChangeControl(column1).setSelection(true);
				
				fShowMethods.getChangeControl(column2).setSelection(true);
				fShowMethodTypes.getChangeControl(column2).setSelection(true);
				fShowOnEvent.getChangeControl(column2).setSelection(true);
				fShowStructs.getChangeControl(column2).setSelection(true);
				if (fPluginConfig.getLanguageKind() == LanguageKind.SLN) {
					fShowTokens.getChangeControl(column2).setSelection(true);
				}
				fShowTypes.getChangeControl(column2).setSelection(true);
			}
		});
        
        Button deselectAll = new Button(buttons, SWT.NONE);
        deselectAll.setText("Deselect All");
        deselectAll.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Mirrors Select All, using the same SLN guards.
				if (fPluginConfig.getLanguageKind() == LanguageKind.SLN) {
					fShowActions.getChangeControl(column1).setSelection(false);
					fShowComponents.getChangeControl(column1).setSelection(false);
				}
				fShowCoverDefs.getChangeControl(column1).setSelection(false);
				fShowEvents.getChangeControl(column1).setSelection(false);
				fShowExpects.getChangeControl(column1).setSelection(false);
				fShowFields.getChangeControl(column1).setSelection(false);
				fShowMacros.getChangeControl(column1).setSelection(false);
				
				fShowMethods.getChangeControl(column2).setSelection(false);
				fShowMethodTypes.getChangeControl(column2).setSelection(false);
				fShowOnEvent.getChangeControl(column2).setSelection(false);
				fShowStructs.getChangeControl(column2).setSelection(false);
				if (fPluginConfig.getLanguageKind() == LanguageKind.SLN) {
					fShowTokens.getChangeControl(column2).setSelection(false);
				}
				fShowTypes.getChangeControl(column2).setSelection(false);
			}
		});
    	
    	return composite;
	}

	@Override
	protected void createFieldEditors() {
		
	}

	@Override
    public void init (IWorkbench _workbench) {
    }
	
	@Override
	public boolean performOk()
	{
		// Stays true when nothing changed, so OK then succeeds without storing or reloading
		// anything.
		boolean result = true;
		// Compares each editor's value with the stored one. For non-SLN kinds the && stops
		// evaluation, so the three null SLN-only editors are never read. A single difference, e.g.
		// only Show macros unchecked, triggers the whole save and reload.
		if (fShowCoverDefs.getBooleanValue() != getPreferenceStore().getBoolean("outline.show_coverdefs") ||
			fShowEvents.getBooleanValue() != getPreferenceStore().getBoolean("outline.show_events") ||
			fShowExpects.getBooleanValue() != getPreferenceStore().getBoolean("outline.show_expects") ||
			fShowFields.getBooleanValue() != getPreferenceStore().getBoolean("outline.show_fields") ||
			fShowMacros.getBooleanValue() != getPreferenceStore().getBoolean("outline.show_macros") ||
			fShowMethods.getBooleanValue() != getPreferenceStore().getBoolean("outline.show_methods") ||
			fShowMethodTypes.getBooleanValue() != getPreferenceStore().getBoolean("outline.show_methodtypes") ||
			fShowOnEvent.getBooleanValue() != getPreferenceStore().getBoolean("outline.show_onevent") ||
			fShowTypes.getBooleanValue() != getPreferenceStore().getBoolean("outline.show_types") ||
			fShowStructs.getBooleanValue() != getPreferenceStore().getBoolean("outline.show_structs") ||
			fPluginConfig.getLanguageKind() == LanguageKind.SLN && (
			fShowActions.getBooleanValue() != getPreferenceStore().getBoolean("outline.show_actions") ||
			fShowComponents.getBooleanValue() != getPreferenceStore().getBoolean("outline.show_components") ||
			fShowTokens.getBooleanValue() != getPreferenceStore().getBoolean("outline.show_tokens"))) {
			// Stores every editor's value; its result becomes the return value.
			result = super.performOk();
			

			// Rebuilds this language's outline filter from the values just stored, then reloads
			// the view filters for the last selected project using the current global filtering
			// flag.
			DVTPredefinedGUIFilters.putOutlineFilter(fPluginConfig.getLanguageKind(), getPreferenceStore());
			boolean filtering = GUIFiltersHandler.isFilteringEnabled();
			DVTViewManager.loadFilters(DVTPlugin.getSelectionManager().getLastSelectedProject(), filtering);

			// Update the outline settings to indicate preference change
			boolean prev = getPreferenceStore().getBoolean("outline.prefs_changed");
			// Notifies the store's listeners with the previous value and true; this call does not
			// write the key itself.
			getPreferenceStore().firePropertyChangeEvent("outline.prefs_changed", prev, true);
		}
		
		
		
		return result;
	}
        
}
