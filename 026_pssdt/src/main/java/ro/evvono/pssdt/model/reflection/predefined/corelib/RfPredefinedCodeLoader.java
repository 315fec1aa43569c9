/*
 * Copies each PSS library file named in PREDEF_FILES_LIST from this class's resources into the
 * given project's extensions location, then returns the target paths. For each name it resolves
 * the target through the project's PSS model and records it. It then opens the target for writing
 * and copies the resource line by line. An I/O failure is logged at info level and the loop goes
 * on to the next name. Reader and writer are closed in finally on every path.
 */
package ro.evvono.pssdt.model.reflection.predefined.corelib;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.pssdt.model.IPSSProject;
import ro.evvono.pssdt.model.PSSModelManager;

public class RfPredefinedCodeLoader
{
	
	/**
	 * Resource names, looked up relative to this class's package and also used as the target file
	 * names.
	 */
	public static final String[] PREDEF_FILES_LIST=
		{
				"core_library.pss"
		};
	
	public static final List<IPath> getPredefinedFilePaths(IProject project)
	{		
		IPSSProject pssProject = PSSModelManager.getInstance().getPSSModel().getPSSProject(project);
		List<String> predefinedFiles = new ArrayList<String>(Arrays.asList(PREDEF_FILES_LIST));
		List<IPath> predefinedPaths = new ArrayList<IPath>(predefinedFiles.size());
		
		for(String predefinedFile: predefinedFiles)
		{
			Writer predefinedFileWriter = null;
			String inputPredefinedPath = null;
			BufferedReader predefinedFileReader = null;

			try
			{
				IPath predefinedPath = pssProject.getExtensionsPath(predefinedFile);
				// The path is recorded before any I/O, so it is returned even when the copy below
				// fails.
				predefinedPaths.add(predefinedPath);

				// FileWriter truncates an existing file, so each call rewrites the copy from
				// scratch.
				predefinedFileWriter = new BufferedWriter(new FileWriter(predefinedPath.toOSString()));

				URL predefinedURL = RfPredefinedCodeLoader.class.getResource(predefinedFile);
				inputPredefinedPath = predefinedURL.getPath();
				predefinedFileReader = new BufferedReader(new InputStreamReader(predefinedURL.openStream()));

				String line;
				while ((line = predefinedFileReader.readLine()) != null)
				{
					// Every line is written with "\n", whatever line endings the resource uses.
					predefinedFileWriter.write(line + "\n");
				}
			}
			catch (IOException e)
			{
				// If the failure happens before the resource lookup, inputPredefinedPath is still
				// null and the message shows "null".
				DVTLogger.INSTANCE.logInfo("Could not load extension: " + inputPredefinedPath);
			}
			finally
			{
				DVTUtilsCommon.INSTANCE.closeClosable(predefinedFileReader);
				DVTUtilsCommon.INSTANCE.closeClosable(predefinedFileWriter);
			}
		}
		
		return predefinedPaths;
	}
}
