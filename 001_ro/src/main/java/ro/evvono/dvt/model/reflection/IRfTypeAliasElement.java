/*
 * Models a type alias whose computed element is its associated type, and whose bit-vector context
 * comes from the data-type context instead of the generic type default.
 */
package ro.evvono.dvt.model.reflection;

import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.utils.BitVectorContext;

public interface IRfTypeAliasElement extends IRfAssociatedTypeElement 
{
  public IRfNamedElement getTranslatedType();

  public IRfNamedElement getTranslatedType(IRfScopeElement currentScope);

  @Override
  default IRfNamedElement xGetComputedElement(IHidEvaluator guardian, boolean populate)
  {
    return xGetAssociatedType(guardian);
  }
  
  default BitVectorContext getBitVectorContext(IHidEvaluator guardian, IHidEvaluationGuardian traverser, IRfNamedElement currentScope) 
  {
    // traverser may be null, in which case no hierarchy path is passed; guardian must be non-null
    // because its manager is read.
    return getDataTypeBitVectorContext(guardian, false, traverser != null ? traverser.getHierarchyPath() : null, guardian.getManager());    
  }
  
}
