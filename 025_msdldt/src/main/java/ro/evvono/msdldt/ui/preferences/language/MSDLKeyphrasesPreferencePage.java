/*
 * Edits the M-SDL keyphrase list through the inherited list page, using the plugin's preference
 * store set in init. initGUI fills the list widget from the stored keyphrases. performDefaults
 * only refills the widget with the default list, so the defaults are not stored until performOk.
 * performOk writes the list back, persists the plugin preferences and then triggers a highlight
 * reset.
 */
package ro.evvono.msdldt.ui.preferences.language;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;

import ro.evvono.dvt.ui.editor.highlight.DVTHlUtils;
import ro.evvono.dvt.ui.preferences.language.ListPreferencePage;
import ro.evvono.msdldt.core.MSDLPlugin;
import ro.evvono.msdldt.ui.preferences.PrefConst;

/**
 * Preferences page with Keyphrases settings
 *
 */
public class MSDLKeyphrasesPreferencePage extends ListPreferencePage {

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
	 */
	public void init(IWorkbench workbench) {
		// Binds the page to the plugin's preference store rather than to a page-local store.
		setPreferenceStore(MSDLPlugin.getInstance().getPreferenceStore());
	}

	/**
	 * Initialize list from preferences
	 */
	protected void initGUI() {
		keywordList.setItems(PrefConst.getMSDLKeyphrases());
	}

	/**
	 * Load default values
	 */
	protected void performDefaults() {
		keywordList.setItems(PrefConst.getDefaultMSDLKeyphrases());
		// Highlighting is reset right away, although the default list is only saved if the user
		// then presses OK.
		DVTHlUtils.fireHighlightReset();
	}

	/**
	 * Save the values
	 */
	public boolean performOk() {
		// Order matters here: the list goes into PrefConst before savePreferences persists it, and
		// the highlight reset comes last so that it runs after the new keyphrases are in place.
		PrefConst.setMSDLKeyphrases(keywordList.getItems());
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
