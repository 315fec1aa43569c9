/*
 * Edits the list of VHDL attribute names in the inherited keywordList. initGUI fills it from
 * PrefConst's current attributes, performDefaults refills it from PrefConst's defaults, and
 * performOk writes it back through PrefConst and saves the VHDL plugin preferences.
 */
package ro.evvono.vhdldt.ui.preferences.language;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;

import ro.evvono.dvt.ui.preferences.language.ListPreferencePage;
import ro.evvono.vhdldt.core.VhdlPlugin;
import ro.evvono.vhdldt.ui.preferences.PrefConst;

/**
 * Manages the preference page for the VHDL attributes.
 * 
 */
public class VhdlAttributesPreferencePage extends
		ListPreferencePage {

	public VhdlAttributesPreferencePage()
	{
		super();
	}

	/**
	 * Binds the page to the VHDL plugin's preference store when the workbench initializes it.
	 */
	public void init(IWorkbench workbench) {
		setPreferenceStore(VhdlPlugin.getInstance().getPreferenceStore());	
	}

	protected void initGUI()
	{
		keywordList.setItems(PrefConst.getAttributes());
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.preference.PreferencePage#performDefaults()
	 */
	protected void performDefaults()
	{
		// Changes only the visible list; nothing is stored until performOk.
		keywordList.setItems(PrefConst.getDefaultAttributes());
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.preference.IPreferencePage#performOk()
	 */
	public boolean performOk()
	{
		PrefConst.setAttributes(keywordList.getItems());
		VhdlPlugin.getInstance().savePluginPreferences();
		// Always returns true, so OK is never refused.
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
