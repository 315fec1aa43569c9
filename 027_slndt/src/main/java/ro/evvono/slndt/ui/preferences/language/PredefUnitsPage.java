/*
 * Shows the predefined SLN units as an editable list tied to the plugin preference store. initGUI
 * loads the stored units, performDefaults fills the list with the default units, and performOk
 * stores the list items and saves the preferences.
 */
package ro.evvono.slndt.ui.preferences.language;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;

import ro.evvono.dvt.ui.preferences.language.ListPreferencePage;
import ro.evvono.edt.base.ui.preferences.PrefConst;
import ro.evvono.slndt.core.SLNDTPlugin;

public class PredefUnitsPage extends ListPreferencePage {
	
	public void init(IWorkbench workbench) {
		setPreferenceStore(SLNDTPlugin.getInstance().getPreferenceStore());
	}
	
	protected void initGUI() {
		keywordList.setItems(PrefConst.getUnits(SLNDTPlugin.getInstance()));
	}
	
	protected Control createContents(Composite parent) {
		
		return super.createContents(parent);
	}
	
	protected void performDefaults() {
		// Defaults replace the visible items only; nothing is persisted until performOk.
		keywordList.setItems(PrefConst.getDefaultUnits(SLNDTPlugin.getInstance()));
	}
	
	public boolean performOk() {
		PrefConst.setUnits(SLNDTPlugin.getInstance(), keywordList.getItems());
		SLNDTPlugin.getInstance().savePreferences();
		// The result is always true.
		return true;
	}
}
