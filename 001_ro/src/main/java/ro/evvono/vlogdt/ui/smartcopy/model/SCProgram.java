package ro.evvono.vlogdt.ui.smartcopy.model;

import java.util.List;

import ro.evvono.dvt.ui.smartcopy.SmartCopyUtilsCommon;
import ro.evvono.dvt.ui.smartcopy.model.ISCModuleElement;
import ro.evvono.dvt.ui.smartcopy.model.ISCParameter;
import ro.evvono.dvt.ui.smartcopy.model.ISCVlogPort;
import ro.evvono.vlogdt.ui.smartcopy.SmartCopyMorpher;

/**
 * SmartCopy object for program
 */
public class SCProgram extends SCDesign implements ISCModuleElement {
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
  public SCProgram(final Object object) {
    super(object);
  }

  /********************************************************************
   * ISCModuleElement
   ********************************************************************/

  @Override
  public List<ISCVlogPort> getPorts() {
    try {
      if (ports == null) {
        // Lazily cached; a null or failed result means a new lookup on the next call.
        ports = SmartCopyMorpher.getPorts(this.target);
      }
    } catch (final Exception e) {
      SmartCopyUtilsCommon.logError(e);
    }

    // Callers never receive null; a missing list comes back as a safe list.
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
    // Reads the raw cache field, so a failed lookup counts as no ports.
    return SmartCopyUtilsCommon.isNonEmptyList(ports);
  }

  @Override
  public boolean hasParameters() {
    getParameters();
    // The getter call above fills the cache this check reads.
    return SmartCopyUtilsCommon.isNonEmptyList(parameters);
  }

}
