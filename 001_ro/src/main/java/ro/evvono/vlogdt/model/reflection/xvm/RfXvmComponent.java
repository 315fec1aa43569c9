/*
 * Marks an `RfXvmObject` as a component; it adds no state or behavior and passes every constructor
 * argument straight to `RfXvmObject`.
 */
package ro.evvono.vlogdt.model.reflection.xvm;

import ro.evvono.vlogdt.model.reflection.RfClass;

public class RfXvmComponent extends RfXvmObject {

	private static final long serialVersionUID = 1L;

	public RfXvmComponent(RfXvmFactory factory, RfClass rc, RfXvmFactory.RfXvmType type, boolean isFactoryRegistered) {
		super(factory, rc, type, isFactoryRegistered);
	}
}
