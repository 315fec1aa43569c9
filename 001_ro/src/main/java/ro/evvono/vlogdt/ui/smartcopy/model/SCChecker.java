package ro.evvono.vlogdt.ui.smartcopy.model;

import java.util.List;

import ro.evvono.dvt.ui.smartcopy.SmartCopyUtilsCommon;
import ro.evvono.dvt.ui.smartcopy.model.ISCModuleElement;
import ro.evvono.dvt.ui.smartcopy.model.ISCParameter;
import ro.evvono.dvt.ui.smartcopy.model.ISCVlogPort;
import ro.evvono.vlogdt.ui.smartcopy.SmartCopyMorpher;

/**
 * SmartCopy object for checker
 */
public class SCChecker extends SCDesign implements ISCModuleElement {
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
   * The wrapped object must not be null; SCObject checks this.
   */
  public SCChecker(final Object object) {
    super(object);
  }

  /********************************************************************
   * ISCModuleElement
   ********************************************************************/

  @Override
  public List<ISCVlogPort> getPorts() {
    // The cache is filled only on the first successful lookup; if it fails or yields null, the
    // lookup is tried again on the next call.
    try {
      if (ports == null) {
        ports = SmartCopyMorpher.getPorts(this.target);
      }
    } catch (final Exception e) {
      SmartCopyUtilsCommon.logError(e);
    }

    // Callers never receive null; a missing or failed lookup comes back as a safe list.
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
    // Reads the cache field directly rather than the safe list, so a failed lookup reports no
    // ports.
    return SmartCopyUtilsCommon.isNonEmptyList(ports);
  }

  @Override
  public boolean hasParameters() {
    getParameters();
    // Calling the getter first fills the cache; without it, this would report false until
    // getParameters had run.
    return SmartCopyUtilsCommon.isNonEmptyList(parameters);
  }

}
