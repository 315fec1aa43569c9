/*
 * Keeps one static registry of idle listeners that is shared by every caller. Registration and
 * removal catch any Throwable and log it instead of passing it to the caller.
 */
package ro.evvono.dvt.model.reflection.util;

import java.util.HashSet;
import java.util.Set;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Allows different features that need heavy calculations to register to an idle listener.
 */
public abstract class IdleHandlerCommon {

	/**
	 * A HashSet, so a listener that is added twice is stored once; equality follows the listener's
	 * equals and hashCode.
	 */
	protected static Set<IIdleListener> idleListeners = new HashSet<IIdleListener>();

	public static void addIdleListener( final IIdleListener listener ) {
		try {
			idleListeners.add( listener );
		} catch ( final Throwable t ) {
			DVTLogger.INSTANCE.logError( t );
		}
	}

	public static void removeIdleListener( final IIdleListener listener ) {
		try {
			idleListeners.remove( listener );
		} catch ( final Throwable t ) {
			DVTLogger.INSTANCE.logError( t );
		}
	}
}
