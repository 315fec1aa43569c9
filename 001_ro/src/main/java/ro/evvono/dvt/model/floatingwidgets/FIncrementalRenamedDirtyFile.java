package ro.evvono.dvt.model.floatingwidgets;

import org.eclipse.core.resources.IFile;

/**
 * An incremental dirty file that was renamed: the file under its new name, which is the resource
 * of the increment, and the file it was renamed from.
 */
public class FIncrementalRenamedDirtyFile extends FIncrementalDirtyFile {

  private final IFile oldFile;

  public FIncrementalRenamedDirtyFile(IFile newFile, IFile oldFile, FNotificationDirtyReason reason,
      DVTFNotificationProvider provider) {
    // The new file goes to the base class, so it is the resource of the increment.
    super(newFile, reason, provider);
    this.oldFile = oldFile;
  }

  /**
   * The file under its name before the rename
   */
  public IFile getOldResource() {
    return oldFile;
  }

  @Override
  public int hashCode() {
    // Mixes in the old file, so renames to one file from different files usually hash apart.
    return 31 * super.hashCode() + ((oldFile == null) ? 0 : oldFile.hashCode());
  }

  @Override
  public boolean equals(Object obj) {
    // Equal only if the base class finds them equal and the old files match; a null old file
    // equals only another null one.
    if (!super.equals(obj) || !(obj instanceof FIncrementalRenamedDirtyFile)) return false;
    FIncrementalRenamedDirtyFile other = (FIncrementalRenamedDirtyFile) obj;
    return oldFile == null ? other.oldFile == null : oldFile.equals(other.oldFile);
  }
}
