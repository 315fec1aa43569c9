package ro.evvono.vhdldt.ui.smartcopy;

import freemarker.cache.URLTemplateLoader;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;

import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTDeleteOnExit;
import ro.evvono.dvt.utils.JarUtils;

/**
 * Loads the bundled freemarker templates by extracting them into the temporary
 * directory and serving them from there.
 */
public class SmartCopyTemplateLoader extends URLTemplateLoader {

	private java.nio.file.Path extractDir;

	private synchronized java.nio.file.Path getExtractDir() throws IOException {
		if (extractDir == null) {
			extractDir = Files.createTempDirectory("freemarkers");
			DVTDeleteOnExit.INSTANCE.registerPath(extractDir);
		}
		return extractDir;
	}
	
	@Override
	protected URL getURL(String name) {
		// Returning null tells FreeMarker that no template exists under this name.
		if (name == null) {
			return null;
		}

		try {
			if (!JarUtils.resourceExists(
					"/templates/freemarkers/" + name,
					SmartCopyTemplateLoader.class)) {
				return null;
			}
			
			//temporary store the matched freemarker
			Path path = new Path(getExtractDir().toString());
			// The template is extracted into a private temp directory on each lookup, and later
			// lookups read the file placed under its name there.
			JarUtils.extractResource("/templates/freemarkers/" + name, 
					SmartCopyTemplateLoader.class, path.toOSString(), false);
			
			String tempFileFullPath = path.append(name).toOSString();
			
			// The URL is built from the OS path string, so on Windows it holds backslashes.
			URL url = new URL("file", "localhost", tempFileFullPath);
			
			//register for cleanup the resource
			File tmp = new File(tempFileFullPath);
			if (tmp.toPath() != null) {
				// The extracted file is deleted when the JVM exits, not once the template has been
				// read.
				DVTDeleteOnExit.INSTANCE.registerPath(tmp.toPath());
			}
			
			return url;
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}

		return null;
		
	}

}
