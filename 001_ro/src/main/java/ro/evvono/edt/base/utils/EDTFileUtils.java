/*
 * Holds a lazily created shared instance of the file helpers and extracts the bundled eparser ESV
 * resource into a temporary file. createEparserEsvFile creates the file, fills it through
 * copyResource and returns its path, or an empty string if a step throws.
 */
package ro.evvono.edt.base.utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.edt.base.model.AbstractEModelManager;

public class EDTFileUtils extends EDTFileUtilsCommon {
	private EDTFileUtils() { // this is singleton

	}

	private static EDTFileUtils instance = null;
	private static final Object instanceLock = new Object();

	public static EDTFileUtils getInstance2() {
		if (instance == null) {
			synchronized (instanceLock) {
				instance = new EDTFileUtils();
			}
		}

		return instance;
	}

	public void onEModelUpdate(AbstractEModelManager eModelManager, IProject iProject, String absFileName, int offset,
			String currentText) {
	}

	public void onEModelUpdate(AbstractEModelManager eModelManager, IProject iProject, String eparserText, String s,
									  int nrOfLines, Object o) {
	}


	public String createEparserEsvFile(boolean deleteOnExit, boolean isTemp) {
		String fileUrl = "";
		try {
			// The file gets a generated name with the "eparser_" prefix and ".esv" suffix in the
			// default temp directory, and it is removed when the JVM exits.
			File temp = File.createTempFile("eparser_", ".esv");
			copyResource(temp, "ro/evvono/etools/eparser/esv/eparser.esv");
			temp.deleteOnExit();
			fileUrl = temp.getPath();
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return fileUrl;
	}

	/**
	 * Copies the class-path resource into f one byte at a time through a buffered stream; any
	 * failure is logged rather than thrown, so the file may be left empty or partly written.
	 */
	protected static void copyResource(File f, String path) {
		try (InputStream is = EDTFileUtils.class.getClassLoader().getResourceAsStream(path);
				OutputStream os = new BufferedOutputStream(new FileOutputStream(f))) {
			int data;
			while ((data = is.read()) >= 0) {
				os.write(data);
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

}
