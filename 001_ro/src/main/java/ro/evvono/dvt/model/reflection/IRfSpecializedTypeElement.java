package ro.evvono.dvt.model.reflection;

import ro.evvono.dvt.elaboration.model.ELParamValues;

public interface IRfSpecializedTypeElement extends IRfConstantsHolderElement, IRfTypeElement
{
  public IRfNamedElement getGenericElement();

  /**
   * @param currentScope - inner element from which this computation is requested 
   */
  @NotNull
  public ELParamValues getInnerScopeElabConstantValues(IRfInnerConstantsHolderElement currentScope);
  
}
