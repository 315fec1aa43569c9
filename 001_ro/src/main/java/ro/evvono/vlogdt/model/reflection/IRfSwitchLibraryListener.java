package ro.evvono.vlogdt.model.reflection;

/**
 * Listener to notify when a library is switched in the model.
 *
 */
public interface IRfSwitchLibraryListener {

	/**
	 * A new library has just been switched in the model.
	 * 
	 * @param lib the switched library
	 */
	public void switchLibrary(RfLibrary lib);
}
