package ro.evvono.dvt.buildconfig;

import java.io.Serializable;

import ro.evvono.dvt.model.preproc.DiffAlgorithmType;

/**
 * Debug on/off flag paired with the diff algorithm; GOOGLE is the default.
 */
public class PVlogCompilePreprocDebugKind implements Serializable {
  
  private static final long serialVersionUID = 1L;
  
  private boolean debugActive;
  private DiffAlgorithmType diffAlgorithmType;
  
  public PVlogCompilePreprocDebugKind(boolean debugActive) {
    this(debugActive, DiffAlgorithmType.GOOGLE);
  }
  
  public PVlogCompilePreprocDebugKind(boolean debugActive, DiffAlgorithmType diffAlgorithmType) {
    this.debugActive = debugActive;
    this.diffAlgorithmType = diffAlgorithmType;
  }

  public boolean isDebugActive() {
    return debugActive;
  }
  
  public DiffAlgorithmType getDiffAlgorithmType() {
    return diffAlgorithmType;
  }

  @Override
  public String toString() {
    // Prints only the flag, so two values with different algorithms print the same.
    return Boolean.toString(debugActive);
  }
  
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + (debugActive ? 1231 : 1237);
    result = prime * result + ((diffAlgorithmType == null) ? 0 : diffAlgorithmType.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    // Uses instanceof, so subclasses can be equal to this class, unlike in Invocation.
    if (!(obj instanceof PVlogCompilePreprocDebugKind))
      return false;
    PVlogCompilePreprocDebugKind other = (PVlogCompilePreprocDebugKind) obj;
    if (debugActive != other.debugActive)
      return false;
    // Enum constants compare by identity, so == is enough here.
    if (diffAlgorithmType != other.diffAlgorithmType)
      return false;
    return true;
  }
}
