package ro.evvono.dvt.ui.views.checks;

import ro.evvono.dvt.ui.views.IDVTViewContributor;

/**
 * A language's part in the Checks view (assertions, assumptions, expects, checks).
 */
public interface IChecksViewContributor extends IDVTViewContributor {

	/**
	 * @return the checks view input of the configured source
	 */
	public ChecksViewInput getInput(ChecksViewInputConfigurator inputConfigurator);
}
