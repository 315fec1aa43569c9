/*
 * Wraps a target object and gets its name from SmartCopyMorpher the first time it is asked for,
 * then keeps it in a field. A failed lookup is logged and reported as an empty name.
 */
package ro.evvono.vlogdt.ui.smartcopy.model;

import ro.evvono.dvt.ui.smartcopy.SmartCopyUtilsCommon;
import ro.evvono.dvt.ui.smartcopy.model.ISCNameAspect;
import ro.evvono.dvt.ui.smartcopy.model.SCAbstractObject;
import ro.evvono.vlogdt.ui.smartcopy.SmartCopyMorpher;

/**
 * Class Object.
 */
public class SCObject extends SCAbstractObject implements ISCNameAspect
{
  protected String name;

  public SCObject(Object target)
  {
    SmartCopyUtilsCommon.validateNoNullArgs(target);
    this.target = target;
  }

  @Override
  public String getName()
  {
    try
    {
      if (name == null)
      {
        name = SmartCopyMorpher.getName(target);
      }
    }
    catch (Exception e)
    {
      SmartCopyUtilsCommon.logError(e);
    }
    return SmartCopyUtilsCommon.emptyIfNull(name);
  }

  @Override
  public boolean hasName()
  {
    // Runs the lookup first so that name is filled before the test. A null or failed lookup leaves
    // it null, which counts as having no name.
    getName();
    return SmartCopyUtilsCommon.isNonEmptyString(name);
  }
}
