package ro.evvono.edt.base.model.reflection;

import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.edt.base.model.reflection.ascomputed.ClassEncap;
import ro.evvono.edt.base.model.reflection.predefined.RfPredefinedScalar;

/**
 * This class corresponds to the <b>predefined</b> type string.
 */
public class RfStringType extends RfPredefinedScalar {

  public RfStringType(final RfProject dvtproject, final String tstring) {
    // A size of -1 is passed because a string has no fixed bit width, unlike the other predefined
    // scalars.
    super(dvtproject, tstring, -1, "String type");
  }

  /**
   * The java name is the type name prefixed with "__etools_".
   */
  @Override
  public String javaName() {
    // Example: a type named "string" gets the Java name "__etools_string".
    return DVTStringUtil.concat(new Object[]{"__etools_", getName()});
  }

  /**
   * @return always <code>null</code>, no class encap is provided for the string type
   */
  @Override
  public ClassEncap toClassEncap(final RfProject project) {
    return null;
  }

}
