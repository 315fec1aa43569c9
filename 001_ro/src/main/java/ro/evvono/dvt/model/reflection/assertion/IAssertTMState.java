/*
 * Common view of an assertion model state: its kind, HID object, long-valued qualifiers and owning
 * model.
 */
package ro.evvono.dvt.model.reflection.assertion;

import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;

public interface IAssertTMState {
  
  public AssertStateKind getKind();
  public IHidObject getHidObject();
  public void addQualifer(long qualifer);
  public boolean hasQualifier(long qualifer);
  public AssertTM getAssertTM();

}
