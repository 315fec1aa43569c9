/*
 * Edits the M-SDL keyword list in the same way as the keyphrase page. initGUI loads the stored
 * keywords into the inherited list widget, and performDefaults swaps in the default keywords
 * without storing them. performOk stores the widget items through PrefConst, saves the plugin
 * preferences and resets highlighting.
 */
package ro.evvono.msdldt.ui.preferences.language;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;

import ro.evvono.dvt.ui.editor.highlight.DVTHlUtils;
import ro.evvono.dvt.ui.preferences.language.ListPreferencePage;
import ro.evvono.msdldt.core.MSDLPlugin;
import ro.evvono.msdldt.ui.preferences.PrefConst;

public class MSDLKeywordsPreferencePage extends ListPreferencePage {

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
	 */
	public void init(IWorkbench workbench) {
		setPreferenceStore(MSDLPlugin.getInstance().getPreferenceStore());
	}

	protected void initGUI() {
		keywordList.setItems(PrefConst.getMSDLKeywords());
	}

	protected void performDefaults() {
		// Only the widget changes here; the stored keywords stay as they were until performOk.
		keywordList.setItems(PrefConst.getDefaultMSDLKeywords());
		DVTHlUtils.fireHighlightReset();
	}

	@Override
	public boolean performOk() {
		// The keywords are stored and saved before the highlight reset, so the reset follows the
		// updated keywords.
		PrefConst.setMSDLKeywords(keywordList.getItems());
		MSDLPlugin.getInstance().savePreferences();
		DVTHlUtils.fireHighlightReset();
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
