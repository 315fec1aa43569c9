package ro.evvono.dvt.model.reflection;

import ro.evvono.dvt.interpreter.XComputedSelect;
import ro.evvono.dvt.model.reflection.semantic.extension.IDataType;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.utils.BitVectorContext;

@SuppressWarnings("unused")
public interface IRfListType extends IRfAssociatedTypeElement, IRfCompositeTypeElement {

  /**
   * Get the name of the current typedef -if it is the case- as TypeName(typeWrapper)(occWrapper)
   * For example :
   * T1 -> the base of a dim0
   * dim0 -> the base of a dim1
   *
   * typedef logic   T1          [dim0            ] __syn_arith;
   * typedef T1      dim0        [dim1            ];
   * typedef dim0    dim1        [0:cSelWidth - 1 ];
   * typedef dim1    dim2        [0:nofEntries - 1];
   *
   */
  default IRfNamedElement getOccurrence() {
    // Default for a list type that is not a typedef occurrence; callers must treat null as "no
    // named occurrence".
    return null;
  }

  /**
   * Get the full unpacked size of the list.
   */
  default int getUnpackedSize() { return -2; }

  /**
   * Get the size of a single element of the list.
   */
  default int getBaseElementSize() { return -2; }

  /**
   * Get the number of dimensions of the list.
   */
  default int getNofDimensions() { return -1; }

  /**
   * Gets number of the packed dimensions that belong to the current List. If the dim also has something which is not the base type then we have to subtract the number of that built-up dims.
   * example: for the current type =  "b2ModAdmUpd_t (from typedef b2ModAdmUpd_t   detail [2:0])",
   *  we will get back 3 (the number of dims without subLists)
   */
  default int getNofPackedDimensions() {
    return 0;
  }

  /**
   * Gets number of the unpacked dimensions that belong to the current List. If the dim also has something which is not the base type then we have to subtract the number of that built-up dims.
   * example: for the current type =  "memWord_t (from typedef memWord_t memWordT [nofMemWords])", we will get back 1
   */
  default int getNofUnpackedDimensions() {
    return 0;
  }

  default boolean isUnboundedArray() {
    return false;
  }
  
  /**
   * Defaults are fixed, bounded and non-associative; implementations for queues, dynamic or
   * associative arrays must override these together so they stay consistent.
   */
  default boolean isFixedArray() {
    return true;
  }
  
  /**
   * Test if the array is associative array type (including wildcard associative array)
   */
  default  boolean isAssociativeArray() {
    return false;
  }
  
  /**
   * Test if the array is wildcard associative array type
   */
  default boolean isWildcardAssociativeArray() {
    return false;
  }

  default boolean isAscending() {
    return false;
  }
  /**
   * The computed bounds for the current element.
   * <ul>
   *   <li>Upper and lower elements are given by this method</li>
   *   <li>Sizes can be obtained from the lower and upper values using: upper - lower + 1</li>
   * </ul>
   */
  default int[] xGetComputedBounds() {
    // When non-null, the result holds lower and upper bounds; for example [7:0] gives a size of 7
    // - 0 + 1 = 8. Null means the bounds could not be computed.
    return null;
  }

  
  /**
   * This method will be used to replace an dimension and return wrapper of the same type with a new range.
   */
  default IRfListType changeWithNewDimension(int lower, int upper) {
    // The default ignores the range and returns the same instance, so callers must not assume a
    // new object comes back.
    return this;
  }

  /**
   * This method should be used to get the range hids object for the current list
   */
  default IHidObject xGetRangeObject() {
    return null;
  }

  default IDataType xGetAssociativeArrayIndexType() {
    return null;
  }
  
  /**
   * This method will wrap the current type to the given range
   */
  default IRfListType xGetTypeWithRangeSelect(XComputedSelect select) {
    // The default returns this unchanged, so a select on a type that does not override this keeps
    // the full range.
    return this;
  }
  
  /**
   * This method return the {@link BitVectorContext} of an the IRfElement which is located  
   * into this List Type where this List type is a BitVector
   */
  default BitVectorContext xGetIndexBitVectorContext(IHidEvaluator evaluator, IHidEvaluationGuardian guardian, IRfNamedElement instance) {
    // Null means no bit-vector context is available; callers must check for it before indexing.
    return null;
  }
  
  /**
   * This method search for a field of the RfBaseType included in the ListType
   */
  default IRfFieldElement xGetItemField(
      String fieldName,
      IRfNamedElement type) {
    return null;
  }

}
