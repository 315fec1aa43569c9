/*
 * Holds only a view identifier string constant and has no behaviour of its own.
 */
package ro.evvono.dvt.ui.views.power.domain;

public class PowerDomainView {

	public static final String VIEW_ID = "ro.evvono.dvt.ui.views.PowerDomainView";

}
