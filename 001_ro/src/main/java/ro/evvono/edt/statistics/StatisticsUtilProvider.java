/*
 * Supplies the statistics base class with the e-language plugin configuration, a fixed title
 * string and the heading text for the statistics it shows.
 */
package ro.evvono.edt.statistics;

import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.statistics.AbstractStatisticsUtilProvider;
import ro.evvono.edt.core.EPluginConfig;

public class StatisticsUtilProvider extends AbstractStatisticsUtilProvider {

	@Override
	public String getTitle() {
		return "ro.evvono.edt.enature";
	}

	@Override
	public IEPluginConfig getPluginConfig() {
		return EPluginConfig.getInstance();
	}

	@Override
	protected String getHeading() {
		return "e Language statistics";
	}

}
