package ro.evvono.vlogdt.model.reflection;

/**
 * <p>
 * Interface for an object interested in listening a change of a file. Declare a
 * single method {@link #onFileChanged(RfFileDef)}.
 * </p>
 *
 */
public interface IRfFileListener {
	/**
	 * Called with the file definition whose file changed.
	 */
	public void onFileChanged(RfFileDef fileInstance);

}
