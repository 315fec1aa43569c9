package ro.evvono.vlogdt.ui.smartcopy.model;

import java.util.List;

import ro.evvono.dvt.ui.smartcopy.SmartCopyUtilsCommon;
import ro.evvono.dvt.ui.smartcopy.model.ISCModuleElement;
import ro.evvono.dvt.ui.smartcopy.model.ISCParameter;
import ro.evvono.dvt.ui.smartcopy.model.ISCVlogPort;
import ro.evvono.vlogdt.ui.smartcopy.SmartCopyMorpher;

/**
 * SmartCopy object for interface
 */
public class SCInterface extends SCDesign implements ISCModuleElement {
  /**
   * Cache for the list of ports.
   * Set during {@link #getPorts()} only if it is the case.
   */
  private List<ISCVlogPort> ports;

  /**
   * Cache for the list of parameters.
   * Set during {@link #getParameters()} only if it is the case.
   */
  private List<ISCParameter> parameters;

  /**
   * The wrapped object must not be null; SCObject checks this. The generic-port placeholder wraps
   * a plain Object, so its lookups may find nothing.
   */
  public SCInterface(final Object object) {
    super(object);
  }

  /********************************************************************
   * ISCModuleElement
   ********************************************************************/

  @Override
  public List<ISCVlogPort> getPorts() {
    try {
      // Lazily cached; a null or failed result is retried on every call.
      if (ports == null) {
        ports = SmartCopyMorpher.getPorts(this.target);
      }
    } catch (final Exception e) {
      SmartCopyUtilsCommon.logError(e);
    }

    // Callers never receive null.
    return SmartCopyUtilsCommon.nullToEmptyList(ports);
  }

  @Override
  public List<ISCParameter> getParameters() {
    try {
      if (parameters == null) {
        parameters = SmartCopyMorpher.getParameters(this.target);
      }
    } catch (final Exception e) {
      SmartCopyUtilsCommon.logError(e);
    }

    return SmartCopyUtilsCommon.nullToEmptyList(parameters);
  }

  @Override
  public boolean hasPorts() {
    // fills the cache
    getPorts();
    // Checks the cache field itself, so this is false when the lookup failed or returned nothing.
    return SmartCopyUtilsCommon.isNonEmptyList(ports);
  }

  @Override
  public boolean hasParameters() {
    // Calling the getter first fills the cache that the check below reads.
    getParameters();
    return SmartCopyUtilsCommon.isNonEmptyList(parameters);
  }

}
