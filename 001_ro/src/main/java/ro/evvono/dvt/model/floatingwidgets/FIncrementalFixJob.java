/*
 * Concrete fix job that only passes its project on to the common base constructor.
 */
package ro.evvono.dvt.model.floatingwidgets;

import org.eclipse.core.resources.IProject;

public class FIncrementalFixJob extends FIncrementalFixJobCommon {

  public FIncrementalFixJob(IProject project) {
    super(project);
  }

}
