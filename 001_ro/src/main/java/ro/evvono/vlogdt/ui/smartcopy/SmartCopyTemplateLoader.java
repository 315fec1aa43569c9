package ro.evvono.vlogdt.ui.smartcopy;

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
 * Loads the templates from the /templates/freemarkers folder of this plugin.
 * 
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

        // A null name means no template.
        if (name == null) {
            return null;
        }

        URL uri = null;

        try {

            // Templates are looked up inside this plugin under /templates/freemarkers.
            String prefix = "/templates/freemarkers/" + name;

            if (!JarUtils.resourceExists(prefix, SmartCopyTemplateLoader.class)) {
                return null;
            }

            // use a private temporary directory
            Path tmpDir = new Path(getExtractDir().toString());

            // The template is copied to a private temp directory so FreeMarker can load it
            // through a file URL.
            JarUtils
                    .extractResource(prefix, SmartCopyTemplateLoader.class,
                            tmpDir.toOSString(),
                            false);

            // The returned URL points at the copy in the temp directory, not at the resource in
            // the plugin.
            String absfile = tmpDir.append(name).toOSString();

            // get uri
            uri = new URL("file", "localhost", absfile);

            // register this path for removal when the application is closed
            File file = new File(absfile);
            // The extracted copy is registered for deletion when the application closes.
            if (file.toPath() != null)  {
                DVTDeleteOnExit.INSTANCE.registerPath(file.toPath());
            }

        } catch (Exception e) {
            // Any failure is logged and reported as a missing template by returning null.
            DVTLogger.INSTANCE.logError(e);
            uri = null;
        }

        return uri;
    }

}
