package ro.evvono.dvt.model.reflection;

import java.util.List;

/**
 * Interface which represents HDL named elements used in reflection.
 */
public interface IRfHDLNamedElement extends IRfNamedElement {

  /**
   * Returns the list of members that are local to this element.
   * It will return null if no local member exists.
   * By local member it is meant the named element that are declared in this one.
   * E.g.: For a pkg, it will return the types declared where the pkg body is.
   * @param classType the type of the members.
   */
  default <T extends IRfNamedElement> List<T> getLocalMembers(Class<T> classType) {
    // Default returns null, not an empty list, so callers must null-check before iterating.
    return null;
  }

}
