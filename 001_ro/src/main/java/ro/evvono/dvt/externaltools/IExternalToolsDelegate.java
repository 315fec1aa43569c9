package ro.evvono.dvt.externaltools;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

/**
 * What one language gives the external tools: finding the project file of a path printed by a
 * tool, opening it at a line, and telling its own files.
 */
public interface IExternalToolsDelegate {

	/**
	 * @return the project file for a path printed by a tool, or null if none matches
	 */
	IFile getResource(IProject project, String knownPath);

	/**
	 * @return the kind of builder of the language
	 */
	String getBuilderKind();

	/**
	 * Opens the file (relative to workingDirectory when not absolute) at the line.
	 */
	void openEditor(IProject project, String workingDirectory, String filePath, int line);

	/**
	 * @return true if the file name is one of the language's source files
	 */
	boolean hasRelevantContentType(String fileName);
}
