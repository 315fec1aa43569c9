/*
 * Exposes an element's name and the scope element that encloses it.
 */
package ro.evvono.dvt.model.reflection;

public interface IRfBreadcrumbElement {
  String getName();
  
  IRfScopeElement getEnclosingScope();
  
}
