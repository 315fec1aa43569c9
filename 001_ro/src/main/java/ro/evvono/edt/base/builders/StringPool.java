package ro.evvono.edt.base.builders;

import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.etools.eparser.IStringPool;

/**
 * A string pool that interns strings through DVTStringUtil.
 */
public class StringPool implements IStringPool {

  /**
   * Interning is delegated, so parser strings share one pool with the rest of the plugin.
   */
  @Override
  public String intern(String s) {
    return DVTStringUtil.intern(s);
  }
}
