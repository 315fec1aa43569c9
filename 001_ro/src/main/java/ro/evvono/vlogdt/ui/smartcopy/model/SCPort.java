/*
 * Wraps a port target and caches its direction and data descriptor from SmartCopyMorpher after the
 * first successful lookup. It always reports itself as a plain port, never an interface port.
 */
package ro.evvono.vlogdt.ui.smartcopy.model;

import ro.evvono.dvt.ui.smartcopy.SmartCopyUtilsCommon;
import ro.evvono.dvt.ui.smartcopy.model.ISCModuleElement;
import ro.evvono.dvt.ui.smartcopy.model.ISCPortData;
import ro.evvono.dvt.ui.smartcopy.model.ISCVlogPort;
import ro.evvono.vlogdt.ui.smartcopy.SmartCopyMorpher;

/**
 * Class Port.
 *
 */
public class SCPort extends SCObject implements ISCVlogPort
{
  private String direction;

  private ISCPortData data;

  public SCPort(Object target)
  {
    super(target);
  }

  @Override
  public String getDirection()
  {
    try
    {
      if (direction == null)
      {
        direction = SmartCopyMorpher.getDirection(target);
      }
    }
    catch (Exception e)
    {
      SmartCopyUtilsCommon.logError(e);
    }
    return SmartCopyUtilsCommon.emptyIfNull(direction);
  }

  @Override
  public ISCPortData getData()
  {
    try
    {
      if (data == null)
      {
        data = SmartCopyMorpher.createPortData(target);
      }
    }
    catch(Exception e)
    {
      SmartCopyUtilsCommon.logError(e);
    }
    // If creating the data threw an error or gave null, a new placeholder wrapping a bare Object
    // is returned. Nothing is cached in that case, so the next call tries the lookup again.
    return data == null ? new SCPortData(new Object()) : data;
  }

  @Override
  public boolean isInterfacePort()
  {
    return false;
  }

  @Override
  public boolean isGenericInterfacePort()
  {
    return false;
  }

  @Override
  public ISCModuleElement getInterface()
  {
    // A new placeholder interface around a bare Object is returned on every call, to match the two
    // interface checks above that always return false.
    return new SCInterface(new Object());
  }
}
