/*
 * Describes a port's data type, net type, packed and unpacked dimensions and sign. Each value is
 * fetched from SmartCopyMorpher the first time its getter is called and kept in its field. Getters
 * log any failure and return an empty string instead of null. Each has-method calls its matching
 * getter first, so the field is filled before it is tested. The fields are public, so a non-null
 * value assigned from outside is returned as is and SmartCopyMorpher is never called for it.
 */
package ro.evvono.vlogdt.ui.smartcopy.model;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.smartcopy.SmartCopyUtilsCommon;
import ro.evvono.dvt.ui.smartcopy.model.ISCPortData;
import ro.evvono.dvt.ui.smartcopy.model.SCAbstractObject;
import ro.evvono.vlogdt.ui.smartcopy.SmartCopyMorpher;

public class SCPortData extends SCAbstractObject implements ISCPortData
{
  /**
   * Each field stays null until its getter fills it, and null means the value has not been looked
   * up yet.
   */
  public String type;
  public String nettype;
  public String packedDimension;
  public String unpackedDimension;
  public String sign;

  public SCPortData(Object target)
  {
    SmartCopyUtilsCommon.validateNoNullArgs(target);
    this.target = target;
  }

  @Override
  public String getType()
  {
    try
    {
      // A lookup that throws or returns null leaves the field null. For example, after one failure
      // getType returns an empty string and queries again on the next call.
      if (type == null)
      {
        type = SmartCopyMorpher.getDataTypeName(target);
      }
    }
    catch(Exception exc)
    {
      DVTLogger.INSTANCE.logError(exc);
    }
    return SmartCopyUtilsCommon.emptyIfNull(type);
  }

  @Override
  public String getNetType()
  {
    try
    {
      if (nettype == null)
      {
        nettype = SmartCopyMorpher.getNetType2(target);
      }
    }
    catch(Exception exc)
    {
      DVTLogger.INSTANCE.logError(exc);
    }
    return SmartCopyUtilsCommon.emptyIfNull(nettype);
  }

  @Override
  public String getPackedDimension()
  {
    try
    {
      if (packedDimension == null)
      {
        packedDimension = SmartCopyMorpher.getPackedDimension2(target);
      }
    }
    catch(Exception exc)
    {
      DVTLogger.INSTANCE.logError(exc);
    }
    return SmartCopyUtilsCommon.emptyIfNull(packedDimension);
  }

  @Override
  public String getUnpackedDimension()
  {
    try
    {
      if (unpackedDimension == null)
      {
        unpackedDimension = SmartCopyMorpher.getUnpackedDimension2(target);
      }
    }
    catch(Exception exc)
    {
      DVTLogger.INSTANCE.logError(exc);
    }
    return SmartCopyUtilsCommon.emptyIfNull(unpackedDimension);
  }

  @Override
  public String getSign()
  {
    try
    {
      if (sign == null)
      {
        sign = SmartCopyMorpher.getSign2(target);
      }
    }
    catch(Exception exc)
    {
      DVTLogger.INSTANCE.logError(exc);
    }
    return SmartCopyUtilsCommon.emptyIfNull(sign);
  }

  @Override
  public boolean hasPackedDimension()
  {
    getPackedDimension();
    return SmartCopyUtilsCommon.isNonEmptyString(packedDimension);
  }

  @Override
  public boolean hasUnpackedDimension()
  {
    getUnpackedDimension();
    return SmartCopyUtilsCommon.isNonEmptyString(unpackedDimension);
  }

  @Override
  public boolean hasSign()
  {
    getSign();
    return SmartCopyUtilsCommon.isNonEmptyString(sign);
  }
}
