/*
 * Adds a parameter's initial value to the named wrapper and caches it the same way as the name.
 * The local flag is not cached and is asked for again on each call.
 */
package ro.evvono.vlogdt.ui.smartcopy.model;

import ro.evvono.dvt.ui.smartcopy.SmartCopyUtilsCommon;
import ro.evvono.dvt.ui.smartcopy.model.ISCParameter;
import ro.evvono.vlogdt.ui.smartcopy.SmartCopyMorpher;

/**
 * Class Parameter.
 */
public class SCParameter extends SCObject implements ISCParameter
{
  private String initialValue;

  public SCParameter(Object target)
  {
    super(target);
  }

  @Override
  public String getInitialValue()
  {
    try
    {
      if (initialValue == null)
      {
        // Only a non-null result is kept. A null result is looked up again on the next call.
        initialValue = SmartCopyMorpher.getInitialValue2(target);
      }
    }
    catch (Exception e)
    {
      SmartCopyUtilsCommon.logError(e);
    }
    return SmartCopyUtilsCommon.emptyIfNull(initialValue);
  }

  @Override
  public boolean hasInitialValue()
  {
    getInitialValue();
    return SmartCopyUtilsCommon.isNonEmptyString(initialValue);
  }

  @Override
  public boolean isLocal()
  {
    try
    {
      return SmartCopyMorpher.isLocalParameter2(target);
    }
    catch (Exception e)
    {
      // A failed query is logged and the parameter is then treated as not local.
      SmartCopyUtilsCommon.logError(e);
      return false;
    }
  }
}
