/*
 * Edits the list of VHDL keywords in the inherited keywordList. initGUI loads it from PrefConst,
 * performDefaults replaces it with PrefConst's defaults, and performOk stores it through PrefConst
 * and saves the VHDL plugin preferences. Both performDefaults and performOk call
 * DVTHlUtils.fireHighlightReset.
 */
package ro.evvono.vhdldt.ui.preferences.language;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;

import ro.evvono.dvt.ui.editor.highlight.DVTHlUtils;
import ro.evvono.dvt.ui.preferences.language.ListPreferencePage;
import ro.evvono.vhdldt.core.VhdlPlugin;
import ro.evvono.vhdldt.ui.preferences.PrefConst;

/**
 * Manages the preference page to change the VHDL keywords.
 * 
 */
public class VhdlKeywordsPreferencePage extends
        ListPreferencePage {

	public VhdlKeywordsPreferencePage()
	{
		super();
	}

	/**
	 * Sets the VHDL plugin's store when the workbench initializes the page.
	 */
	public void init(IWorkbench workbench) {
		setPreferenceStore(VhdlPlugin.getInstance().getPreferenceStore());	
	}

	protected void initGUI()
	{
		keywordList.setItems(PrefConst.getKeywords());
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.preference.PreferencePage#performDefaults()
	 */
	protected void performDefaults()
	{
		keywordList.setItems(PrefConst.getDefaultKeywords());
		// Fires the reset even though the default list is shown but not yet stored.
		DVTHlUtils.fireHighlightReset();
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.preference.IPreferencePage#performOk()
	 */
	public boolean performOk()
	{
		PrefConst.setKeywords(keywordList.getItems());
		VhdlPlugin.getInstance().savePluginPreferences();
		// Fired only after the keywords are set and the preferences saved, so it comes after the
		// new list is stored.
		DVTHlUtils.fireHighlightReset();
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
