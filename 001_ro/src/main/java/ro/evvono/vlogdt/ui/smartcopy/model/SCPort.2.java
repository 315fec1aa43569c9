package ro.evvono.vlogdt.ui.smartcopy.model;

import ro.evvono.dvt.ui.smartcopy.SmartCopyUtilsCommon;
import ro.evvono.dvt.ui.smartcopy.model.ISCModuleElement;
import ro.evvono.dvt.ui.smartcopy.model.ISCPortData;
import ro.evvono.dvt.ui.smartcopy.model.ISCVlogPort;
import ro.evvono.vlogdt.ui.smartcopy.SmartCopyMorpher;

/**
 * SmartCopy object for Port declared in module.
 */
public class SCPort extends SCObject implements ISCVlogPort {
  /**
   * Cache for direction value
   * Set during {@link #getDirection()} only if it is the case.
   */
  private String direction;

  /**
   * Cache for data value
   * Set during {@link #getData()} only if it is the case.
   */
  private ISCPortData data;

  /********************************************************************
   * Public
   ********************************************************************/

  public SCPort(final Object object) {
    // The wrapped object must not be null; SCObject checks this.
    super(object);
  }

  /********************************************************************
   * ISCVlogPort
   ********************************************************************/

  @Override
  public String getDirection() {
    try {
      if (direction == null) {
        // Cached lazily; a null or failed result means a new lookup on the next call.
        direction = SmartCopyMorpher.getDirection(this.object);
      }
    } catch (final Exception e) {
      SmartCopyUtilsCommon.logError(e);
    }
    return SmartCopyUtilsCommon.toSafeString(direction);
  }

  @Override
  public ISCPortData getData() {
    try {
      if (data == null) {
        // Only a non-null result is cached; otherwise the lookup repeats on every call.
        data = SmartCopyMorpher.getPortData(this.object);
      }
    } catch (final Exception e) {
      SmartCopyUtilsCommon.logError(e);
    }
    // Templates never receive null; a missing lookup gives a new empty placeholder each time.
    return (data == null) ? new SCPortData(new Object()) : data;
  }

  @Override
  public boolean isInterfacePort() {
    return false;
  }

  @Override
  public boolean isGenericInterfacePort() {
    return false;
  }

  @Override
  public ISCModuleElement getInterface() {
    // Module ports have no interface, so a fresh placeholder is returned; it is never the one
    // SCInterfacePort checks for.
    return new SCInterface(new Object());
  }
}
