package ro.evvono.msdldt.model;

/**
 * 
 * Collection of M-SDL-related constants
 * 
 */
public interface IMSDLConstants {
	
	/**
	 * File name prefix
	 */
	public final static String filePrefix = ".pss_";
}
