/*
 * Unchecked exception that wraps an XML reading failure together with the name of the file being
 * read.
 */
package ro.evvono.dvt.utils;

/**
 * XML Reading exception class
 */
public class XMLException extends RuntimeException {
	
	/**
	 * Each message prefix ends in a space so that detail text can be appended directly.
	 */
	public static final String COMPILE_WAIVER_CONFIG_ERROR = "COMPILE WAIVER CONFIG ERROR ";
	public static final String VERISSIMO_WAIVER_CONFIG_ERROR = "VERISSIMO WAIVER CONFIG ERROR ";
	public static final String RULESET_CONFIG_ERROR = "RULESET CONFIG ERROR ";

	private static final long serialVersionUID = 1851711767431508982L;
	
	private final String fFileName;
	
	/**
	 * The file name is stored apart from the cause, so getFileName returns it as passed, null
	 * included.
	 */
	public XMLException(Throwable e, String fileName){
		super(e);
		fFileName = fileName;
	}
	
	public String getFileName() {
		return fFileName;
	}
}
