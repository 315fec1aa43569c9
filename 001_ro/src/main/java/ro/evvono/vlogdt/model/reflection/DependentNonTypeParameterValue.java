/*
 * Holds a non-type parameter value that cannot be computed yet because it rests on another
 * non-type parameter, so it keeps the unevaluated expression instead of a value. It reports a
 * dependence on a non-type parameter only, exposes no actual value, and prints the stored
 * expression wherever a string form is asked for.
 */
package ro.evvono.vlogdt.model.reflection;

import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.utils.BitVectorContext;

/**
 * Represents a non-type parameter value that depends on some non-type parameter.
 */
public class DependentNonTypeParameterValue extends NonTypeParameterValue {
  /**
   * Expression to be evaluated when the reference parameter is known.
   */
  private IHidObject associationValueExpr;

  /**
   * Passes the undefined value up so the inherited value field is never null; the expression is
   * stored as given, without a null check.
   */
  public DependentNonTypeParameterValue(IHidObject associationValueExpr) {
    super(IELParamValue.UNDEFINED);
    this.associationValueExpr = associationValueExpr;
  }

  @Override
  public boolean dependsOnTypeParameter() {
    return false;
  }

  @Override
  public boolean dependsOnNonTypeParameter() {
    return true;
  }

  @Override
  public IELParamValue getActualValue() {
    // Returns null instead of the inherited undefined value, so callers get no actual value from
    // this object.
    return null;
  }

  @Override
  public String toString() {
    return HidUtils.toStringBuilder(associationValueExpr, true, true, false, true, true, false).toString();
  }

  @Override
  public String toString(RfParamElement.TypeNameUse typeNameUse, boolean diagramUse, BitVectorContext context,
      int radix) {
    // Ignores the name use, diagram flag, context and radix, so the output is the same as
    // toString().
    return HidUtils.toStringBuilder(associationValueExpr, true, true, false, true, true, false).toString();
  }

}
