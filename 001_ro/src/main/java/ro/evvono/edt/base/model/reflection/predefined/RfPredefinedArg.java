/*
 * Describes an argument of a predefined method. It carries an optional default value, always
 * reports itself as predefined with a fixed placeholder comment, and counts as equal to another
 * predefined argument when their names and enclosing scope names match.
 */
package ro.evvono.edt.base.model.reflection.predefined;

import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.edt.base.model.reflection.RfArg;
import ro.evvono.edt.base.model.reflection.RfMethod;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.model.reflection.RfStruct;
import ro.evvono.edt.base.model.reflection.WrapperType;

/**
 * Represents predefined method arguments.
 */
public class RfPredefinedArg extends RfArg
{
  /**
   * Null when no default was given; the six-argument constructor also turns an empty string into
   * null, so callers need to test only for null.
   */
  private String defaultValue;
  
  public RfPredefinedArg(RfProject rfProject, String name, WrapperType pType, RfMethod parentRfMethod, RfStruct parentRfStruct) {
    super(rfProject, null, name, pType, parentRfMethod, parentRfStruct);
  }
  
  public RfPredefinedArg(RfProject rfProject, String name, WrapperType pType, RfMethod parentRfMethod, RfStruct parentRfStruct, String defaultValue) {
    this(rfProject, name, pType, parentRfMethod, parentRfStruct);

    this.defaultValue = (null == defaultValue || defaultValue.isEmpty()) ? null : defaultValue;
  }
  
  /**
   * Return a notice about predefined elements.
   */
  @Override
  public String getComment(boolean stripHtml) {
    // The text is constant, so stripHtml has no effect and the italic tags are always returned.
    return "<i>PREDEFINED: </i>[Description not available]";
  }

  @Override
  public boolean isPredefined() {
    return true;
  }
  
  public String getDefaultValue() {
    return defaultValue;
  }

  @Override
  public void deepClean() {
    // Any Throwable from compactLayers is logged and swallowed, so cleanup never passes an error
    // to its caller.
    try {
      compactLayers();
    } catch (Throwable e) {
      DVTLogger.INSTANCE.logError(e);
    }
  }
  
  @Override
  public boolean checkEquals(Object object) {
    // An object that is not a predefined argument goes to the parent check. Differing names or a
    // null own name give false, and matching names inside scopes with equal names give true;
    // otherwise the parent decides. For example, two arguments x in methods both named foo are
    // equal.
    if (!(object instanceof RfPredefinedArg))
      return super.checkEquals(object);

    RfPredefinedArg otherElement = (RfPredefinedArg) object;

    if (getName() != null && !getName().equals(otherElement.getName()))
      return false;
    else if (getName() == null)
      return false;

    IRfScopeElement withinMethodThis = this.getEnclosingScope();
    IRfScopeElement withinMethodOther = otherElement.getEnclosingScope();

    if (null!= withinMethodThis && null!= withinMethodOther && withinMethodThis.getName() != null
        && withinMethodThis.getName().equals(withinMethodOther.getName())) {
      return true;
    } else {
      return super.checkEquals(object);
    }
  }
}
