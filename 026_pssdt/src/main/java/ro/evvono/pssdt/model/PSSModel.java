/*
 * Factory and typed lookup layer over DVTModel: it creates PSSProject and PSSModule entries and
 * casts lookups to the PSS interfaces. Each lookup returns null when the underlying DVTModel call
 * does.
 */
package ro.evvono.pssdt.model;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.DVTModel;
import ro.evvono.dvt.model.IDVTFile;
import ro.evvono.dvt.model.IDVTProject;

public class PSSModel extends DVTModel implements IPSSModel {
  
  @Override
  public IDVTProject createIDVTProject(IProject iProject) {
    
    return new PSSProject(iProject);
  }
  
  @Override
  public IDVTFile createIDVTFile(IFile iFile) {
    
    return new PSSModule(iFile);
  }
  
  /**
   * Goes through getFileModel, whereas getPSSFile goes through findFileModel; both cast to
   * IPSSModule.
   */
  @Override
  public IPSSModule getOrCreatePSSFile(IFile file) {

    IDVTFile dvtFile = getFileModel(file);

    if (dvtFile != null) {
      return (IPSSModule) dvtFile;
    }

    return null;
  }
  
  public IPSSModule getPSSFile(IFile file) {

    IDVTFile dvtFile = findFileModel(file);

    if (dvtFile != null) {
        return (IPSSModule) dvtFile;
    } else {
        return null;
    }
  }

  public IPSSProject getPSSProject(IProject project) {
    
    IDVTProject dvtProject = getProjectModel(project);

    if (dvtProject != null) {
      return (IPSSProject) dvtProject;
    }

    return null;
  }

}
