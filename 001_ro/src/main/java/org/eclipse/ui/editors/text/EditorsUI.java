package org.eclipse.ui.editors.text;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.ui.texteditor.spelling.SpellingService;

/**
 * The text editors' preferences, held in memory: there is no editors plug-in to keep them, so
 * values and defaults set while the program runs are not saved.
 */
public final class EditorsUI {

	public static final String DEFAULT_TEXT_EDITOR_ID = "org.eclipse.ui.DefaultTextEditor"; //$NON-NLS-1$

	/**
	 * Declared before the spelling service, because static fields initialize in order and the
	 * service is built on this store.
	 */
	private static final IPreferenceStore preferenceStore = new PreferenceStore();

	private static final SpellingService spellingService = new SpellingService(preferenceStore);

	private EditorsUI() {
	}

	public static IPreferenceStore getPreferenceStore() {
		return preferenceStore;
	}

	/**
	 * The spelling service reading its settings from the store above.
	 */
	public static SpellingService getSpellingService() {
		return spellingService;
	}
}
