/*
 * Registry of project and file models keyed by Eclipse IProject and IFile, with lookup, retrieval
 * and removal for each; removeFile returns a file model.
 */
package ro.evvono.dvt.model;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

public interface IDVTModel extends IDVTElement {

	public IDVTProject findProjectModel(IProject project);

	public IDVTProject getProjectModel(IProject project);

	public void removeProject(IProject project);

	public IDVTFile findFileModel(IFile file);

	public IDVTFile getFileModel(IFile file);

	public IDVTFile removeFile(IFile file);

}
