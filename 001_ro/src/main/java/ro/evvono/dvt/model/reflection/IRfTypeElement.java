package ro.evvono.dvt.model.reflection;

import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.utils.BitVectorContext;

public interface IRfTypeElement extends IRfNamedElement
{  
  /** Used for size computed dynamically */
  public static final int DYNAMIC_SIZE = -1;

  /** Used for undefined size */
  public static final int UNDEFINED_SIZE = -2;
  
  /** Used for size not yet computed */
  public static final int UNCOMPUTED_SIZE = -3;

  /** 
   * This method unwraps the scope if generic or uncomputed composite scope for a certain element.
   */
  @SuppressWarnings("unchecked")
  public static <T extends IRfScopeElement> T getGenericOrUncomputedScope(T scope) 
  {
    if (scope instanceof IRfSpecializedTypeElement) {
      IRfSpecializedTypeElement spScope = (IRfSpecializedTypeElement) scope;
      if (spScope == scope) {
        return (T) spScope.getGenericElement();
      }
    }
    // A composite scope that is not specialized gives its original; any other scope comes back
    // unchanged.
    if (scope instanceof IRfCompositeTypeElement) {
      IRfCompositeTypeElement cScope = (IRfCompositeTypeElement) scope;
      if (cScope == scope) {
        return (T) cScope.getOriginal(); 
      }
    }
    return scope;
  }


  default public int getBitSize()
  {
    return UNDEFINED_SIZE;
  }

  /**
   * It is swift call; it requires BS to be computed
   */
  default public boolean isFixedSize()
  {
    // The negative markers (dynamic, undefined, uncomputed) and zero all count as not fixed.
    if (getBitSize() > 0)
      return true;
    return false;
  }

  /**
   * @return A data type that has a bit vector context may return an appriate context
   */
  default BitVectorContext getBitVectorContext(IHidEvaluator guardian, IHidEvaluationGuardian traverser, IRfNamedElement currentScope) 
  {
    // Builds the context only from this type, with no prior context.
    IRfNamedElement bvC = null;
    return BitVectorContext.forNumberWithType(null, this, bvC);    
  }
  
  default public ElementPath getHierarchyPath()
  {
    return null;
  }
  default public byte getBitState()
  {
    return 0;
  }
  
  default public byte getSign()
  {
    return 0;
  }
  /**
   * 
   * @return true if this is a packed array
   */
  default public boolean isPacked() 
  {
    return false;
  }

  /**
   * @return null if reduction to a bit vector type is possible, or an UnknownRfElement if reduction to a bit vector type is not posssible (ex. unelaborated type)
   */
  default public IRfListType getSimpleBitVectorType()
  {
    return null;
  }
  
  default boolean isComplete()
  {
    return true;
  }

  // ++++++++ IDE section //
  
  @Override
  default public int getInducedParametricDependencyValue()
  {
    // An incomplete type affects both parameters and type (15); a complete one affects nothing
    // (1).
    return (isComplete()) ? ParametricDependency.NONE_VALUE : ParametricDependency.ELEMENT_VALUE;
  }
  
}
