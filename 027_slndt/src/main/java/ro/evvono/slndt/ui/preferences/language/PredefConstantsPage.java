/*
 * Shows the predefined SLN constants as an editable list backed by the plugin preference store.
 * initGUI fills the list from the stored values, performDefaults replaces the items with the
 * defaults, and performOk writes the current items back and saves.
 */
package ro.evvono.slndt.ui.preferences.language;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;

import ro.evvono.dvt.ui.preferences.language.ListPreferencePage;
import ro.evvono.edt.base.ui.preferences.PrefConst;
import ro.evvono.slndt.core.SLNDTPlugin;

public class PredefConstantsPage extends ListPreferencePage {
	
	public void init(IWorkbench workbench) {
		setPreferenceStore(SLNDTPlugin.getInstance().getPreferenceStore());
	}
	
	protected void initGUI() {
		keywordList.setItems(PrefConst.getConstants(SLNDTPlugin.getInstance()));
	}
	
	protected Control createContents(Composite parent) {
		return super.createContents(parent);
	}
	
	protected void performDefaults() {
		// Only the list widget changes; the defaults reach the store when performOk runs.
		keywordList.setItems(PrefConst.getDefaultConstants(SLNDTPlugin.getInstance()));
	}
	
	public boolean performOk() {
		PrefConst.setConstants(SLNDTPlugin.getInstance(), keywordList.getItems());
		SLNDTPlugin.getInstance().savePreferences();
		// Always returns true, letting the dialog close.
		return true;
	}
}
