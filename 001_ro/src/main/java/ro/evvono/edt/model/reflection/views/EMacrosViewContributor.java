package ro.evvono.edt.model.reflection.views;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ui.views.DVTTreeElementWrapper;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.reflection.RfNamedElement;
import ro.evvono.edt.base.model.reflection.views.AbstractEMacrosViewContributor;
import ro.evvono.edt.base.model.reflection.views.ELanguageElement;
import ro.evvono.edt.core.EPluginConfig;

/** The E specific macros view contributor.
 * 
 * @see AbstractEMacrosViewContributor
 * 
 */
public class EMacrosViewContributor extends AbstractEMacrosViewContributor {

	/**
	 * the implementation of the DVT API to expose this feature for E contents
	 */
	@Override
	public LanguageKind getLanguageKind() {
		return LanguageKind.E;

	}

	/**
	 * @return the plugin config that must be applied
	 */
	@Override
	public IEPluginConfig getPluginConfig() {
		return EPluginConfig.getInstance();
	}

	/**
	 * Define a set of classes that this kind of element adapts to
	 */
	@Override
	public boolean adaptsTo(Object child) {

		// Named elements are accepted directly, language elements as they are, and tree wrappers
		// only when the element they wrap is a named element.
		if(child instanceof RfNamedElement)  {
			return true;
		} else if(child instanceof ELanguageElement) {
			return true;
		} else if((child instanceof DVTTreeElementWrapper) &&
				(((DVTTreeElementWrapper) child).getRfElement() instanceof RfNamedElement)) {
			return true;
		}

		// Anything else, including null or a wrapper around a non-named element, is rejected.
		return false;
	}



}
