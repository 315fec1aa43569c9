/*
 * Describes a wait element by a kind code (the WAIT, WAIT_FORK and WAIT_ORDER constants, 0 to 2),
 * with flag queries and its expression.
 */
package ro.evvono.dvt.model.reflection;

import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;

/**
 * Interface for a "wait" element  
 */
public interface IRfWaitElement extends IRfNamedElement
{

  public static final int WAIT = 0;
  public static final int WAIT_FORK = 1;
  public static final int WAIT_ORDER = 2;
  
  boolean isWaitFork();
  
  boolean isWaitOrder();
  
  int getKind();
  
  IHidObject getExpression();
}
