/*
 * Edits the list of M-SDL type names through the inherited list page, using the plugin's
 * preference store. initGUI loads the stored types, performDefaults refills the widget with the
 * defaults, and performOk stores the widget items and saves the plugin preferences. Unlike the
 * keyword and keyphrase pages, neither performDefaults nor performOk fires a highlight reset.
 */
package ro.evvono.msdldt.ui.preferences.language;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;

import ro.evvono.dvt.ui.preferences.language.ListPreferencePage;
import ro.evvono.msdldt.core.MSDLPlugin;
import ro.evvono.msdldt.ui.preferences.PrefConst;

/**
 * Preferences page with M-SDL Types settings
 *
 */
public class MSDLTypesPreferencePage extends ListPreferencePage {

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
	 */
	public void init(IWorkbench workbench) {
		setPreferenceStore(MSDLPlugin.getInstance().getPreferenceStore());
	}

	/**
	 * Initialize list from preferences
	 */
	protected void initGUI() {
		keywordList.setItems(PrefConst.getMSDLTypes());
	}

	/**
	 * Load default values
	 */
	protected void performDefaults() {
		// The defaults are shown but not stored until performOk runs.
		keywordList.setItems(PrefConst.getDefaultMSDLTypes());
	}

	/**
	 * Save values
	 */
	public boolean performOk() {
		// The types are stored through PrefConst first, then persisted with the rest of the plugin
		// preferences.
		PrefConst.setMSDLTypes(keywordList.getItems());
		MSDLPlugin.getInstance().savePreferences();
		return true;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.preference.PreferencePage#createContents(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createContents(Composite parent) {
		return super.createContents(parent);
	}
}
