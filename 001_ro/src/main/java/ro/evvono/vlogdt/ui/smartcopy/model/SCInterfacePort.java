package ro.evvono.vlogdt.ui.smartcopy.model;

import ro.evvono.dvt.ui.smartcopy.SmartCopyUtilsCommon;
import ro.evvono.dvt.ui.smartcopy.model.ISCModuleElement;
import ro.evvono.dvt.ui.smartcopy.model.ISCPortData;
import ro.evvono.dvt.ui.smartcopy.model.ISCVlogPort;
import ro.evvono.vlogdt.ui.smartcopy.SmartCopyMorpher;

/**
 * SmartCopy object for port declared in interface.
 */
public class SCInterfacePort extends SCObject implements ISCVlogPort {
  /**
   * Cache for interface value
   * Set during {@link #getInterface()} only if it is the case.
   */
  private ISCModuleElement moduleInterface;

  /**
   * Interface used when port is a generic interface.
   */
  private static final SCInterface genericInterface = new SCInterface(new Object());

  /********************************************************************
   * Public
   ********************************************************************/

  public SCInterfacePort(final Object object) {
    // The wrapped object must not be null; SCObject checks this.
    super(object);
  }

  /********************************************************************
   * ISCVlogPort
   ********************************************************************/

  @Override
  public String getDirection() {
    // interface ports have no direction
    return "";
  }

  @Override
  public ISCPortData getData() {
    // Interface ports carry no data, so a fresh empty placeholder is returned on each call.
    return new SCPortData(new Object());
  }

  @Override
  public boolean isInterfacePort() {
    return true;
  }

  @Override
  public boolean isGenericInterfacePort() {
    // Identity comparison with the shared static placeholder; this works only because getInterface
    // returns that exact instance when no interface is found.
    if (this.getInterface() == SCInterfacePort.genericInterface) {
      return true;
    }
    return false;
  }

  @Override
  public ISCModuleElement getInterface() {
    try {
      if (moduleInterface == null) {
        // If the lookup returns null, it is repeated on every call, and the port keeps reporting
        // itself as generic.
        moduleInterface = SmartCopyMorpher.getInterfaceElement(this.target);
      }
    } catch (final Exception e) {
      SmartCopyUtilsCommon.logError(e);
    }
    // generic interface ports are represented by an empty interface
    return (moduleInterface == null) ? SCInterfacePort.genericInterface : moduleInterface;
  }
}
