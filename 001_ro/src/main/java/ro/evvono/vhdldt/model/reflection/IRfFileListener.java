package ro.evvono.vhdldt.model.reflection;

/**
 * Receives a notification when a file of the project was reparsed.
 */
public interface IRfFileListener
{
	/**
	 * Called after the file has been reparsed.
	 * 
	 * @param file
	 *          the file definition of the reparsed file, or null when the file is no longer compiled
	 */
	public void notifyFileReparse(RfFileDef file);
}
