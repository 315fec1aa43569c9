/*
 * A single callback that receives the RfFileDef of a reparsed file.
 */
package ro.evvono.msdldt.model.reflection;

public interface IRfFileListener {
	public void notifyFileReparse(RfFileDef file);

}
