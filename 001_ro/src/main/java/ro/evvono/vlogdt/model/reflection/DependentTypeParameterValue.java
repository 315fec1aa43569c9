package ro.evvono.vlogdt.model.reflection;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSpecializedDesign;

/**
 * Represents a type parameter value that depends on some type or non-type parameter.
 *
 */
public class DependentTypeParameterValue extends TypeParameterValue {

  /**
   * If {@code true}, this type parameter value depends explicitly on a type parameter.
   */
  boolean isForced;


  /**
   * Creates a new parameter value with the given properties.
   * 
   * @param namedElement
   *          is the type parameter or type on which depends the type parameter value.
   * @param actualDataType
   *          is the actual {@link DataType} of a variable of this type.
   * @param isForced
   *          indicates if the type parameter value depends explicitly on a type parameter.
   */
  protected DependentTypeParameterValue(IRfNamedElement namedElement, DataType actualDataType, boolean isForced) {
    super(namedElement, actualDataType);
    this.isForced = isForced;
  }

  /**
   * Creates a new dependent type parameter value, having the same properties as the given parameter value.
   * 
   * @param other
   *          is some existing type parameter value.
   */
  public DependentTypeParameterValue(TypeParameterValue other) {
    super(other);
  }


  @Override
  public boolean dependsOnTypeParameter() {
    // A forced dependency wins regardless of what the named element is.
    if (isForced) {
      return true;
    }

    // without a named element the value is considered dependent
    if (namedElement == null) {
      return true;
    }

    // A specialized design counts as dependent when it was itself specialized with type
    // parameters.
    if ((namedElement instanceof IRfSpecializedDesign)
      && ((IRfSpecializedDesign) namedElement).isTypeParameterDependent()) {
      return true;
    }

    // The value refers directly to a type parameter field.
    if ((namedElement instanceof RfField) && ((RfField) namedElement).isTypeParameter()) {
      return true;
    }

    return false;
  }

  @Override
  public boolean dependsOnNonTypeParameter() {
    // Only a specialized design can make this value depend on a non-type parameter; isForced and a
    // null element do not count here.
    if ((namedElement instanceof IRfSpecializedDesign)
      && ((IRfSpecializedDesign) namedElement).isNonTypeParameterDependent()) {
      return true;
    }

    return false;
  }

}
