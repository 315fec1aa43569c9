package ro.evvono.dvt.utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens files for the parsers' checksum streams (MD5InputStream).
 */
public class FileInputStreamUtils {

	/**
	 * @return a buffered stream over the file's bytes; the caller closes it
	 */
	public static InputStream openInputStream(File file) throws IOException {
		// A missing file or a directory throws FileNotFoundException, an IOException, before any
		// stream is made.
		return new BufferedInputStream(new FileInputStream(file));
	}
}
