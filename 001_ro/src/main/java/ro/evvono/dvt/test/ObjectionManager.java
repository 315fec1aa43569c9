/*
 * Declares how objections, which are Objection markers kept while an activity runs, get raised,
 * lowered, counted and cleared, and how work gets queued for when they are done. getInstance
 * creates a DummyObjectionManager on its first call and returns that same object afterwards. The
 * timeout is a static value, so every manager shares it.
 */
package ro.evvono.dvt.test;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.function.Supplier;

public abstract class ObjectionManager {
	
	private static ObjectionManager instance = null;
	
	public static ObjectionManager getInstance() {
		synchronized (ObjectionManager.class) {
			if (instance == null) {
				instance = new DummyObjectionManager();
			}			
		}
		
		return instance;
	}
	
	public static final long DEFAULT_TIMEOUT = 60000; // default timeout

	private static long timeout = DEFAULT_TIMEOUT;
	
	protected DebugDestinations destinations = DebugDestinations.LOG;
	
	public static long getTimeout() {
		return timeout;
	}

	public static void setTimeout(long timeout) {
		ObjectionManager.timeout = timeout;
	}

	@ProductSafe
	public abstract void raise(Objection ghost);
	
	public abstract void raise(Collection<Objection> ghosts);
	
	/**
	 * Wraps the varargs in a fixed-size list and passes it to the collection overload, so a
	 * subclass implements only that overload. raise() with no arguments passes an empty list.
	 */
	public final void raise(Objection ... ghosts) {
		raise(Arrays.asList(ghosts));
	}
	
	@ProductSafe
	public abstract void setRaised(boolean active, Objection ghost);
	
	public abstract void raiseCount(int count, Objection ghost);
	
	public abstract void dropCount(int count, Objection ghost);
	
	public abstract void clear();
	
	/**
	 * Drops the given objection, so whoever waits for it goes on.
	 */
	public abstract void clear(Objection ghost);
	
	public abstract Map<String, Collection<RuntimeException>> getErrors();
	
	public abstract void whenDone(Runnable run);
	
	public abstract <T> T call(Supplier<T> operation);
	
	/**
	 * Sets destination for events testing information debug messages
	 * @param destinations the new destinations
	 */
	public void setDestinations(DebugDestinations destinations) {
		this.destinations = destinations;
	}

}
