/*
 * Lets a contributor build the UVM sequence tree view input from a configurator and a reflection
 * element, on top of the common view contributor contract.
 */
package ro.evvono.dvt.ui.views.uvmsequencetree;

import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.ui.views.IDVTViewContributor;

public interface IUVMSequenceTreeViewContributor extends IDVTViewContributor {

  UVMSequenceTreeViewInput getInput(UVMSequenceTreeViewInputConfigurator configurator,
      IRfNamedElementAndScope toRf);

}
