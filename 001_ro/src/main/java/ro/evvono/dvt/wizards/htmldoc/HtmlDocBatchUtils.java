/*
 * Batch-mode helpers: part activation and logging do nothing, and the version comes from Main.
 */
package ro.evvono.dvt.wizards.htmldoc;

import java.io.File;
import java.net.URL;

import org.eclipse.ui.IWorkbenchPart;

import ro.evvono.dvt.main.Main;
import ro.evvono.dvt.startup.core.DVTLogger;

public class HtmlDocBatchUtils extends HtmlDocBatchUtilsCommon {
	public static void activatePart(IWorkbenchPart part) {
		// do nothing
	}
	
	public static String getVersion() {
		return Main.getVersion();
	}
	
	public static void log(String msg, String details) {
		// DO NOTHING
	}
	
	public static URL toFileUrl(String path) {
		URL result = null;
		try {
			result = new java.io.File(path).toURL();
		} catch (Exception e) {
			// On any failure the error is logged and null is returned, so callers must check for
			// null.
			DVTLogger.INSTANCE.logError(e);
		}
		return result;
	}
	
	protected static String getWorkingDir(SpecadorModel model) {
		// The model is ignored; the result is the directory the JVM was started in.
		return System.getProperty("user.dir");
	}
}
