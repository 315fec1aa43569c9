/*
 * Shows the SLN scalar types as an editable list backed by the plugin preference store. initGUI
 * loads the stored types, performDefaults fills the list with the default types, and performOk
 * writes the current items back and saves the preferences.
 */
package ro.evvono.slndt.ui.preferences.language;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;

import ro.evvono.dvt.ui.preferences.language.ListPreferencePage;
import ro.evvono.edt.base.ui.preferences.PrefConst;
import ro.evvono.slndt.core.SLNDTPlugin;

public class ScalarTypePage extends ListPreferencePage {
	
	public void init(IWorkbench workbench) {
		setPreferenceStore(SLNDTPlugin.getInstance().getPreferenceStore());
	}
	
	protected Control createContents(Composite parent) {
		
		return super.createContents(parent);
	}
	
	protected void initGUI() {
		keywordList.setItems(PrefConst.getScalarTypes(SLNDTPlugin.getInstance()));
	}
	
	protected void performDefaults() {
		// Only the widget items change; the defaults are stored by performOk.
		keywordList.setItems(PrefConst.getDefaultScalarTypes(SLNDTPlugin.getInstance()));
	}
	
	public boolean performOk() {
		PrefConst.setScalarTypes(SLNDTPlugin.getInstance(), keywordList.getItems());
		SLNDTPlugin.getInstance().savePreferences();
		// Returns true in every case.
		return true;
	}

}
