package ro.evvono.msdldt.core;

/**
 * Holds the MSDL project nature identifier
 */
public class MSDLNature {
	
	/**
	 * Nature identifier
	 */
	public static final String natureId = "ro.evvono.msdldt.msdlnature";
	
}
