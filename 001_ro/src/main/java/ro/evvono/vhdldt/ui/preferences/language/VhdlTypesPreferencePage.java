/*
 * Edits the list of VHDL type names in the inherited keywordList. initGUI shows PrefConst's
 * current types, performDefaults shows PrefConst's default types, and performOk writes the list
 * back through PrefConst and saves the VHDL plugin preferences.
 */
package ro.evvono.vhdldt.ui.preferences.language;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;

import ro.evvono.dvt.ui.preferences.language.ListPreferencePage;
import ro.evvono.vhdldt.core.VhdlPlugin;
import ro.evvono.vhdldt.ui.preferences.PrefConst;

/**
 * Manages the preference page for the VHDL types.
 * 
 */
public class VhdlTypesPreferencePage extends ListPreferencePage {

	public VhdlTypesPreferencePage()
	{
		super();
	}

	/**
	 * Uses the VHDL plugin's preference store for this page.
	 */
	public void init(IWorkbench workbench) {
		setPreferenceStore(VhdlPlugin.getInstance().getPreferenceStore());	
	}

	protected void initGUI()
	{
		keywordList.setItems(PrefConst.getTypes());
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.preference.PreferencePage#performDefaults()
	 */
	protected void performDefaults()
	{
		// Updates only the list widget; the stored types change when performOk runs.
		keywordList.setItems(PrefConst.getDefaultTypes());
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.preference.IPreferencePage#performOk()
	 */
	public boolean performOk()
	{
		PrefConst.setTypes(keywordList.getItems());
		VhdlPlugin.getInstance().savePluginPreferences();
		// Always returns true, so the dialog may close.
		return true;
	}

    /* (non-Javadoc)
     * @see org.eclipse.jface.preference.PreferencePage#createContents(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected Control createContents(Composite parent)
    {
        return super.createContents(parent);
    }
}
