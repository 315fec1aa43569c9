/*
 * SLN model: binds the SLN nature id to the types created for each file and project, returning an
 * SLNModule for every file and an SLNProject for every project.
 */
package ro.evvono.slndt.model;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.IDVTFile;
import ro.evvono.dvt.model.IDVTProject;
import ro.evvono.edt.base.model.AbstractEModel;

/**
 * SLN Model
 * 
 * @see ro.evvono.edt.base.model.IEModel
 */
public class SLNModel extends AbstractEModel {

  /**
   * {@inheritDoc}
   */
  @Override
  public String getNatureId() {
    // Same nature id that SLNModelManager.getNature returns.
    return "ro.evvono.slndt.slnnature";
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public IDVTFile createIDVTFile(final IFile iFile) {
    return new SLNModule(iFile);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public IDVTProject createIDVTProject(final IProject iProject) {
    return new SLNProject(iProject);
  }
}
