package ro.evvono.edt.base.ui.search;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.widgets.Composite;

import ro.evvono.edt.base.core.IEPluginConfig;

/**
 * Base of the text search pages of the e-family languages. The program is headless: the page
 * shows nothing; each language gives its plug-in configuration and where its settings live.
 */
public abstract class AbstractTextSearchPage {

	/**
	 * Leaves the parent untouched, so a page has no widgets and only its settings and plug-in
	 * configuration matter.
	 */
	public void createControl(Composite parent) {
		// headless: no controls are created
	}

	/**
	 * The settings section of this page.
	 */
	public abstract IDialogSettings getDialogSettings();

	/**
	 * The configuration of the language this page searches.
	 */
	public abstract IEPluginConfig getPluginConfig();
}
