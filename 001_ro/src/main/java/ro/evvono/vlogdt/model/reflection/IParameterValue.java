/*
 * Common contract for type and non-type parameter values: each implementation says which kind it
 * is and whether it depends on a type or non-type parameter. The accessors default to null, and
 * the string forms default to Object.toString().
 */
package ro.evvono.vlogdt.model.reflection;

import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.utils.BitVectorContext;

/**
 * Represents a parameter value -- type or non-type.
 */
public interface IParameterValue {

  default DataType getActualDataType() {
    return null;
  }

  default IELParamValue getActualValue() {
    return null;
  }



  boolean isTypeParameterValue();



  default IRfNamedElement getNamedElement() {
    return null;
  }



  boolean dependsOnTypeParameter();



  boolean dependsOnNonTypeParameter();


  /**
   * Supplies no bit-vector context and takes the radix from the user preferences.
   */
  default String toString(RfParamElement.TypeNameUse typeNameUse, boolean diagramUse) {
    return toString(typeNameUse, diagramUse, null, PrefConst.getParameterValueRadix());
  }

  default String toString(RfParamElement.TypeNameUse typeNameUse, boolean diagramUse, BitVectorContext context,
      int radix) {
    // Ignores every argument by default; NonTypeParameterValue overrides it to apply the context
    // and radix.
    return this.toString();
  }



  /**
   * A looser equality hook that falls back to equals unless overridden.
   */
  default boolean xEquals(Object obj) {
    return this.equals(obj);
  }

}
