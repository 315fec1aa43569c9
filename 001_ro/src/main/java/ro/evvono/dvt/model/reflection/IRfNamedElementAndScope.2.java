package ro.evvono.dvt.model.reflection;

import java.util.Deque;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;

/**
 * Pairs a resolved element with the scope it was found in; the stack keeps the chain of such
 * pairs.
 */
public interface IRfNamedElementAndScope {

  IRfNamedElement getIRfNamedElement();

  <T extends IRfScopeElement> IRfScopeElement getScope();

  Deque<? extends IRfNamedElementAndScope> getElementAndScopeStack();
  
  LanguageKind getLanguageKind();

  /**
   * The Hid-related accessors default to null for pairs built without Hid information.
   */
  default Hid getHid() {
    return null;
  }
  
  default Hid getOriginalHid() {
    return null;
  }
  
  default IRfScopeElement getAssocScope() {
    return null;
  }
  
  default HidOperator getHidContext() {
    return null;
  }

}
