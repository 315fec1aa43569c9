package ro.evvono.pssdt.model.reflection.elaboration.coverage;

import ro.evvono.dvt.ui.views.IDVTViewContributor;

/**
 * Contributor that can build the whole coverage view input from one configurator.
 */
public interface ICoverageViewContributor extends IDVTViewContributor {
	
	/**
	 * Creates the input for the coverage view
	 * @param inputSourceConfigurator
	 * @return the coverage view input
	 */
	public CoverageViewInput getInput(CoverageViewInputConfigurator inputSourceConfigurator);
}
