package ro.evvono.dvt.model.reflection;

import java.util.Deque;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;

/**
 * An *Element* together with it's containing *Scope* (e.g. when an identifier with two sub-components appear in source code such as A.B, then A
 * becomes an *Element* with it's *Scope* being the root RF Design)
 */
public interface IRfNamedElementAndScope {

  /**
   * Get the resolved element
   * 
   * @return The associated {@link IRfNamedElement}
   */
  IRfNamedElement getIRfNamedElement();

  /**
   * Get the scope in which the element has been resolved
   * 
   * @return The associated {@link IRfScopeElement}
   */
  <T extends IRfScopeElement> IRfScopeElement getScope();

  /**
   * Get the elements stack which have been resolved
   * 
   * @return Any {@link Deque}-able
   */
  Deque<? extends IRfNamedElementAndScope> getElementAndScopeStack();

  /**
   * The hid-related accessors return null when the tuple was not built from a hid.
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

  /**
   * Get the language for which the tuple has been created
   * 
   * @return A value representing the language
   */
  LanguageKind getLanguageKind();

  default HidOperator getHidContext() {
    return null;
  }

}  // interface IRfNamedElementAndScope
