package ro.evvono.dvt.utils;

import java.io.File;
import java.util.List;

import org.eclipse.core.resources.IProject;

/**
 * Gives the files of one language that the build of a project compiled.
 */
public interface ICompiledFilesContributor {

	/**
	 * @return the compiled files of the project, in compile order
	 */
	List<File> getCompiledFiles(IProject project);
}
