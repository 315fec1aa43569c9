/*
 * Concrete ports view whose build, clean-build and filter callbacks do nothing and whose wrapper
 * factory returns null. Its only working behaviour is the default matcher, which is built from the
 * pattern "*".
 */
package ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy;

import ro.evvono.dvt.ui.views.BuildEvents;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.utils.StringMatcher;

public class VerificationHierarchyPortsView extends
		VerificationHierarchyPortsViewCommon {

	public VerificationHierarchyPortsView(VerificationHierarchyView view) {
		super(view);
	}

	@Override
	public void onBuildEvent(BuildEvents event) {

	}

	@Override
	public void onCleanBuild() {
	}

	@Override
	public void setFilter(String s) {
	}

	@Override
	protected StringMatcher createDefaultMatcher() {
		return new StringMatcher("*", true, false);
	}

	@Override
	protected IDVTElementWrapper createElementWrapper(String memberPath) {
		return null;
	}

}
