package ro.evvono.slndt.ui.search;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.widgets.Composite;

import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.ui.search.AbstractTextSearchPage;
import ro.evvono.slndt.core.SLNDTPlugin;
import ro.evvono.slndt.core.SLNPluginConfig;

/**
 * Implementation of the search page for the SLN plugin
 * 
 */
public class TextSearchPage extends AbstractTextSearchPage {

	/**
	 * The page id definition
	 */
	private final static String PAGE_NAME = "ro.evvono.slndt.eSearchPage";

	/**
	 * Help Id definition for the search page
	 */
	private static final String TEXT_SEARCH_PAGE = "ro.evvono.slndt.help.search";

	@Override
	public void createControl(Composite parent) {
		// Only the parent behavior is kept; any extra controls would go after this call.
		super.createControl(parent);
	}

	@Override
	public IDialogSettings getDialogSettings() {
		// Settings live under their own section in the plug-in's dialog settings. The section is
		// created on first use, so the result is never null.
		IDialogSettings settings = SLNDTPlugin.getInstance().getDialogSettings();
		IDialogSettings ourSettings = settings.getSection(PAGE_NAME);
		if (ourSettings == null) {
			ourSettings = settings.addNewSection(PAGE_NAME);
		}

		return ourSettings;
	}

	/**
	 *
	 * @return the {@link SLNPluginConfig} instance specific for this plug-in
	 */
	@Override
	public IEPluginConfig getPluginConfig() {
		return SLNPluginConfig.getInstance();
	}

	/**
	 * @return the help id for this plug-in
	 */
	public String getTextSearhPageHelp() {
		return TEXT_SEARCH_PAGE;
	}
}
