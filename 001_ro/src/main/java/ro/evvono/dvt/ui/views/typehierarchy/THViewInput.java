package ro.evvono.dvt.ui.views.typehierarchy;

import java.util.List;

import ro.evvono.dvt.ui.views.IDVTElementWrapper;

/**
 * Immutable holder for one hierarchy view update. The lists are stored as passed, so changes to
 * them by the caller show through the getters.
 */
public class THViewInput {
  private final Object root;
  private final List<IDVTElementWrapper> subtypes;
  private final List<IDVTElementWrapper> supertypes;
  private final boolean expanded;

  /**
   * Constructor for the class that holds updated information about the states of the
   * hierarchy view.
   *
   * @param root element
   * @param subtypes list of the root's subtypes
   * @param supertypes list of the root's supertypes
   * @param expanded information
   */
  public THViewInput(Object root, List<IDVTElementWrapper> subtypes,
      List<IDVTElementWrapper> supertypes, boolean expanded) {
    // Null arguments are accepted and returned as they are by the getters.
    this.root = root;
    this.subtypes = subtypes;
    this.supertypes = supertypes;
    this.expanded = expanded;
  }

  /**
   * Returns the root of the hierarchy which can be an object wrapper, the full path to it, or any
   * kind of information.
   *
   * @return hierarchy root
   */
  public Object getRoot() {
    return root;
  }

  /**
   * Returns the subtypes list of the root of the updated hierarchy.
   *
   * @return subtypes list
   */
  public List<IDVTElementWrapper> getSubtypes() {
    return subtypes;
  }

  /**
   * Returns the supertypes list of the root of the updated hierarchy.
   *
   * @return supertypes list
   */
  public List<IDVTElementWrapper> getSupertypes() {
    return supertypes;
  }

  /**
   * Returns the "expanded" information, that is whether the hierarchy should be displayed
   * expanded.
   *
   * @return expanded
   */
  public boolean isExpanded() {
    return expanded;
  }
}
