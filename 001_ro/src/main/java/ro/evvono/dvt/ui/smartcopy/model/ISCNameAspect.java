package ro.evvono.dvt.ui.smartcopy.model;

/**
 * A smart copy object with a name.
 */
public interface ISCNameAspect extends ISCObject {

	/**
	 * @return the name, empty when there is none
	 */
	public String getName();

	/**
	 * Lets a template tell a missing name from one it can write.
	 */
	public boolean hasName();
}
