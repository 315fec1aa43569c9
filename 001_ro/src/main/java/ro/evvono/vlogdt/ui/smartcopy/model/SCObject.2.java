/*
 * Base smart-copy wrapper that holds a non-null source object and resolves its name lazily through
 * SmartCopyMorpher. Once a lookup returns non-null, the name is kept in a protected field. A
 * lookup that fails or returns null is logged and tried again on the next call.
 */
package ro.evvono.vlogdt.ui.smartcopy.model;

import ro.evvono.dvt.ui.smartcopy.SmartCopyUtilsCommon;
import ro.evvono.dvt.ui.smartcopy.model.ISCNameAspect;
import ro.evvono.dvt.ui.smartcopy.model.SCAbstractObject;
import ro.evvono.vlogdt.ui.smartcopy.SmartCopyMorpher;

/**
 * SmartCopy base object
 */
public class SCObject extends SCAbstractObject implements ISCNameAspect {
  /**
   * Cache for name value
   * Set during {@link #getName()} only if it is the case.
   */
  protected String name;

  /********************************************************************
   * Public
   ********************************************************************/

  public SCObject(final Object object) {
    // The null check runs before the assignment, so every later lookup has an object to work on.
    SmartCopyUtilsCommon.checkNotNull(object);
    this.object = object;
  }

  /********************************************************************
   * ISCNameAspect
   ********************************************************************/

  @Override
  public String getName() {
    try {
      if (name == null) {
        name = SmartCopyMorpher.getName(this.object);
      }
    } catch (final Exception e) {
      SmartCopyUtilsCommon.logError(e);
    }
    // Templates get a string even when the lookup failed.
    return SmartCopyUtilsCommon.toSafeString(name);
  }

  @Override
  public boolean hasName() {
    // fills the cache
    getName();
    // Tests the field rather than the returned value, after getName has filled it.
    return SmartCopyUtilsCommon.hasText(name);
  }

}
