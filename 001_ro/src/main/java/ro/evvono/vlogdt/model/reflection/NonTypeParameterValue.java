/*
 * Wraps an elaboration value already computed for a non-type parameter, and never reports a
 * dependence on any parameter. equals requires the exact same class, while xEquals also accepts
 * subclasses and then compares only the wrapped values. For display, the value is optionally
 * converted through a bit-vector context and then formatted in the given radix.
 */
package ro.evvono.vlogdt.model.reflection;

import java.util.Objects;

import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.utils.BitVectorContext;

/**
 * 
 * Represents a non-type parameter actual value.
 */
public class NonTypeParameterValue implements IParameterValue {
  /**
   * Represent a non-type parameter value without meaning.
   */
  public static final NonTypeParameterValue UNDEFINED = new NonTypeParameterValue(IELParamValue.UNDEFINED);

  /**
   * The actual value.
   */
  private IELParamValue actualValue;

  public NonTypeParameterValue(IELParamValue actualValue) {
    this.actualValue = actualValue;
  }

  @Override
  public boolean isTypeParameterValue() {
    return false;
  }

  @Override
  public boolean dependsOnTypeParameter() {
    return false;
  }

  @Override
  public boolean dependsOnNonTypeParameter() {
    return false;
  }

  @Override
  public IELParamValue getActualValue() {
    return actualValue;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    // Exact class match, so a DependentNonTypeParameterValue holding IELParamValue.UNDEFINED is
    // not equal to UNDEFINED, although both wrap the same value.
    if (getClass() != obj.getClass())
      return false;
    final NonTypeParameterValue other = (NonTypeParameterValue) obj;
    return Objects.equals(actualValue, other.actualValue);
  }

  @Override
  public boolean xEquals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    // Accepts subclasses, so the dependent value from the example above and UNDEFINED are
    // xEquals-equal, since both wrap IELParamValue.UNDEFINED.
    if (!(obj instanceof NonTypeParameterValue))
      return false;
    NonTypeParameterValue other = (NonTypeParameterValue) obj;
    if (actualValue == null) {
      if (other.actualValue != null)
        return false;
    } else if (!actualValue.equals(other.actualValue))
      return false;
    return true;
  }

  @Override
  public int hashCode() {
    return Objects.hash(actualValue);
  }

  @Override
  public String toString(RfParamElement.TypeNameUse typeNameUse, boolean diagramUse, BitVectorContext context,
      int radix) {
    // A null wrapped value prints as an empty string.
    if (actualValue == null) {
      return "";
    }

    // With a context, the value is first converted by it; without one, it is formatted as stored,
    // and the null context is still passed to the formatter.
    return (context == null ? actualValue : context.convertValue(this.actualValue)).toDisplayString(context,
      radix,
      false,
      false);
  }

  @Override
  public String toString() {
    // Prints full parameter names in non-diagram form, with no context and the radix from the
    // preferences.
    return toString(RfParamElement.TypeNameUse.FULL_PARAMS, false);
  }
}
