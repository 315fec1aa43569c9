package ro.evvono.vlogdt.model.reflection;

/**
 * Compilation unit scope.
 * 
 * Modeled like a package; extends RfPackage to inherit its code.
 */
public class RfCuname extends RfPackage {
	/**
	 * UID for serializable classes
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor
	 * 
	 * @param name
	 *            of the element
	 */
	public RfCuname(String name) {
		// A compilation unit is never marked as skipped.
		super(name, false);
	}
}
