package ro.evvono.dvt.model.reflection;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.utils.StructMemberContextInfo;

public interface IRfCompositeTypeElement extends IRfTypeElement {

  default boolean isStruct() {
    return false;
  }

  default boolean isUnion() {
    return false;
  }

  default boolean isEnum() {
    return false;
  }

  public default String getAliasName() {
    return null;
  }

  /**
   * By default an element is its own original; aliases can override this to return the type they
   * alias.
   */
  default IRfCompositeTypeElement getOriginal() {
    return this;
  }

  /**
   * Prefixes that tell apart composite type names of different kinds that share a name.
   */
  public static final String ENUM_PREFIX = "enum/";
  public static final String UNION_PREFIX = "union/";
  public static final String STRUCT_PREFIX = "struct/";

  @Override
  default boolean xIsNonStaticValueHolder() {
    // Enums hold only constant items, so only structs and unions hold per-instance values.
    return !isEnum();
  }

  /**
   * Returns an empty list by default, meaning the type has no bit fields.
   */
  default List<String> getOrderedBitFieldNames() {
    return Collections.emptyList();
  }
  
  public default Map<String, StructMemberContextInfo> getStructMemberContextInfo(IHidEvaluator e, IHidEvaluationGuardian g) {
    return null;
  }
}
