package ro.evvono.dvt.model.reflection.util;

import java.util.Set;

/**
 * Allows different features that need heavy calculations to register to an idle listener.
 */
public class IdleHandler extends IdleHandlerCommon {

	/**
	 * Returns the live shared set, so changes through it affect every registered listener.
	 */
	public static Set<IIdleListener> getIdleListeners() {
		return idleListeners;
	}

}
