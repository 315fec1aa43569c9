/*
 * Fixes the status at zero and leaves the file-change hook empty.
 */
package ro.evvono.edt.base.model;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

/**
 * Base class for an EModelManager
 * 
 */
public abstract class AbstractEModelManager extends AbstractEModelManagerCommon {

  public int getStatus() {
    return 0;
  }

  /**
   * Called by compileFile before the incremental build; subclasses may override it.
   */
  @Override
  protected void onFileChanged( IEProject eProject, IProject project, IFile file ) {
  }
}
