package ro.evvono.dvt.model.reflection;

import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;

public interface IRfAssertExpectElement extends IRfActionBlockElement {

  public AssertKind getAssertKind();

  public boolean isImmediateAssert();

  public boolean isImmediateAssume();

  public boolean isImmediateCover();

  public boolean isConcurrentCover();

  public boolean isConcurrentAssertionStatement();

  public IHidObject getExpression();

  public String getAssertionKindName();

  /**
   * Lists the kinds an assertion can have; callers may depend on both the constant names and their
   * order.
   */
  public enum AssertKind {
    DEFFERED_FINAL,
    DEFFERED_POUND_0,
    IMMEDIATE,
    PROPERTY,
    SEQUENCE
  }
}
