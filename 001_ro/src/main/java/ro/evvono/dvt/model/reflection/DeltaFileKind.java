package ro.evvono.dvt.model.reflection;

public enum DeltaFileKind {
  /**
   * The file changed only in the current delta.
   */
  CHANGED, // file changed only in the current delta
  DELTA;   // delta file
}
