package ro.evvono.dvt.model.floatingwidgets;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;

/**
 * An incremental dirty file.
 */
public class FIncrementalDirtyFile extends FNotificationDirtyResource {
  /**
   * The file may be null; equality and hashing treat a null resource as its own value.
   */
  private IResource resource;
  private DVTFNotificationProvider provider;

  /**
   * Build a new incremental dirty file based on a specific dirty reason.
   * @param completeDirtyFile the dirty file
   * @param reason the dirty reason
   * @param provider the notification provider of the file
   */
  public FIncrementalDirtyFile(IFile completeDirtyFile, FNotificationDirtyReason reason, DVTFNotificationProvider provider) {
    super(reason);
    this.resource = completeDirtyFile;
    this.provider = provider;
  }

  public DVTFNotificationProvider getProvider() {
    return provider;
  }

  /**
   * Mixes the superclass hash with the resource and provider, so equal increments hash alike;
   * either field may be null.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = super.hashCode();
    result = prime * result + ((resource == null) ? 0 : resource.hashCode());
    result = prime * result + ((provider == null) ? 0 : provider.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    // Relies on the superclass check to reject other types before the cast below.
    if (!super.equals(obj)) return false;
    FIncrementalDirtyFile other = (FIncrementalDirtyFile)obj;
    if (resource == null) {
      if (other.resource != null) return false;
    } else if (!resource.equals(other.resource)) return false;
    if (provider == null) {
      if (other.provider != null) return false;
    } else if (!provider.equals(other.provider)) return false;
    return true;
  }

  /**
   * The resource of the increment
   */
  public IResource getResource() {
    return resource;
  }
}
