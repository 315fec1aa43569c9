/*
 * Collects matches of type T through addMatch and returns them as a set from getMatches.
 */
package ro.evvono.dvt.model.reflection;

import java.util.Set;

import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;

public interface IReportHitsListener<T> {
  public void addMatch(T match);

  public Set<T> getMatches();
  
  /**
   * Both default hooks return false unless an implementation overrides them.
   */
  public default boolean shouldFilterIHidObject(IHidObject match, IRfClassElement cls) {
    return false;
  }
  
  public default boolean shouldSkipAssociationCheck() {
    return false;
  }
}
