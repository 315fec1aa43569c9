package ro.evvono.dvt.ui.preferences.theme;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import ro.evvono.dvt.ui.preferences.OverlayPreferenceStore;

/**
 * A language's part of the color theme preview: a sample of the language highlighted with the
 * theme's colors, and the preference stores the theme writes its colors into.
 */
public interface IThemePreviewContributor {

	Control createLanguagePreviewer(Composite parent);

	String getLanguage();

	/**
	 * The overlay store and the plugin store are the stores the theme writes the language's colors
	 * into.
	 */
	OverlayPreferenceStore getOverlayPreferenceStore();

	IPreferenceStore getPluginPreferenceStore();

	String getPluginId();

	/**
	 * Restores the highlighting of the language's editors after a preview was not applied.
	 */
	void cancelPreview();

	/**
	 * Where the language's preview stands among those of the other languages.
	 */
	Integer getPreviewOrderId();

	void updateBackground(Color color);

	Control getPreviewControl();
}
