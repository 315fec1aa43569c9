package ro.evvono.edt.model.reflection.views;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.reflection.views.AbstractETypesViewContributor;
import ro.evvono.edt.base.model.reflection.views.RfTreeElementWrapper;
import ro.evvono.edt.core.EPluginConfig;

/** The E specific types view contributor.
 * 
 */
public class ETypesViewContributor extends AbstractETypesViewContributor {


	/**
	 * The superclass receives the same singleton config that getPluginConfig returns.
	 */
	public ETypesViewContributor() {
		super(EPluginConfig.getInstance());
	}

	/**
	 * the implementation of the DVT API to expose this feature for E contents
	 */
	@Override
	public LanguageKind getLanguageKind() {
		return LanguageKind.E;

	}

	/**
	 * @return the plugin config to use
	 */
	@Override
	public IEPluginConfig getPluginConfig() {
		return EPluginConfig.getInstance();
	}

	/**
	 * Checks if this kind of element adapts to the given object
	 */
	@Override
	public boolean adaptsTo(Object child) {

		// Only RfTreeElementWrapper children are accepted by the types view; null gives false.
		if (child instanceof RfTreeElementWrapper) {
			return true;
		}
		return false;
	}



}
