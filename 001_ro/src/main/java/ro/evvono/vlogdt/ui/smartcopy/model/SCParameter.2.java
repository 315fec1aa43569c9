/*
 * Parameter model object that reads the initial value lazily through SmartCopyMorpher and caches
 * it. It asks whether the parameter is local each time isLocal is called.
 */
package ro.evvono.vlogdt.ui.smartcopy.model;

import ro.evvono.dvt.ui.smartcopy.SmartCopyUtilsCommon;
import ro.evvono.dvt.ui.smartcopy.model.ISCParameter;
import ro.evvono.vlogdt.ui.smartcopy.SmartCopyMorpher;

/**
 * SmartCopy object for parameter
 */
public class SCParameter extends SCObject implements ISCParameter {
  /**
   * Cache for initialValue value
   * Set during {@link #getInitialValue()} only if it is the case.
   */
  private String initialValue;

  /********************************************************************
   * Public
   ********************************************************************/

  public SCParameter(final Object object) {
    super(object);
  }

  /********************************************************************
   * ISCParameter
   ********************************************************************/

  @Override
  public String getInitialValue() {
    try {
      if (initialValue == null) {
        // Only a non-null result is cached; a null result or an exception leaves the field null,
        // so the next call asks again.
        initialValue = SmartCopyMorpher.getInitialValue(this.object);
      }
    } catch (final Exception e) {
      SmartCopyUtilsCommon.logError(e);
    }
    return SmartCopyUtilsCommon.toSafeString(initialValue);
  }

  @Override
  public boolean hasInitialValue() {
    // fills the cache
    getInitialValue();
    // Tests the cached field, which getInitialValue has just filled.
    return SmartCopyUtilsCommon.hasText(initialValue);
  }

  @Override
  public boolean isLocal() {
    try {
      // Not cached, so each call queries SmartCopyMorpher again.
      return SmartCopyMorpher.isLocalParameter(this.object);
    } catch (final Exception e) {
      SmartCopyUtilsCommon.logError(e);
    }
    // Reached only after an exception, which is logged and reported as not local.
    return false;
  }
}
