package ro.evvono.dvt.model.floatingwidgets;

/**
 * An incremental dirty project.
 */
public class FIncrementalDirtyProject extends FNotificationDirtyResource {
  private int index;

  /**
   * Build a new incremental dirty project based on a specific dirty reason.
   * @param reason the dirty reason
   * @param index the project index of the increment
   */
  public FIncrementalDirtyProject( FNotificationDirtyReason reason, int index) {
    super( reason);

    this.index = index;
  }

  /**
   * Adds the project index to the superclass hash so increments for different indexes spread
   * apart.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = super.hashCode();
    result = prime * result + index;
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    // The superclass check must reject other types before this cast; equal only when the indexes
    // match as well.
    if (!super.equals(obj)) return false;
    FIncrementalDirtyProject other = (FIncrementalDirtyProject)obj;
    if (index == other.getIndex()) return true;
    return false;
  }

  /**
   * The project index of the increment
   */
  public int getIndex() {
    return this.index;
  }

}
