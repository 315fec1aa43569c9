package ro.evvono.dvt.model.reflection;

/**
 * This interface is a proxy around a mixed named element visitor
 */
public interface IRfMixedNamedElementVisitorProxy {
  
  /**
   * Visit each element and return flow control
   */
  public boolean visit(
      IRfNamedElement namedElement);
  
}
