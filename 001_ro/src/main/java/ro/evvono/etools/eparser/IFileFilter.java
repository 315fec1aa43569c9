package ro.evvono.etools.eparser;

/**
 * Tells which files the parser leaves out when it follows imports.
 */
public interface IFileFilter
{
	/**
	 * True means the named file is skipped, not parsed.
	 */
	boolean ignore(String fileName);
}
