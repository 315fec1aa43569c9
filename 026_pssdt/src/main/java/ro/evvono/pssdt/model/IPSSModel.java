/*
 * Model contract giving PSS-typed access to project and file models.
 */
package ro.evvono.pssdt.model;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.IDVTModel;

public interface IPSSModel extends IDVTModel {
  IPSSProject getPSSProject(IProject project);
  
  IPSSModule getOrCreatePSSFile(IFile file);
  IPSSModule getPSSFile(IFile file);
}
