/*
 * Plugs E support into the call hierarchy view: it names the E language, supplies the E plugin
 * configuration from EPluginConfig.getInstance() and tells which tree children it can handle.
 */
package ro.evvono.edt.model.reflection.views;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.reflection.views.AbstractECallHierarchyViewContributor;
import ro.evvono.edt.base.model.reflection.views.AbstractRfTreeElementWrapper;
import ro.evvono.edt.base.model.reflection.views.RfTreeElementWrapper;
import ro.evvono.edt.core.EPluginConfig;

/** The E specific call hierarchy view contributor.
 * 
 */
public class ECallHierarchyViewContributor extends AbstractECallHierarchyViewContributor {

	@Override
	public LanguageKind getLanguageKind() {
		return LanguageKind.E;

	}

	@Override
	public IEPluginConfig getPluginConfig() {
		return EPluginConfig.getInstance();
	}

	@Override
	public boolean adaptsTo(Object child) {
		// Either wrapper type is accepted, subclasses included; any other object gives false, and
		// so does null, because instanceof is false for null.
		if ((child instanceof RfTreeElementWrapper) || (child instanceof AbstractRfTreeElementWrapper)) {
			//can work with just this types
			return true;
		}
		return false;

	}
	
	@Override
	public void applyCalleeFilters(IDVTElementWrapper child) {
		
	}
	@Override
	public void applyCallerFilters(IDVTElementWrapper child) {
		
	}
}
