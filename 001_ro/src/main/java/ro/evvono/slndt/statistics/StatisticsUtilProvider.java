/*
 * Plugs SLN into the shared statistics support: the title is the nature id, the heading is a fixed
 * label and the config is the SLN singleton.
 */
package ro.evvono.slndt.statistics;

import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.statistics.AbstractStatisticsUtilProvider;
import ro.evvono.slndt.core.SLNDTPlugin;
import ro.evvono.slndt.core.SLNPluginConfig;

public class StatisticsUtilProvider extends AbstractStatisticsUtilProvider {

	@Override
	public String getTitle() {
		return SLNDTPlugin.NATURE_ID;
	}

	@Override
	public IEPluginConfig getPluginConfig() {
		return SLNPluginConfig.getInstance();
	}

	@Override
	protected String getHeading() {
		return "SLN Language statistics";
	}
}
