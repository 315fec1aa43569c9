package ro.evvono.vlogdt.ui.smartcopy.model;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.smartcopy.SmartCopyUtilsCommon;
import ro.evvono.dvt.ui.smartcopy.model.ISCPortData;
import ro.evvono.dvt.ui.smartcopy.model.SCAbstractObject;
import ro.evvono.vlogdt.ui.smartcopy.SmartCopyMorpher;

/**
 * SmartCopy object to get port data
 * 
 */
public class SCPortData extends SCAbstractObject implements ISCPortData {
  /**
   * Cache for type value
   * Set during {@link #getType()} only if it is the case.
   */
  public String type;

  /**
   * Cache for nettype value
   * Set during {@link #getNetType()} only if it is the case.
   */
  public String nettype;

  /**
   * Cache for packedDimension value
   * Set during {@link #getPackedDimension()} only if it is the case.
   */
  public String packedDimension;

  /**
   * Cache for unpackedDimension value
   * Set during {@link #getUnpackedDimension()} only if it is the case.
   */
  public String unpackedDimension;

  /**
   * Cache for sign value
   * Set during {@link #getSign()} only if it is the case.
   */
  public String sign;

  /********************************************************************
   * Public
   ********************************************************************/

  public SCPortData(final Object object) {
    // A null object is rejected here, so the getters can always pass it to the morpher.
    SmartCopyUtilsCommon.checkNotNull(object);
    this.object = object;
  }

  /********************************************************************
   * ISCPortData
   ********************************************************************/

  @Override
  public String getType() {
    try {
      if (type == null) {
        // Unlike the other model classes, failures here are only logged, not passed to
        // handleException, and the lookup is retried on the next call.
        type = SmartCopyMorpher.getDataTypeName(this.object);
      }
    } catch (final Exception e) {
      DVTLogger.INSTANCE.logError(e);
    }
    // Templates never receive null, even after a failed lookup.
    return SmartCopyUtilsCommon.toSafeString(type);
  }

  @Override
  public String getNetType() {
    try {
      if (nettype == null) {
        // Only a non-null result is cached; a null or failed one is fetched again on each call.
        nettype = SmartCopyMorpher.getNetType(this.object);
      }
    } catch (final Exception e) {
      DVTLogger.INSTANCE.logError(e);
    }
    return SmartCopyUtilsCommon.toSafeString(nettype);
  }

  @Override
  public String getPackedDimension() {
    try {
      if (packedDimension == null) {
        // Cached lazily; a failure is logged, and the field stays null so the lookup is tried
        // again.
        packedDimension = SmartCopyMorpher.getPackedDimension(this.object);
      }
    } catch (final Exception e) {
      DVTLogger.INSTANCE.logError(e);
    }
    return SmartCopyUtilsCommon.toSafeString(packedDimension);
  }

  @Override
  public String getUnpackedDimension() {
    try {
      if (unpackedDimension == null) {
        // Cached lazily; a failure is logged, and the field stays null so the lookup is tried
        // again.
        unpackedDimension = SmartCopyMorpher.getUnpackedDimension(this.object);
      }
    } catch (final Exception e) {
      DVTLogger.INSTANCE.logError(e);
    }
    return SmartCopyUtilsCommon.toSafeString(unpackedDimension);
  }

  @Override
  public String getSign() {
    try {
      if (sign == null) {
        // Cached lazily; a failure is logged, and the field stays null so the lookup is tried
        // again.
        sign = SmartCopyMorpher.getSignString(this.object);
      }
    } catch (final Exception e) {
      DVTLogger.INSTANCE.logError(e);
    }
    return SmartCopyUtilsCommon.toSafeString(sign);
  }

  @Override
  public boolean hasPackedDimension() {
    // Calling the getter first fills the public field that hasText reads; a failed lookup leaves
    // it null, which counts as absent.
    getPackedDimension();
    return SmartCopyUtilsCommon.hasText(packedDimension);
  }

  @Override
  public boolean hasUnpackedDimension() {
    // Calling the getter first fills the field that hasText reads.
    getUnpackedDimension();
    return SmartCopyUtilsCommon.hasText(unpackedDimension);
  }

  @Override
  public boolean hasSign() {
    // Calling the getter first fills the field that hasText reads.
    getSign();
    return SmartCopyUtilsCommon.hasText(sign);
  }
}
