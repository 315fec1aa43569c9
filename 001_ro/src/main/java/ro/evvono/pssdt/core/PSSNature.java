package ro.evvono.pssdt.core;

/**
 * The nature ID is used to decide whether PSS search applies to a project.
 */
public class PSSNature {
	/**
	 * ID of this project nature
	 */
	public final static String NATURE_ID = "ro.evvono.pssdt.pssnature"; //$NON-NLS-1$
}
