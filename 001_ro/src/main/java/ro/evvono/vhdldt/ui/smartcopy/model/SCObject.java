/*
 * Base smart-copy wrapper that holds a non-null target element and resolves its name on first use
 * through SmartCopyMorpher.nameOf. The name is cached in name once found. A failed lookup is
 * logged and the getter returns an empty string.
 */
package ro.evvono.vhdldt.ui.smartcopy.model;

import ro.evvono.dvt.ui.smartcopy.SmartCopyUtilsCommon;
import ro.evvono.dvt.ui.smartcopy.model.ISCNameAspect;
import ro.evvono.dvt.ui.smartcopy.model.SCAbstractObject;
import ro.evvono.vhdldt.ui.smartcopy.SmartCopyMorpher;

public class SCObject extends SCAbstractObject implements ISCNameAspect {

  protected String name;
  
	public SCObject(Object object) {
    super();
		// Checking before assigning means no wrapper is ever built with a null target.
		SmartCopyUtilsCommon.validateNoNullArgs(object);
    target = object;
  }

  @Override
  public String getName()
  { 
    try {
      if (name == null) {
        name = SmartCopyMorpher.nameOf(target);
      }
    } catch (Exception ex) {
			SmartCopyUtilsCommon.logError(ex);
    }

    return SmartCopyUtilsCommon.emptyIfNull(name);
  }

  @Override
  public boolean hasName()
  { 
    // The getter is called for its side effect of filling the name cache.
    getName();
    return SmartCopyUtilsCommon.isNonEmptyString(name);
  }
}
