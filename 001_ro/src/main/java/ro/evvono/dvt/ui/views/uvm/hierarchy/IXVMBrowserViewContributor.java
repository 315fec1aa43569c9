package ro.evvono.dvt.ui.views.uvm.hierarchy;

import ro.evvono.dvt.ui.views.IDVTViewContributor;

/**
 * A language's part in the verification library browser view (components and their members).
 */
public interface IXVMBrowserViewContributor extends IDVTViewContributor {

	/**
	 * @return the components and the members of the selected component, as configured
	 */
	public XVMBrowserViewInput getInput(XVMBrowserViewInputConfigurator inputConfig);
}
