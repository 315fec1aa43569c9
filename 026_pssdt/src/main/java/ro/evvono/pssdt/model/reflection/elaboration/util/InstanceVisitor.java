package ro.evvono.pssdt.model.reflection.elaboration.util;

/**
 * Callback for walking instance trees; postVisit runs after an element's children and does nothing
 * by default.
 */
public interface InstanceVisitor<T> {
  /**
   * 
   * @param element the instance elements
   * @return true if deeper traversal is needed, false otherwise
   */
  boolean visit(T element);

  default void postVisit(T element) {
  }
}
