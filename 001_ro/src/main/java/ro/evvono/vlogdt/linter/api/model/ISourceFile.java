package ro.evvono.vlogdt.linter.api.model;

import java.io.IOException;

/**
 * The line numbers passed to getSourceLine are 1-based.
 */
public interface ISourceFile {

	/**
	 * Returns the file system path for this source file
	 */
	public String getPath();

	/**
	 * Retrieve the line specified by lineNumber
	 * 
	 * @throws IOException
	 */
	public String getSourceLine(int lineNumber) throws IOException;
}
