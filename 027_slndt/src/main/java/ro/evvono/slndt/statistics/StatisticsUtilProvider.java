/*
 * Gives the shared statistics provider the SLN pieces it needs: the project nature id, the SLN
 * plugin configuration and the report heading.
 */
package ro.evvono.slndt.statistics;

import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.statistics.AbstractStatisticsUtilProvider;
import ro.evvono.slndt.core.SLNPluginConfig;

public class StatisticsUtilProvider extends AbstractStatisticsUtilProvider {

	@Override
	public String getNature() {
		return "ro.evvono.slndt.slnnature";
	}

	@Override
	public IEPluginConfig getPluginConfig() {
		return SLNPluginConfig.getInstance();
	}

	@Override
	public String heading() {
		return "SLN Language statistics";
	}

}
