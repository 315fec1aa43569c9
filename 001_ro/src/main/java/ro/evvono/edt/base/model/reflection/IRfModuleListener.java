package ro.evvono.edt.base.model.reflection;

/**
 * Is notified with the previous module when a module is reparsed.
 */
public interface IRfModuleListener {

	/**
	 * Called when a module was reparsed.
	 * @param oldModule
	 */
	public void notifyModuleReparse(RfModule oldModule);
}
