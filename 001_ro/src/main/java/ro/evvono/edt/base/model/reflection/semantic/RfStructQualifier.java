package ro.evvono.edt.base.model.reflection.semantic;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.edt.base.model.reflection.RfEnum;
import ro.evvono.edt.base.model.reflection.RfField;
import ro.evvono.edt.base.model.reflection.RfNamedElement;
import ro.evvono.edt.base.model.reflection.RfProject;

public class RfStructQualifier extends RfNamedElement {

  private RfEnum enumeration;
  private RfField element;

  public RfStructQualifier(RfProject project, RfEnum enumeration, RfField element) {
    // The name is a fixed placeholder; identity comes from the enum and field, not from this name.
    super(project, "[dummy wrapper]");
    this.enumeration = enumeration;
    this.element = element;

  }

  /* (non-Javadoc)
   * @see ro.evvono.edt.base.model.reflection.RfNamedElement#deepClean()
   */
  @Override
  public void deepClean() {
    try {
      this.enumeration = null;
      this.element = null;
      // References are cleared before the parent cleanup; any Throwable is logged and not
      // rethrown, so a cleanup pass is not interrupted.
      super.deepClean();
    } catch (Throwable e) {
      DVTLogger.INSTANCE.logError(e);
    }
  }

  /**
   * @return null
   */
  @Override
  public String getSignature() {
    return null;
  }

  /**
   * @return the enumeration
   */
  public RfEnum getEnum() {
    return enumeration;
  }

  /**
   * @return the element
   */
  public RfField getElement() {
    return element;
  }

  /**
   * @return qualifier condition
   */
  @Override
  public String toString() {
    // Prints enum name, a quote, then field name, e.g. enum "RED" and field "color" give
    // "RED'color". This fails with a NullPointerException after deepClean().
    return DVTStringUtil.concat(new Object[]{this.enumeration.getName(), "'", this.element.getName()});
  }

  /**
   * @return the associated type name of the element
   */
  public String getFieldAssocTypeName() {
    return element.getAssociatedTypeName();
  }

  /**
   * Compares against the wrapped field or enum, depending on the type of the compared object.
   */
  @Override
  public boolean checkEquals(Object compared) {
    // RfField is tested first, so an object that is both a field and an enum is matched against
    // the field.
    if (compared instanceof RfField) {
      return element.checkEquals(compared);
    } else if (compared instanceof RfEnum) {
      return enumeration.checkEquals(compared);
    } else {
      return false;
    }

  }

  /**
   * @return the Java condition comparing the element with the enumeration
   */
  public String javaCondition() {
    // For example, field javaName "kind" and enum javaName "K_A" give "kind == K_A".
    return new StringBuilder(String.valueOf(element.javaName())).append(" == ").append(enumeration.javaName())
        .toString();
  }

}
