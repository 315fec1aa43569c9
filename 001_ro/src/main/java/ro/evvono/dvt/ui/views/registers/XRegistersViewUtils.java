package ro.evvono.dvt.ui.views.registers;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.interpreter.XViewsUtils;
import ro.evvono.dvt.ui.views.DVTViewContributors;
import ro.evvono.dvt.ui.views.lazy.views.registers.IRegistersViewContributor;

/**
 *  Generate contributor for the Registers view.
 */
public interface XRegistersViewUtils {

	/**
	 * Returns the XViews contributor, or the Verilog contributor otherwise.
	 */
	public static IRegistersViewContributor createContributor(boolean xViews) {
		IRegistersViewContributor contributor;
		if (xViews) {
			// The cast fails if the XViews provider does not give a registers view contributor.
			contributor = (IRegistersViewContributor) XViewsUtils.getRegistersContributor();
		} else {
			contributor = DVTViewContributors.getInstance().findContributorByLanguage(LanguageKind.VLOG, IRegistersViewContributor.class);
		}
		return contributor;
	}
}
