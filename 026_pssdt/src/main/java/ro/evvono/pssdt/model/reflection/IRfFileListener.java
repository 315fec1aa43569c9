package ro.evvono.pssdt.model.reflection;

/**
 *  Interface for listeners notified when a RF file has been reparsed
 */
public interface IRfFileListener {
	/**
	 * This method will be called when a RF file has been successfully reparsed
	 * 
	 * @param file
	 */
	public void notifyFileReparse(RfFileDef file);
}
