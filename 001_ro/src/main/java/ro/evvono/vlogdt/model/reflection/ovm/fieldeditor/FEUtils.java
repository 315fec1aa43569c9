/*
 * isEnabled returns false unconditionally; all other behaviour comes from FEUtilsCommon.
 */
package ro.evvono.vlogdt.model.reflection.ovm.fieldeditor;

public class FEUtils extends FEUtilsCommon {
  
  public static boolean isEnabled() {
    return false;
  }

}
