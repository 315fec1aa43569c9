package ro.evvono.dvt.model.floatingwidgets;

import java.util.Set;

/**
 * An incremental dirty macro.
 */
public class FIncrementalDirtyMacro extends FIncrementalDirtyProject {
  /**
   * The set is kept as passed, so changing it afterwards changes this increment's hash and
   * equality.
   */
  private Set<String> names;

  /**
   * Build a new incremental dirty macro based on a specific dirty reason.
   * @param reason the dirty reason
   * @param index the project index of the increment
   * @param names the macro names of the increment
   */
  public FIncrementalDirtyMacro( FNotificationDirtyReason reason, int index, Set<String> names) {
    super( reason, index);

    this.names = names;
  }

  /**
   * Adds the names set to the project hash, with null names counting as zero.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = super.hashCode();
    result = prime * result + ((names == null) ? 0 : names.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (!super.equals(obj)) return false;
    FIncrementalDirtyMacro other = (FIncrementalDirtyMacro)obj;
    // An increment with null names never equals another, not even itself, so it cannot be found
    // again in a hashed collection.
    if (names == null || !names.equals(other.getNames())) return false;
    return true;
  }

  /**
   * The macro names of the increment
   */
  public Set<String> getNames() {
    return this.names;
  }

}
